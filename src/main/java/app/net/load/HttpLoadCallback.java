package app.net.load;

import app.download.LoadCallback;

import java.io.IOException;
import java.io.InputStream;

/**
 * Result of a StreamLoader fetch; called on the loader's thread.
 */
public interface HttpLoadCallback extends LoadCallback {
    /**
     * May throw IOException; the stream is read on the loader's thread.
     */
    void onStream(InputStream inputStream) throws IOException;

    void onHttpError(int code);

    void onIOException(IOException e);
}
