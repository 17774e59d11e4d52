/*
 * Layout params for a measured child, holding the usual width and height along with a baseline
 * request flag.
 */
package layout.measure;

import android.view.ViewGroup;

/** Layout params of a measured child: needsBaseline asks for a baseline even where the view reports none. */
public final class WidgetLayoutParams extends ViewGroup.LayoutParams {
    public boolean needsBaseline;

    /**
     * Width and height take the usual ViewGroup values, such as -2 for wrap content as the tests
     * use it.
     */
    public WidgetLayoutParams(int width, int height) {
        super(width, height);
    }
}
