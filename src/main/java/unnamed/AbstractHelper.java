/*
 * Abstract subclass of CharComparator that declares no members of its own.
 */
package unnamed;

public abstract class AbstractHelper extends CharComparator {
}
