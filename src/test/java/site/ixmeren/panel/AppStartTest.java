/*
 * Starts MainActivity through its full Robolectric lifecycle and checks the first load, the
 * bridge, the hidden error view and teardown.
 */
package site.ixmeren.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsAndLoadsThePanelWithTheBridge() {
        // setup() runs create, start, resume and visible, so the first load and the bridge
        // registration have already happened by the time the asserts run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("https://panel.example/", shadowOf(activity.webView).getLastLoadedUrl());
        // The JavaScript interface is looked up by the name the page uses, IxmerenAndroid, and
        // must be an IxmerenKopru.
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("IxmerenAndroid") instanceof IxmerenKopru);
        assertEquals(View.GONE, activity.errorView.getVisibility());
        // Tearing the activity down must set webDestroyed, which the back handler checks before it
        // touches the WebView.
        controller.pause().stop().destroy();
        assertTrue(activity.webDestroyed);
    }
}
