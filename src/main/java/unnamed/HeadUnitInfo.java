package unnamed;

/**
 * The head unit's firmware version and build fingerprint read back from head-unit-usb.json; both are
 * "" when the file is absent, so the host filter of database streams can compare them directly.
 */
public final class HeadUnitInfo {
    public final String firmware;
    public final String fingerprint;

    /**
     * Empty strings rather than null, so comparisons need no null check.
     */
    public HeadUnitInfo() {
        this("", "");
    }

    public HeadUnitInfo(String firmware, String fingerprint) {
        this.firmware = firmware;
        this.fingerprint = fingerprint;
    }
}
