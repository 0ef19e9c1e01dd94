/*
 * A final BaseWorker subtype that declares no members of its own.
 */
package unnamed;

public final class ResultWorker extends BaseWorker {
}
