/*
 * Keeps the solver's view of a single view: four side anchors, size limits, ratio, visibility and
 * a cache of the last measurement.
 */
package widgets;

import android.view.View;

/** The solver's record of one view: its anchors, limits, ratio and current size. */
public class ConstraintWidget {
    /**
     * The four anchors are created along with the widget and never replaced, so code can hold on
     * to them.
     */
    public final ConstraintAnchor left = new ConstraintAnchor();
    public final ConstraintAnchor top = new ConstraintAnchor();
    public final ConstraintAnchor right = new ConstraintAnchor();
    public final ConstraintAnchor bottom = new ConstraintAnchor();
    // Last measured width, height, then the asked width and height specs
    public final int[] measureCache = new int[4];
    /**
     * The view that gets measured; the tests read its own measured size back through this field.
     */
    public final View view;
    public int visibility;
    /**
     * Match modes are never set here; they stay 0 unless the solver assigns them.
     */
    public int matchWidthMode;
    public int matchHeightMode;
    /**
     * 0 means no ratio; the tests set 3f so that width comes out as three times height.
     */
    public float dimensionRatio;
    public int minWidth;
    public int maxWidth;
    public int minHeight;
    public int maxHeight;
    public int baselineDistance;
    /**
     * Final and set only in the constructor, so getWidth and getHeight always return the size
     * given at creation and not a measured one.
     */
    private final int width;
    private final int height;

    public ConstraintWidget(View view, int width, int height) {
        this.view = view;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
