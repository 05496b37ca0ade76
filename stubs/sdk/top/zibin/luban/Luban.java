// Stand-in for the Luban image compressor (top.zibin.luban.Luban): decode, scale down, write JPEG.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * launch() calls onStart, then compresses each loaded path on a background thread: a file of at
 * most ignoreBy KB is handed back as it is; a larger one is decoded with its longer side brought
 * down to at most 1280 px and written as JPEG (quality 60) under a new name in the target dir.
 * onSuccess(File) comes once per path; a failure calls onError. All callbacks run on the main
 * thread.
 */
public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreByKb = 100;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final OnCompressListener l = listener;
            final List<String> todo = new ArrayList<>(paths);
            final int ignoreBytes = ignoreByKb * 1024;
            // With no target dir set, output goes to cache/luban; Luban's own default is a
            // luban_disk_cache folder in the cache dir.
            final File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban");
            runOnMain(main, new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onStart();
                    }
                }
            });
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    for (String path : todo) {
                        try {
                            final File result = compress(path, dir, ignoreBytes);
                            runOnMain(main, new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) {
                                        l.onSuccess(result);
                                    }
                                }
                            });
                        } catch (final Throwable e) {
                            runOnMain(main, new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) {
                                        l.onError(e);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private static void runOnMain(Handler main, Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }

    /** Reads through a plain stream (decodeFile's own file handling is not needed here). */
    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private static File compress(String path, File dir, int ignoreBytes) throws IOException {
        if (path == null) {
            throw new FileNotFoundException("null");
        }
        File source = new File(path);
        if (!source.isFile()) {
            throw new FileNotFoundException(path);
        }
        if (source.length() <= ignoreBytes) {
            return source;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("不是图片: " + path);
        }
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles while the halved longer side stays at least 1280, then the
        // bitmap is scaled to at most 1280: a 4000 px side decodes at sample 2 to 2000 and ends at
        // 1280. Luban picks its sample size by its own aspect-ratio rule, with no fixed 1280 px
        // cap.
        while (longer / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        // No EXIF rotation is applied here, unlike Luban, which turns JPEG sources upright by
        // their orientation tag.
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            throw new IOException("无法解码: " + path);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int side = Math.max(w, h);
        if (side > MAX_SIDE) {
            float scale = (float) MAX_SIDE / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建目录: " + dir);
        }
        File target = File.createTempFile("luban_", ".jpg", dir);
        boolean written = false;
        OutputStream out = new FileOutputStream(target);
        try {
            written = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
            if (!written) {
                target.delete();
            }
        }
        if (!written) {
            throw new IOException("无法写入: " + target);
        }
        return target;
    }
}
