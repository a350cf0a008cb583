package app.shared.common.record;

import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen size the recorder captures, the listeners told when a recording starts and stops, and
 * the free space left for recordings.
 */
public class ScreenRecordManager {
    /**
     * Portrait defaults of 720 by 1280 at 320 dpi, kept until something assigns other values.
     */
    public static int screenWidth = 720;
    public static int screenHeight = 1280;
    public static int screenDensityDpi = 320;
    public static List<RecordListener> listeners = new ArrayList<>();

    /**
     * In bytes, on the shared external storage root rather than in the app's own folder.
     */
    public static long getAvailableBytes() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    public interface RecordListener {
        void onRecordStart();

        void onRecordStop(String reason);
    }
}
