/*
 * Turns an int into a flag: any nonzero value means enabled.
 */
package unnamed;

public final class IntFlagHolder {
    public final boolean enabled;

    public IntFlagHolder(int value) {
        this.enabled = value != 0;
    }
}
