/*
 * Records the device screen into an MP4 file from a service that callers bind to. A caller gets
 * the instance through RecordBinder.getService and must fill in projectionManager, resultCode and
 * resultData before calling startRecording. startRecording builds a MediaProjection, sets up the
 * MediaRecorder, mirrors the screen onto the recorder's surface, tells the ScreenRecordManager
 * listeners, and queues a repeating message 110. handleMessage counts those ticks and calls
 * stopRecording when free space runs low or the time limit is reached. stopRecording tears the
 * capture down, tells the listeners, and then deletes a very short file or registers a longer one
 * in the media library.
 */
package my.alvinex.common.screenRecord;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;

import app.shared.common.record.ScreenRecordManager;
import app.util.task.SizeUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import my.alvinex.common.R;

public class ScreenRecordService extends Service implements Handler.Callback {
    /**
     * Guards start and stop so each runs once per session; it becomes true only after prepare
     * succeeds and the capture has started.
     */
    public boolean recording;
    //视频输出地址
    public String outputPath;
    public MediaRecorder recorder;
    public Handler handler;

    public MediaProjectionManager projectionManager;
    public VirtualDisplay virtualDisplay;
    public MediaProjection projection;
    public int resultCode;
    public Intent resultData;
    //占用屏幕尺寸
    public int width = ScreenRecordManager.screenWidth;
    public int height = ScreenRecordManager.screenHeight;
    public int densityDpi = ScreenRecordManager.screenDensityDpi;

    /**
     * 当前录制的时间 单位 秒
     */
    public int elapsedSeconds = 0;
    /**
     * A session is stopped when elapsedSeconds reaches durationMinutes * 60, which is 1800 ticks
     * with the default of 30.
     */
    public int durationMinutes = 30;
    /**
     * elapsedSeconds counts ticks, so it equals real seconds only while this stays at 1000.
     */
    public int tickIntervalMs = 1000;
    /**
     * Compared with the available bytes divided by 1048576, which gives whole megabytes.
     */
    public int minFreeSpaceMb = 500;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns a new binder, but each one hands back this same service instance.
        return new RecordBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.recording = false;
        recorder = new MediaRecorder();
        // Bound to the main looper, so the tick messages and the projection callback run on the
        // main thread.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDestroy() {
        if(projection != null) {
            projection.stop();
            projection = null;
        }
        if(recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        resultData = null;
        this.recording = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed, but the new
        // instance starts with recording false and no consent result.
        return START_STICKY;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean startRecording() {
        if(recording) {
            return false;
        } else {
            // A projection that is still set is reused; stopRecording clears it, so the next
            // session builds a new one from the stored resultCode and resultData.
            if(projection == null) {
                projection = this.projectionManager.getMediaProjection(this.resultCode, this.resultData);
            }

            SimpleDateFormat nameFormat = new SimpleDateFormat("yyyyMMddhhmmss", Locale.getDefault());
            // The file goes in the first external media directory and is named by a 14-digit
            // timestamp followed by ".mp4".
            outputPath = getExternalMediaDirs()[0].getAbsolutePath() + File.separator + nameFormat.format(new Date()) + ".mp4";
            File outputFile = new File(outputPath);
            if(!outputFile.exists()) {
                outputFile.getParentFile().mkdirs();
            }
            if(recorder == null) {
                recorder = new MediaRecorder();
            }
            // The setters must stay in this order, with source, then format, then file,
            // size and encoder, because MediaRecorder requires its setup calls in this sequence
            // before prepare.
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(outputPath);
            recorder.setVideoSize(width, height);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // Bit rate scales with pixel count, for example 1080 x 1920 x 3.6 = 7,464,960 bits per
            // second.
            recorder.setVideoEncodingBitRate(
                    ((int) (width * height * 3.6)));
            recorder.setVideoFrameRate(20);
            try {
                recorder.prepare();
            } catch(IOException e) {
                Log.e("ScreenRecordService", e.getMessage());
                e.printStackTrace();
                // On failure the recorder is reset so it can be used again, recording stays false,
                // and no display or tick is created.
                recorder.reset();
                return false;
            }

            // Android 14 refuses a capture whose projection has no callback.
            projection.registerCallback(new MediaProjection.Callback() {
            }, handler);
            // Must come after prepare, because MediaRecorder gives a valid input surface only once
            // it is prepared.
            virtualDisplay = projection.createVirtualDisplay("MainScreen",
                    width, height, densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    recorder.getSurface(), null, null);
            recorder.start();

            for(ScreenRecordManager.RecordListener listener : ScreenRecordManager.listeners) {
                listener.onRecordStart();
            }

            // The first tick arrives one interval after capture starts.
            handler.sendEmptyMessageDelayed(110, tickIntervalMs);
        }
        this.recording = true;
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean stopRecording(String reason) {
        if(recording) {
            // Cleared first, so a repeated call returns false instead of stopping twice.
            recording = false;
            try {
                recorder.stop();
                recorder.reset();
                recorder = null;

                virtualDisplay.release();
                projection.stop();
            } catch(Exception e) {
                Log.e("ScreenRecordService", e.getMessage());
                e.printStackTrace();
                virtualDisplay.release();
                projection.stop();
                recorder.release();
                recorder = null;
            }

            projection = null;

            // Drops any queued tick so counting stops with the session.
            handler.removeMessages(110);

            for(ScreenRecordManager.RecordListener listener : ScreenRecordManager.listeners) {
                listener.onRecordStop(reason);
            }

            // elapsedSeconds still holds the final count here, because it is reset only at the
            // end; sessions of three ticks or fewer are removed.
            if(elapsedSeconds <= 3) {
                //录制过短，删除文件
                File mediaFile = new File(outputPath);
                if(mediaFile.exists()) {
                    SizeUtils.deleteFile(mediaFile, true);
                }
            } else {
                // On Q and earlier, the file path is inserted through the DATA column so that
                // gallery apps can see the video.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    //把视频登记到媒体库
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, outputPath);
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }
            }

            elapsedSeconds = 0;
            return true;
        } else {
            return false;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean handleMessage(Message msg) {
        if(msg.what == 110) {
            // For example, 400 MB free against the 500 MB threshold stops the session with the
            // low-space message.
            boolean noSpace = ScreenRecordManager.getAvailableBytes() / 1048576L < minFreeSpaceMb;
            if(noSpace) {
                stopRecording(getString(R.string.record_space_tip));
                elapsedSeconds = 0;
            } else {
                ++elapsedSeconds;
                // A new tick is queued only while below the limit; at exactly the limit the
                // session stops and no further tick is queued.
                if(elapsedSeconds < durationMinutes * 60) {
                    handler.sendEmptyMessageDelayed(110, tickIntervalMs);
                } else if(elapsedSeconds == durationMinutes * 60) {
                    stopRecording(getString(R.string.record_time_end_tip));
                    elapsedSeconds = 0;
                }
            }
        }
        return true;
    }

    public class RecordBinder extends Binder {

        public RecordBinder() {
        }

        /**
         * Returns the outer instance, so a bound caller can set its fields and call start and stop
         * directly.
         */
        public ScreenRecordService getService() {
            return ScreenRecordService.this;
        }
    }
}
