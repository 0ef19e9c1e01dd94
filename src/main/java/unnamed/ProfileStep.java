package unnamed;

/**
 * One step of a startup profile's start or stop list: a DelayStep, ControlStep or BulkOutStep.
 */
public interface ProfileStep {
}
