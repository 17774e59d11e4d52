/*
 * Runs WidgetMeasurer under Robolectric against TextView widgets, checking measured size, baseline
 * and the solver-pass flag for each behaviour pair, along with limits, ratio, visibility and the
 * layout's vertical padding.
 */
package layout.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import measures.Measure;
import widgets.ConstraintWidget;

@RunWith(RobolectricTestRunner.class)
public class WidgetMeasurerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures with zero vertical padding, which is the case every test uses except the padding
     * check.
     */
    private Measure measure(ConstraintWidget widget, int horizontal, int vertical) {
        return measure(widget, horizontal, vertical, 0);
    }

    /**
     * A fresh measurer is built on each call, so no cached state can carry from one measurement to
     * the next. The parent specs are AT_MOST 1080 by 1920, which gives the values that the wrap,
     * limit and padding checks depend on.
     */
    private Measure measure(ConstraintWidget widget, int horizontal, int vertical, int verticalPadding) {
        WidgetMeasurer measurer = new WidgetMeasurer(new ConstraintLayout(context));
        measurer.verticalPadding = verticalPadding;
        measurer.maxWidth = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST);
        measurer.maxHeight = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST);
        Measure measure = new Measure();
        measure.horizontalBehavior = horizontal;
        measure.verticalBehavior = vertical;
        measurer.measure(widget, measure);
        return measure;
    }

    /**
     * Wraps a TextView that has wrap-content params (-2) in a widget whose own width and height
     * are 0, so every size the tests see comes from measuring the view.
     */
    private ConstraintWidget text(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setLayoutParams(new WidgetLayoutParams(-2, -2));
        return new ConstraintWidget(view, 0, 0);
    }

    @Test
    public void wrapContentTakesTheViewsOwnSizeAndBaseline() {
        ConstraintWidget widget = text("Ixmeren");
        // Behaviour 1 on both axes is wrap content, so the result has to match what the TextView
        // measured for itself, baseline included.
        Measure measure = measure(widget, 1, 1);
        assertTrue(measure.measuredWidth > 0 && measure.measuredHeight > 0);
        assertEquals(widget.view.getMeasuredWidth(), measure.measuredWidth);
        assertEquals(widget.view.getMeasuredHeight(), measure.measuredHeight);
        assertEquals(widget.view.getBaseline(), measure.measuredBaseline);
        assertTrue(measure.hasBaseline);
        assertTrue(measure.needsSolverPass);

        ConstraintWidget gone = text("Ixmeren");
        // A GONE widget is measured as all zeros and does not ask for another solver pass.
        gone.visibility = View.GONE;
        Measure zero = measure(gone, 1, 1);
        assertEquals(0, zero.measuredWidth + zero.measuredHeight + zero.measuredBaseline);
        assertFalse(zero.needsSolverPass);
    }

    @Test
    public void limitsAndRatioChangeTheSize() {
        ConstraintWidget wide = text("Ixmeren");
        // The min and max limits override the text's own size: the short text is widened to 700
        // and its height is cut to 5.
        wide.minWidth = 700;
        wide.maxHeight = 5;
        Measure limited = measure(wide, 1, 1);
        assertEquals(700, limited.measuredWidth);
        assertEquals(5, limited.measuredHeight);

        ConstraintWidget narrow = text("Ixmeren panel");
        // A width cap of 10 applies even to text that would need far more room.
        narrow.maxWidth = 10;
        assertEquals(10, measure(narrow, 1, 1).measuredWidth);

        ConstraintWidget ratio = text("Ixmeren");
        ratio.dimensionRatio = 3f;
        // Horizontal 2 (match constraint) with vertical 3 (match parent) lets the height come from
        // measuring, and the ratio then sets the width to three times that height.
        Measure byHeight = measure(ratio, 2, 3);
        assertEquals(3 * byHeight.measuredHeight, byHeight.measuredWidth);
    }

    @Test
    public void matchParentIsMeasuredMatchConstraintIsLeftToTheSolverAndPaddingIsLeftOut() {
        // Match parent on both axes is measured against the parent specs, so it gives a nonzero
        // size.
        Measure full = measure(text("Ixmeren"), 3, 3);
        assertTrue(full.measuredWidth > 0 && full.measuredHeight > 0);
        // Match constraint on both axes is left to the solver, so the measurer reports 0 by 0.
        Measure solved = measure(text("Ixmeren"), 2, 2);
        assertEquals(0, solved.measuredWidth + solved.measuredHeight);
        // 1915 of the 1920 px high space are the layout's vertical padding
        assertEquals(5, measure(text("Ixmeren"), 1, 1, 1915).measuredHeight);
    }
}
