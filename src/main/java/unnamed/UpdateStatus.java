package unnamed;

/**
 * Outcome of an update check; CheckUpdateTask picks its message by the ordinal.
 */
public enum UpdateStatus {
    /**
     * Constant order is part of the contract: reordering changes which message a status gets.
     */
    CURRENT,
    INCOMPATIBLE,
    NEW
}
