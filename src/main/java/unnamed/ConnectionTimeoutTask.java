package unnamed;

import java.net.HttpURLConnection;

/**
 * Watchdog of a network request: 0 for the update fetch, 1 for an upload. When the time runs out
 * the connection is dropped, so a blocked read or write fails instead of hanging.
 */
public final class ConnectionTimeoutTask implements Runnable {
    public final HttpURLConnection connection;
    public final byte kind;

    public ConnectionTimeoutTask(HttpURLConnection connection, byte kind) {
        this.connection = connection;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 0 logs under UPLOAD. The entry is written before disconnect, so the
        // timeout is recorded even if disconnect throws.
        ProbeLogger.write(kind == 0 ? "UPDATE" : "UPLOAD", "Request timed out; closing the connection", null);
        connection.disconnect();
    }
}
