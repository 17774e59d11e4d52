/*
 * A ConstraintWidget subclass adding nothing of its own; ConstraintHelperView sizes a view from
 * its width and height.
 */
package widgets;

import android.view.View;

/** A guide line that places other widgets; measured by the helper view that hosts it. */
public final class Guideline extends ConstraintWidget {
    public Guideline(View view, int width, int height) {
        super(view, width, height);
    }
}
