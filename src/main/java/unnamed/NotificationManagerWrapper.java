/*
 * Holds the system NotificationManager, looked up once by the "notification" service name from the
 * context given to the constructor.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashSet;

public final class NotificationManagerWrapper {
    public final NotificationManager notificationManager;

    static {
        new HashSet<>();
    }

    public NotificationManagerWrapper(Context context) {
        this.notificationManager = (NotificationManager) context.getSystemService("notification");
    }
}
