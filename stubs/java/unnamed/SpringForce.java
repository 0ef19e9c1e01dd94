// Stand-in for androidx.dynamicanimation SpringForce.
package unnamed;

public final class SpringForce {
    /** Stiffness and damping ratio of the default medium-bouncy spring. */
    private static final double STIFFNESS = 1500.0;
    private static final double DAMPING = 0.5;

    public double valueThreshold = 0.001;
    public double velocityThreshold = 0.001;
    public double finalPosition;

    /** One damped-spring step of dtMs milliseconds from (value, velocity). */
    public FloatPair updateValues(float value, float velocity, long dtMs) {
        // Fixed constants and only the under-damped case; androidx also solves damping ratios of
        // one and above.
        double w = Math.sqrt(STIFFNESS);
        double t = dtMs / 1000.0;
        double x0 = value - finalPosition;
        // Under-damped solution of x'' + 2*z*w*x' + w*w*x = 0.
        double wd = w * Math.sqrt(1 - DAMPING * DAMPING);
        double cosC = x0;
        double sinC = (DAMPING * w * x0 + velocity) / wd;
        double decay = Math.exp(-DAMPING * w * t);
        double x = decay * (cosC * Math.cos(wd * t) + sinC * Math.sin(wd * t));
        double v = x * -DAMPING * w + decay * (-wd * cosC * Math.sin(wd * t) + wd * sinC * Math.cos(wd * t));
        return new FloatPair((float) (x + finalPosition), (float) v);
    }
}
