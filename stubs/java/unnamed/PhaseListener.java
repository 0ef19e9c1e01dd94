// Stand-in for an animation start/end listener (R8-renamed, androidx/Material).
package unnamed;

public interface PhaseListener {
    void onAnimationStart();

    void onAnimationEnd();
}
