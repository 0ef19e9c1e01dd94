package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.File;
import java.util.List;

/**
 * The "Known USB parameters" step of dashcam discovery: replays only the database streams that match
 * this device and host, without the startup profile, extra sources or preview (mask 0x600). With no
 * matching stream there is nothing to try, so the device is not opened.
 */
public final class KnownParameterStep implements Supplier {
    public final List streams;
    public final DashcamDiscovery discovery;
    public final ConnectionHolder holder;
    public final UsbManager manager;
    public final UsbDevice device;
    public final File dir;
    public final ProtocolProfile profile;

    public KnownParameterStep(List streams, DashcamDiscovery discovery, ConnectionHolder holder, UsbManager manager,
            UsbDevice device, File dir, ProtocolProfile profile) {
        this.streams = streams;
        this.discovery = discovery;
        this.holder = holder;
        this.manager = manager;
        this.device = device;
        this.dir = dir;
        this.profile = profile;
    }

    @Override
    public final Object get() {
        // An empty list skips the replay entirely, so the device is never opened.
        if (!streams.isEmpty()) {
            // "database" is recorded as the attempts' discovery method.
            DashcamDiscovery.replayStream(discovery, holder, manager, device, dir, profile, streams, false, "database", null, 0x600);
        }
        // Returns the unit value whether or not a replay ran.
        return MultiCallback.UNIT;
    }
}
