// Stand-in for androidx.dynamicanimation DynamicAnimation.MassState (R8-renamed).
package unnamed;

public final class FloatPair {
    public float value;
    public float velocity;

    public FloatPair(float value, float velocity) {
        this.value = value;
        this.velocity = velocity;
    }
}
