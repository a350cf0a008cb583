package app.util.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import my.alvinex.common.base.OldMethod;

/**
 * File and size helpers, and the file copier behind the engine's copyFile call: PrefsSaveTask runs
 * execute on a worker thread and the handler hands the result to the callback on the main thread.
 */
public class SizeUtils {
    public static SizeUtils instance;

    public Activity target;
    public Callback callback;
    public boolean failed;
    public Object result;
    public Handler handler;

    public SizeUtils(Activity activity) {
        target = activity;
        // Runs on the main looper. A message with what 0 goes to onCopied, any other what goes to
        // onFailed, and a null callback drops the message.
        handler = new Handler(activity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (callback == null) {
                    return;
                }
                if (msg.what == 0) {
                    callback.onCopied(msg.obj);
                } else {
                    callback.onFailed();
                }
            }
        };
    }

    /** Free space in MB where the game keeps its files. */
    public static long getAvailableSpaceMb(Context context) {
        // Null when external storage is unavailable, in which case internal storage is used.
        File dir = context.getExternalFilesDir("");
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Integer division truncates, so 1.5 MB free gives 1.
        return dir.getUsableSpace() / 1048576L;
    }

    public static float toMb(int bytes) {
        // 5242880 bytes gives 5.0.
        return bytes / 1048576f;
    }

    /** Deletes a file, or a directory with all it holds; keepRoot leaves the directory itself. */
    public static void deleteFile(File file, boolean keepRoot) {
        if (file.isDirectory()) {
            // keepRoot true here only empties the directory; the line below decides whether it is
            // deleted.
            clearDirectory(file, true);
        }
        if (!keepRoot || !file.isDirectory()) {
            file.delete();
        }
    }

    /** Empties a directory; keepRoot false deletes the directory too. */
    public static void clearDirectory(File dir, boolean keepRoot) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file, false);
            }
        }
        if (!keepRoot) {
            dir.delete();
        }
    }

    /** Copies a file or a directory tree from src to dst, telling the callback the percent done. */
    public void execute(Activity target, String src, String dst) {
        // No message is sent from here. result holds dst on success or the IOException on failure,
        // and failed tells which.
        failed = false;
        try {
            File from = new File(src);
            // done holds bytes copied and the total, shared through the recursion. The total is at
            // least 1, so an empty source reports 0 percent, not NaN.
            long[] done = {0, Math.max(1, sizeOf(from))};
            copy(from, new File(dst), done);
            result = dst;
        } catch (IOException e) {
            failed = true;
            result = e;
        }
    }

    public static long sizeOf(File file) {
        long size = 0;
        File[] files = file.listFiles();
        // A plain file lists as null and counts its length; a missing file counts 0.
        if (files == null) {
            return file.length();
        }
        for (File child : files) {
            size += sizeOf(child);
        }
        return size;
    }

    public void copy(File from, File to, long[] done) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()), done);
            }
            return;
        }
        to.getParentFile().mkdirs();
        InputStream in = new FileInputStream(from);
        // An existing destination file is overwritten.
        OutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            done[0] += n;
        }
        in.close();
        out.close();
        if (callback != null) {
            // Reported once per file, not per buffer. 3 MB done of 12 MB gives 25.
            callback.onProgress(done[0] * 100f / done[1]);
        }
    }

    /** What the copy tells its caller; by default the progress goes to the engine. */
    public abstract static class Callback {
        public void onProgress(float percent) {
            OldMethod.SendPercentCallback(percent);
        }

        public void onCopied(Object result) {
        }

        public void onFailed() {
        }
    }
}
