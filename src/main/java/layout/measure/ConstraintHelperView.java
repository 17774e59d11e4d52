/*
 * Gives a helper View its measured size from the Guideline it hosts, fitted to the parent's
 * measure specs.
 */
package layout.measure;

import android.content.Context;
import android.view.View;

import widgets.Guideline;

/** A helper view hosting a Guideline: it takes the size its widget holds, within the given specs. */
public class ConstraintHelperView extends View {
    public ConstraintHelperView(Context context) {
        super(context);
    }

    public void measureLayout(Guideline guideline, int widthSpec, int heightSpec) {
        // resolveSize keeps the guideline's size under UNSPECIFIED, caps it under AT_MOST and
        // takes the spec size under EXACTLY: a width of 50 gives 30 with AT_MOST 30, and 80 with
        // EXACTLY 80.
        setMeasuredDimension(resolveSize(guideline.getWidth(), widthSpec), resolveSize(guideline.getHeight(), heightSpec));
    }
}
