package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One interface descriptor (one alternate setting) of the parsed configuration, with its endpoints.
 */
public final class InterfaceDescriptor {
    /**
     * All alternate settings of one interface share this number, and DeviceDescriptor counts
     * distinct numbers.
     */
    public final int interfaceNumber;
    public final int alternateSetting;
    public final int interfaceClass;
    public final int interfaceSubclass;
    public final int interfaceProtocol;
    // Filled by the descriptor parser in descriptor order.
    public final List<EndpointInfo> endpoints = new ArrayList<>();

    /**
     * The endpoint list starts empty and is filled after construction.
     */
    public InterfaceDescriptor(int interfaceNumber, int alternateSetting, int interfaceClass,
                               int interfaceSubclass, int interfaceProtocol) {
        this.interfaceNumber = interfaceNumber;
        this.alternateSetting = alternateSetting;
        this.interfaceClass = interfaceClass;
        this.interfaceSubclass = interfaceSubclass;
        this.interfaceProtocol = interfaceProtocol;
    }
}
