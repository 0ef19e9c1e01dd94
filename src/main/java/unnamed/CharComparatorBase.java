/*
 * Abstract subtype of CharComparator that declares no members of its own.
 */
package unnamed;

public abstract class CharComparatorBase extends CharComparator {
}
