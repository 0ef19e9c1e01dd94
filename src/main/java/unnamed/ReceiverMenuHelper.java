/*
 * Two untyped fields serve two separate uses, depending on the constructor. With an
 * ActivityDelegate, owner is that delegate and receiver holds the UsbPermissionReceiver that
 * register and unregister manage. With a Context, receiver is that context, and owner lazily
 * becomes a FrameTimeMap that caches one MenuItemWrapper per source item. Calling the methods of
 * one use on an object built for the other fails the casts.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.view.MenuItem;

public abstract class ReceiverMenuHelper implements Reloadable {
    public Object owner;
    public Object receiver;

    public ReceiverMenuHelper(Context context) {
        this.receiver = context;
    }

    public void unregister() {
        UsbPermissionReceiver receiver = (UsbPermissionReceiver) this.receiver;
        if (receiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that is ignored and the field is cleared anyway.
            try {
                ((ActivityDelegate) this.owner).context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
            this.receiver = null;
        }
    }

    public MenuItem getMenuItemWrapper(MenuItem item) {
        if (item instanceof MenuItemSource) {
            MenuItemSource sourceItem = (MenuItemSource) item;
            FrameTimeMap map = (FrameTimeMap) this.owner;
            // The cache map is created on first use.
            if (map == null) {
                map = new FrameTimeMap(0);
                this.owner = map;
            }
            MenuItem wrapper = (MenuItem) map.get(sourceItem);
            // Each source item gets one wrapper, reused on later calls.
            if (wrapper == null) {
                wrapper = new MenuItemWrapper((Context) this.receiver, sourceItem);
                ((FrameTimeMap) this.owner).put(sourceItem, wrapper);
            }
            return wrapper;
        }
        return item;
    }

    public void register() {
        // Any earlier registration is dropped first, so repeated calls don't register the receiver
        // twice.
        unregister();
        IntentFilter filter = createIntentFilter();
        // A filter with no actions leaves nothing registered.
        if (filter.countActions() == 0) {
            return;
        }
        UsbPermissionReceiver receiver = (UsbPermissionReceiver) this.receiver;
        // unregister above has just cleared the field, so a new receiver is created here.
        if (receiver == null) {
            receiver = new UsbPermissionReceiver(this, (byte) 0);
            this.receiver = receiver;
        }
        ((ActivityDelegate) this.owner).context.registerReceiver(receiver, filter);
    }

    public ReceiverMenuHelper(ActivityDelegate owner) {
        this.owner = owner;
    }

    public abstract IntentFilter createIntentFilter();

    public abstract int getReceiverFlags();

    public abstract void onUnregistered();
}
