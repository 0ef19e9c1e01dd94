// Stand-in for androidx.dynamicanimation SpringForce (R8-renamed fields).
package unnamed;

public final class wq {
    /** Stiffness and damping ratio of the default medium-bouncy spring. */
    private static final double STIFFNESS = 1500.0;
    private static final double DAMPING = 0.5;

    /** Value threshold. */
    public double d = 0.001;
    /** Velocity threshold. */
    public double e = 0.001;
    /** Final position. */
    public double i;

    /** One damped-spring step of dtMs milliseconds from (value, velocity). */
    public FloatPair a(float value, float velocity, long dtMs) {
        double w = Math.sqrt(STIFFNESS);
        double t = dtMs / 1000.0;
        double x0 = value - i;
        // Under-damped solution of x'' + 2*z*w*x' + w*w*x = 0.
        double wd = w * Math.sqrt(1 - DAMPING * DAMPING);
        double cosC = x0;
        double sinC = (DAMPING * w * x0 + velocity) / wd;
        double decay = Math.exp(-DAMPING * w * t);
        double x = decay * (cosC * Math.cos(wd * t) + sinC * Math.sin(wd * t));
        double v = x * -DAMPING * w + decay * (-wd * cosC * Math.sin(wd * t) + wd * sinC * Math.cos(wd * t));
        return new FloatPair((float) (x + i), (float) v);
    }
}
