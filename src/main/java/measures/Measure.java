/*
 * Carries one measuring request and its answer: the solver fills the behaviours and size, and the
 * measurer writes the measured fields back.
 */
package measures;

/** What the solver asks of a widget (behaviours, size) and what measuring it gives back. */
public final class Measure {
    /**
     * Behaviour numbers use the values listed in Ordinals: 0 fixed, 1 wrap content, 2 match
     * constraint, 3 match parent.
     */
    public int horizontalBehavior;
    public int verticalBehavior;
    public int width;
    public int height;
    public boolean useCurrentDimensions;
    public int measuredWidth;
    public int measuredHeight;
    public int measuredBaseline;
    public boolean hasBaseline;
    public boolean needsSolverPass;
}
