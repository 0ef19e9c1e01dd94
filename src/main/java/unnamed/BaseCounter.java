/*
 * Abstract base whose subclasses share one public mutable int, count.
 */
package unnamed;

public abstract class BaseCounter {

    public int count;
}
