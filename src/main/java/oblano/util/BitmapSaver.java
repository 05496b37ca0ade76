/*
 * Helpers for image files: saveBitmap writes a JPEG and reports failure as null, getCachePath and
 * getImageDir return a directory path with a fallback to internal storage, and getPickedPath turns
 * a gallery URI into a file path. The methods are static and share no state.
 */
package oblano.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class BitmapSaver {

    /**
     * Writes the bitmap as a JPEG to path, creating the parent directories. Returns the file, or
     * null when the bitmap is null or the write fails.
     */
    public static File saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return null;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // A missing parent that cannot be created ends the save before any stream is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 keeps the most detail; a false return from compress gives null, and
            // finally still closes the stream.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            out.flush();
            return file;
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // 关闭失败不影响已写入的文件
                }
            }
        }
    }

    // 外部缓存目录（不可用时用内部缓存目录），末尾不带 "/"
    public static String getCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    // 压缩图片的存放目录 <external files>/images，已创建
    public static String getImageDir(Context context) {
        // Falls back to internal files storage when external storage is unavailable, so the
        // returned path is never null.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    // 相册返回的图片 Uri 对应的文件路径
    public static String getPickedPath(Context context, Uri imgUri) {
        String filePath;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(imgUri, proj, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // Without a DATA column the path is rebuilt from the URI segments, skipping the first.
            int columnIndex = cursor.getColumnIndex(proj[0]);
            if (columnIndex > -1) {
                filePath = cursor.getString(columnIndex);
            } else {
                List<String> segments = imgUri.getPathSegments();
                filePath = "/";
                // Example: segments [a, b, c] build "/b/c/", trimmed to "/b/c"; with one segment
                // or none only "/" is built and the trim leaves an empty string.
                for (int j = 1; j < segments.size(); j++) {
                    filePath += segments.get(j) + "/";
                }
                filePath = filePath.substring(0, filePath.length() - 1);
            }
            cursor.close();
        } else {
            // Without a cursor the URI's own path is used, which is null for a URI that has none.
            filePath = imgUri.getPath();
        }
        return filePath;
    }
}
