// Stand-in for ConstraintLayout's Guideline widget (R8-renamed).
package unnamed;

public final class GuideWidget extends Widget {
}
