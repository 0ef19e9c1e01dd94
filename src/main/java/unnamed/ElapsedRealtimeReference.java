/*
 * Callable reference to SystemClock.elapsedRealtime that also serves as a Supplier; the shared
 * ELAPSED_REALTIME instance returns, on each get, the milliseconds since boot boxed as a Long.
 */
package unnamed;

import android.os.SystemClock;

public final class ElapsedRealtimeReference extends CallableReference implements Supplier {
    public static final ElapsedRealtimeReference ELAPSED_REALTIME = new ElapsedRealtimeReference(0, SystemClock.class, "elapsedRealtime", "elapsedRealtime()J");

    public ElapsedRealtimeReference(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    @Override
    public final Object get() {
        return Long.valueOf(SystemClock.elapsedRealtime());
    }
}
