/*
 * Holds one port's connected, current-mode, power-role and data-role values as the strings passed
 * in, unparsed and final, and prints them all in toString.
 */
package unnamed;

/**
 * One port's status block of `dumpsys usb` (port_manager status): connected, current_mode, power_role, data_role.
 */
public final class UsbPortStatus {
    public final String connected;
    public final String currentMode;
    public final String powerRole;
    public final String dataRole;

    public UsbPortStatus(String connected, String currentMode, String powerRole, String dataRole) {
        this.connected = connected;
        this.currentMode = currentMode;
        this.powerRole = powerRole;
        this.dataRole = dataRole;
    }

    @Override
    public String toString() {
        // Each field is printed as it is, so a null shows as "null".
        return "UsbPortStatus(connected=" + this.connected + ", currentMode=" + this.currentMode + ", powerRole="
                + this.powerRole + ", dataRole=" + this.dataRole + ")";
    }
}
