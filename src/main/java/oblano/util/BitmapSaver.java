package oblano.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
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
}
