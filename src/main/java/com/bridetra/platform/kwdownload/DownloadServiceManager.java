/*
 * Process-wide holder that binds the app to DownloadService and keeps a MessagePump. Its single
 * instance is built when the nested holder class is first used by getInstance. init stores the
 * Application, creates the pump and binds. Once connected, the binder supplies the
 * DownloadService, which is then asked to resume tasks. getDownloadService binds only if no
 * connection object exists yet.
 */
package com.bridetra.platform.kwdownload;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.bridetra.platform.download.DownloadService;
import com.bridetra.platform.kwdownload.message.MessagePump;

public class DownloadServiceManager {
    public static boolean downloadNetWorkDialogShow = false;
    public Application application;
    public ServiceConnection mServiceConnection;
    public PermissionListener mlistener;

    public static final int REQUESTCODE_STORAGE = 1003;
    /**
     * Binding completes later, on the connection callback, so the first call after a new bind
     * returns null or the earlier service.
     */
    public DownloadService getDownloadService() {
        if (mServiceConnection == null) {
            bindDownloadService();
        }
        return mDownloadService;
    }

    /**
     * Creates a pump on demand when init has not yet made one, so the result is never null.
     */
    public MessagePump getMessagePump() {
        if (mMessagePump == null) {
            mMessagePump = new MessagePump();
        }
        return mMessagePump;
    }


    public DownloadService mDownloadService;
    public MessagePump mMessagePump;

    public static DownloadServiceManager getInstance() {
        return DownloadServiceManagerInstance.instance;
    }

    public void init(Application application) {
        this.application = application;
        mMessagePump = new MessagePump();
        bindDownloadService();
    }

    private void bindDownloadService() {

        // Each call makes a new connection object and replaces the previous one.
        mServiceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    // A binder of any other type leaves mDownloadService unchanged.
                    if (service instanceof DownloadService.Binder) {
                        mDownloadService = ((DownloadService.Binder) service).getDownloadService();
                        // mDownloadService is already assigned by this point, and an exception
                        // from the resume step is printed, not rethrown.
                        mDownloadService.initResumeTask(getApplication());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onServiceDisconnected(ComponentName name) {
                // Called when the service's process is lost; the binding stays registered and may
                // connect again later.
                mDownloadService = null;
            }
        };
        Intent intent = new Intent(application, DownloadService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running.
        application.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * unbindService must receive the same connection object that was given to bindService, here
     * the latest mServiceConnection.
     */
    private void unBindService() {
        application.unbindService(mServiceConnection);
    }

    private DownloadServiceManager() {
    }

    /**
     * The JVM initialises this class on first access, which builds the single instance.
     */
    public static class DownloadServiceManagerInstance {
        public static final DownloadServiceManager instance = new DownloadServiceManager();
    }

    public Application getApplication() {
        return application;
    }

    public interface PermissionListener {
        void permissCallback();
    }

}
