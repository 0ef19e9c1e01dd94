/*
 * Abstract class that adds no members to CharComparator.
 */
package unnamed;

public abstract class ControllerBase extends CharComparator {}
