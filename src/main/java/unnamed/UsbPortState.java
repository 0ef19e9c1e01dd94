package unnamed;

import java.util.ArrayList;

/**
 * The OS USB state read from `dumpsys usb`: the ports, the host connect count (num_connects, null when absent)
 * and the raw detail blocks.
 */
public final class UsbPortState {
    /**
     * Elements are whatever the Errors port formatter in summary() accepts.
     */
    public final ArrayList ports;
    public final String hostHistory;
    public final String detail;

    public UsbPortState(ArrayList ports, String hostHistory, String detail) {
        this.ports = ports;
        this.hostHistory = hostHistory;
        this.detail = detail;
    }

    /** One "USB port: power / data / connected=" line per port (Errors' port formatter). */
    public final String summary() {
        // Never returns an empty string: no ports still gives a line.
        if (this.ports.isEmpty()) {
            return "USB port: no port status reported";
        }
        Errors portFormatter = new Errors((byte) 20);
        StringBuilder builder = new StringBuilder();
        for (Object port : this.ports) {
            // A newline between ports and none trailing, so two ports give two lines.
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(portFormatter.apply(port));
        }
        return builder.toString();
    }
}
