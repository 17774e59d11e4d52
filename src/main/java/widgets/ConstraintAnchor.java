/*
 * Holds the margin for one side of a widget.
 */
package widgets;

/** One side of a widget, with the margin kept on that side. */
public final class ConstraintAnchor {
    public int margin;
}
