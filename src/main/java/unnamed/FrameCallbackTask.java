/*
 * Choreographer frame callback whose constructor fixes a type byte and a target. doFrame ignores
 * the frame time and casts target according to that type.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;

/**
 * Type 0 runs a CheckUpdateTask on the next frame. Type 1 schedules ContextBackgroundTask on the main
 * looper.
 */
public final class FrameCallbackTask implements Choreographer.FrameCallback {
    public final byte type;
    public final Object target;

    public FrameCallbackTask(CheckUpdateTask target) {
        this.type = (byte) 0;
        this.target = target;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        byte type = this.type;
        Object target = this.target;
        // Any type other than 0 takes the default branch and treats target as a Context.
        switch (type) {
            case 0:
                ((CheckUpdateTask) target).run();
                return;
            default:
                {
                    Context context = (Context) target;
                    Handler handler = Handler.createAsync(Looper.getMainLooper());
                    // Math.max(1000, 1) is 1000, so jitter is 0 to 999 and the task runs 5000 to
                    // 5999 ms later.
                    int jitter = new Random().nextInt(Math.max(1000, 1));
                    handler.postDelayed(new ContextBackgroundTask(context, (byte) 1), jitter + 5000);
                    return;
                }
        }
    }

    /**
     * The initializer argument is not stored; only the context is kept as target.
     */
    public FrameCallbackTask(ProfileInstallerInitializer initializer, Context context) {
        this.type = (byte) 1;
        this.target = context;
    }
}
