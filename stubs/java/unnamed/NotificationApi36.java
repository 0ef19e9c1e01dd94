// Stand-in for androidx.core NotificationCompat's API 36 builder part (R8-renamed).
package unnamed;

import android.app.Notification;

public final class NotificationApi36 {

    /**
     * Applies the API 36 notification options. The update notification asks for none of them (no
     * promoted ongoing request, no short critical text), so the platform defaults stand and there
     * is nothing to set.
     */
    public static void configure(Notification.Builder builder) {
    }
}
