/*
 * Adds nothing to ComponentBase, so instances behave exactly like the base class.
 */
package unnamed;

public final class DefaultState extends ComponentBase {}
