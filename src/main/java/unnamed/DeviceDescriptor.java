package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The parsed raw USB descriptors of one configuration: interfaces, UVC modes, versions, the SHA-256 of all raw
 * bytes (upper-case hex) and the parser's warnings.
 */
public final class DeviceDescriptor {
    public final int configurationId;
    public final int bcdDevice;
    // bcdUVC of the VideoControl header, 0x0100 when there is none.
    public final int uvcVersion;
    public final String descriptorSha256;
    public final ArrayList<InterfaceDescriptor> interfaces;
    public final List<UvcMode> uvcModes;
    public final List<String> warnings;
    // Distinct interface numbers (alternate settings of one interface count once).
    public final int interfaceCount;
    // The parser reads only the selected configuration.
    public final int configurationCount = 1;

    /**
     * interfaces must not be null because the constructor iterates it. The lists are kept as
     * passed, not copied.
     */
    public DeviceDescriptor(int configurationId, int bcdDevice, int uvcVersion, String descriptorSha256,
                            ArrayList interfaces, List uvcModes, ArrayList warnings) {
        this.configurationId = configurationId;
        this.bcdDevice = bcdDevice;
        this.uvcVersion = uvcVersion;
        this.descriptorSha256 = descriptorSha256;
        this.interfaces = interfaces;
        this.uvcModes = uvcModes;
        this.warnings = warnings;
        // Alternate settings share one interface number. For example, interfaces 0/0, 1/0 and 1/1
        // give a count of 2.
        Set<Integer> numbers = new HashSet<>();
        for (InterfaceDescriptor descriptor : this.interfaces) {
            numbers.add(descriptor.interfaceNumber);
        }
        this.interfaceCount = numbers.size();
    }
}
