/*
 * Measures a layout widget's Android view and writes the size and baseline into a Measure for the
 * constraint solver. Each axis's behaviour code becomes an Android MeasureSpec. The view is
 * measured, the size is clamped by the widget's min and max, a dimension ratio is applied, and the
 * view is measured again at the corrected size if needed. The padding and maxWidth/maxHeight
 * fields must be set before measure runs, since every non-fixed spec is derived from them.
 */
package layout.measure;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import enums.Ordinals;

import measures.Measure;

import widgets.ConstraintAnchor;
import widgets.ConstraintWidget;
import widgets.Guideline;

public final class WidgetMeasurer {
    public final ConstraintLayout constraintLayout;
    /**
     * Padding passed to getChildMeasureSpec for width specs; verticalPadding plays the same role
     * for height specs.
     */
    public int horizontalPadding;
    public int verticalPadding;
    public int leftPadding;
    public int topPadding;
    /**
     * Passed as the parent spec argument of ViewGroup.getChildMeasureSpec, so maxWidth and
     * maxHeight are encoded MeasureSpecs, not pixel sizes.
     */
    public int maxWidth;
    public int maxHeight;

    public WidgetMeasurer(ConstraintLayout constraintLayout) {
        this.constraintLayout = constraintLayout;
    }

    /**
     * Reads the requested behaviours and sizes from measure and overwrites its measured fields. It
     * also sets needsSolverPass when the result differs from the request or from the widget's
     * baseline distance.
     */
    public final void measure(ConstraintWidget constraintWidget, Measure measure) {
        if (constraintWidget == null) {
            return;
        }

        ConstraintAnchor anchor = constraintWidget.right;
        ConstraintAnchor anchor2 = constraintWidget.left;
        // Per-widget cache mutated in place: indices 2 and 3 first get the requested dimension
        // code (size, -2, -1 or 0), then all four indices are rewritten after measuring.
        int[] dimensions = constraintWidget.measureCache;

        // Visibility 8 is the value of View.GONE; such widgets report zero size and baseline
        // without touching the view.
        if (constraintWidget.visibility == 8) {
            measure.measuredWidth = 0;
            measure.measuredHeight = 0;
            measure.measuredBaseline = 0;
            return;
        }

        int horizontalBehavior = measure.horizontalBehavior;
        int verticalBehavior = measure.verticalBehavior;
        int widthIn = measure.width;
        int heightIn = measure.height;

        int horizontalDimension = verticalPadding;
        int width = horizontalPadding;
        int widthSpec = 0;
        int verticalSpec = 0;
        int baseline = 0;
        boolean trackWidth = false;
        boolean trackHeight = false;

        View measure_view = constraintWidget.view;

        // Behaviours: 0 fixed size, 1 wrap content, 2 match constraint, 3 match parent
        switch (Ordinals.of(horizontalBehavior)) {
            case 0:
                widthSpec = View.MeasureSpec.makeMeasureSpec(widthIn, View.MeasureSpec.EXACTLY);
                dimensions[2] = widthIn;
                trackWidth = false;
                break;
            case 1:
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the view may grow up to whatever
                // the parent spec allows.
                widthSpec = ViewGroup.getChildMeasureSpec(this.maxWidth, width, -2);
                trackWidth = true;
                dimensions[2] = -2;
                break;
            case 2:
                widthSpec = ViewGroup.getChildMeasureSpec(this.maxWidth, width, -2);
                // Only match mode 1 lets the view's own wrapped size drive this dimension.
                trackWidth = constraintWidget.matchWidthMode == 1;
                dimensions[2] = 0;
                // When reusing current dimensions, the widget's present width is forced exactly
                // unless the view is tracked and its cached width still matches.
                if (measure.useCurrentDimensions) {
                    boolean widthMismatch = trackWidth && dimensions[3] != 0 && dimensions[0] != constraintWidget.getWidth();
                    if (!trackWidth || widthMismatch) {
                        widthSpec = View.MeasureSpec.makeMeasureSpec(constraintWidget.getWidth(), View.MeasureSpec.EXACTLY);
                        trackWidth = false;
                        break;
                    } else {
                        trackWidth = true;
                    }
                } else {
                    trackWidth = true;
                }
                break;
            case 3:
                // Match parent subtracts both horizontal anchor margins along with the padding; -1
                // is ViewGroup.LayoutParams.MATCH_PARENT.
                int paddingWithMargins = width;
                if (anchor2 != null) {
                    paddingWithMargins += anchor2.margin;
                }
                if (anchor != null) {
                    paddingWithMargins += anchor.margin;
                }

                widthSpec = ViewGroup.getChildMeasureSpec(this.maxWidth, paddingWithMargins, -1);
                trackWidth = false;
                dimensions[2] = -1;
                break;
        }

        switch (Ordinals.of(verticalBehavior)) {
            case 0:
                trackHeight = false;
                verticalSpec = View.MeasureSpec.makeMeasureSpec(heightIn, View.MeasureSpec.EXACTLY);
                dimensions[3] = heightIn;
                break;
            case 1:
                trackHeight = true;
                verticalSpec = ViewGroup.getChildMeasureSpec(this.maxHeight, horizontalDimension, -2);
                dimensions[3] = -2;
                break;
            case 2:
                trackHeight = constraintWidget.matchHeightMode == 1;
                verticalSpec = ViewGroup.getChildMeasureSpec(this.maxHeight, horizontalDimension, -2);
                dimensions[3] = 0;

                if (measure.useCurrentDimensions) {
                    boolean heightMismatch = trackHeight && dimensions[2] != 0 && dimensions[1] != constraintWidget.getHeight();
                    if (!trackHeight || heightMismatch) {
                        verticalSpec = View.MeasureSpec.makeMeasureSpec(constraintWidget.getHeight(), View.MeasureSpec.EXACTLY);
                        trackHeight = false;
                    } else {
                        trackHeight = true;
                    }
                } else {
                    trackHeight = true;
                }
                break;
            case 3:
                int paddingWithMargins = horizontalDimension;

                if (anchor2 != null) {
                    paddingWithMargins += constraintWidget.top.margin;
                }

                if (anchor != null) {
                    paddingWithMargins += constraintWidget.bottom.margin;
                }

                verticalSpec = ViewGroup.getChildMeasureSpec(this.maxHeight, paddingWithMargins, -1);
                trackHeight = false;

                dimensions[3] = -1;
                break;
        }

        int measuredWidth = widthIn;
        int heightSpec = verticalSpec;
        int measuredHeight = heightIn;
        boolean isMatchW = horizontalBehavior == 2;
        boolean isMatchH = verticalBehavior == 2;
        // Fixed or match-parent height is a settled base from which a ratio can derive the width;
        // isBaseH is the mirror case for the other axis.
        boolean isBaseW = verticalBehavior == 3 || verticalBehavior == 0;
        boolean isBaseH = horizontalBehavior == 3 || horizontalBehavior == 0;
        boolean isRatioW = isMatchW && constraintWidget.dimensionRatio > 0.0f;
        boolean isRatioH = isMatchH && constraintWidget.dimensionRatio > 0.0f;

        // The cast requires every measured view to carry WidgetLayoutParams, otherwise a
        // ClassCastException is thrown.
        WidgetLayoutParams layoutParams = (WidgetLayoutParams) measure_view
                .getLayoutParams();

        // The view is measured unless both behaviours are 2 with match mode 0 and current
        // dimensions are not reused; in that case the size stays zero for the solver to decide.
        if (measure.useCurrentDimensions
                || !isMatchW || constraintWidget.matchWidthMode != 0
                || !isMatchH || constraintWidget.matchHeightMode != 0) {
            // A helper view paired with a Guideline widget is measured through its own
            // measureLayout rather than View.measure.
            if (measure_view instanceof ConstraintHelperView
                    && constraintWidget instanceof Guideline) {
                ConstraintHelperView helper = (ConstraintHelperView) measure_view;

                helper.measureLayout(
                        (Guideline) constraintWidget, widthSpec,
                        heightSpec);
            } else {
                measure_view.measure(widthSpec, heightSpec);
            }

            int childWidth = measure_view.getMeasuredWidth();
            int childHeight = measure_view.getMeasuredHeight();
            int childBaseline = measure_view.getBaseline();

            if (trackWidth) {
                dimensions[0] = childWidth;
                dimensions[2] = childHeight;
            } else {
                dimensions[0] = 0;
                dimensions[2] = 0;
            }

            if (trackHeight) {
                dimensions[1] = childHeight;
                dimensions[3] = childWidth;
            } else {
                dimensions[1] = 0;
                dimensions[3] = 0;
            }

            // The max bound is applied after the min bound, so it wins on conflict: min 50, child
            // 30, max 40 gives max(50,30)=50, then min(40,50)=40.
            if (constraintWidget.minWidth > 0) {
                measuredWidth = Math.max(
                        constraintWidget.minWidth,
                        childWidth);
            } else {
                measuredWidth = childWidth;
            }

            if (constraintWidget.maxWidth > 0) {
                measuredWidth = Math.min(
                        constraintWidget.maxWidth,
                        measuredWidth);
            }

            if (constraintWidget.minHeight > 0) {
                measuredHeight = Math.max(
                        constraintWidget.minHeight,
                        childHeight);
            } else {
                measuredHeight = childHeight;
            }

            if (constraintWidget.maxHeight > 0) {
                measuredHeight = Math.min(
                        constraintWidget.maxHeight,
                        measuredHeight);
            }

            // Rounds to nearest by adding 0.5 before truncation: height 33 with ratio 1.5 gives
            // 49.5+0.5=50.0, width 50. In the other branch, width 200 with ratio 1.5 gives
            // 133.33+0.5, height 133.
            if (isRatioW && isBaseW) {
                measuredWidth = (int) ((measuredHeight * constraintWidget.dimensionRatio) + 0.5f);
            } else if (isRatioH && isBaseH) {
                measuredHeight = (int) ((measuredWidth / constraintWidget.dimensionRatio) + 0.5f);
            }

            // Only a dimension that clamping or the ratio changed is re-measured at EXACTLY; the
            // other keeps its original spec. The view's final measured values then replace the
            // computed ones.
            if (childWidth != measuredWidth || childHeight != measuredHeight) {

                int newWidthSpec = childWidth != measuredWidth ?
                        View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY) : widthSpec;

                int newHeightSpec = childHeight != measuredHeight ?
                        View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY) : heightSpec;

                measure_view.measure(newWidthSpec, newHeightSpec);

                measuredWidth = measure_view.getMeasuredWidth();
                measuredHeight = measure_view.getMeasuredHeight();
                childBaseline = measure_view.getBaseline();
            }

            baseline = childBaseline;
        } else {
            measuredWidth = 0;
            measuredHeight = 0;
        }

        // View.getBaseline returns -1 when the view has no baseline.
        boolean hasBaseline = baseline != -1;
        // Any difference from the size the caller requested tells the solver another pass is
        // needed.
        measure.needsSolverPass = measuredWidth != measure.width || measuredHeight != measure.height;

        // Layout params can demand baseline reporting even when the view has none.
        if (layoutParams.needsBaseline) {
            hasBaseline = true;
        }

        // A real baseline that differs from the widget's stored baselineDistance also forces
        // another solver pass.
        if (hasBaseline && baseline != -1
                && constraintWidget.baselineDistance != baseline) {
            measure.needsSolverPass = true;
        }

        measure.measuredWidth = measuredWidth;
        measure.measuredHeight = measuredHeight;
        measure.hasBaseline = hasBaseline;
        measure.measuredBaseline = baseline;
    }
}
