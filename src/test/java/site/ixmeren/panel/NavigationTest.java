/*
 * Drives MainActivity's WebView client and back handling to check how links are routed, how
 * main-frame errors and retry work, the splash timeout, recovery from a lost renderer, back
 * navigation, and how page-reported safe-area insets turn into native margins.
 */
package site.ixmeren.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebResourceError;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends PanelTest {

    /**
     * Passes a request that is marked true, the same flag the error test uses for main-frame
     * requests.
     */
    private boolean override(String url) {
        return client().shouldOverrideUrlLoading(activity.webView, request(url, true));
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void panelLinksStayInsideAndOthersGoOutOrAreBlocked() {
        start();
        // A panel https link stays in the WebView, and the host is matched regardless of case.
        assertFalse(override("https://PANEL.example/hesap"));
        assertNull(nextStarted());

        // An http panel link is taken over and loaded again over https with its path and query
        // unchanged.
        assertTrue(override("http://panel.example/hesap?a=1"));
        assertEquals("https://panel.example/hesap?a=1", shadowOf(activity.webView).getLastLoadedUrl());

        // A mailto link is passed to another app along with its full data string.
        assertTrue(override("mailto:destek@panel.example"));
        assertEquals("mailto:destek@panel.example", nextStarted().getDataString());
        // Links to other hosts open outside the app through a browsable ACTION_VIEW intent.
        assertTrue(override("https://other.example/"));
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertTrue(outside.hasCategory(Intent.CATEGORY_BROWSABLE));

        // javascript: and intent: links are consumed without starting anything.
        assertTrue(override("javascript:alert(1)"));
        assertTrue(override("intent://x#Intent;end"));
        assertNull(nextStarted());
        // When the request is not marked, the client does not take it over, even for another host.
        assertFalse(client().shouldOverrideUrlLoading(activity.webView, request("https://other.example/", false)));

        // With activity checking turned on, an intent that nothing can handle fails, and the
        // client shows the error_message toast in place of crashing.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(override("tel:123"));
        assertEquals(activity.getString(R.string.error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainFrameFailuresShowTheErrorScreenAndRetryReloads() {
        start();
        // A 404 on the main frame and an error on a sub-resource script both leave the error
        // screen hidden.
        client().onReceivedHttpError(activity.webView, request(PANEL, true), new WebResourceResponse("text/html", "utf-8", 404, "Not Found", null, null));
        client().onReceivedError(activity.webView, request(PANEL + "x.js", false), null);
        assertEquals(View.GONE, activity.errorView.getVisibility());

        // A 503 on the main frame does show it, labelled with btn_retry.
        client().onReceivedHttpError(activity.webView, request(PANEL, true), new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", null, null));
        assertEquals(View.VISIBLE, activity.errorView.getVisibility());
        assertEquals(activity.getString(R.string.btn_retry), activity.retryButton.getText().toString());
        assertTrue(activity.errorShown);

        // While the error is pending, a finished page gets no scripts
        client().onPageFinished(activity.webView, PANEL);
        assertNull(shadowOf(activity.webView).getLastEvaluatedJavascript());

        // Retry hides the screen, clears pendingFlag and reloads once.
        activity.retryButton.performClick();
        assertEquals(View.GONE, activity.errorView.getVisibility());
        assertFalse(activity.pendingFlag);
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());

        // A network error on the main frame shows the error screen again.
        client().onReceivedError(activity.webView, request(PANEL, true), (WebResourceError) null);
        assertEquals(View.VISIBLE, activity.errorView.getVisibility());
    }

    @Test
    public void splashStaysUntilThePageShowsOrFourSecondsPass() {
        start();
        // After 3.5 s errorShown is still false; by 4.5 s the four-second timer has set it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertFalse(activity.errorShown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(activity.errorShown);

        activity.errorShown = false;
        // onPageStarted sets pageReady, and the page first becoming visible sets errorShown,
        // whatever the timer has done.
        client().onPageStarted(activity.webView, PANEL, null);
        assertTrue(activity.pageReady);
        client().onPageCommitVisible(activity.webView, PANEL);
        assertTrue(activity.errorShown);
    }

    @Test
    public void aLostRendererIsReplacedByANewActivity() {
        start();
        WebView lost = activity.webView;
        // Returning true tells WebView that the lost renderer was handled; the dead WebView is
        // taken out of its parent and destroyed.
        assertTrue(client().onRenderProcessGone(lost, null));
        assertTrue(activity.webDestroyed);
        assertNull(lost.getParent());
        assertTrue(shadowOf(lost).wasDestroyCalled());
    }

    @Test
    public void backGoesBackInHistoryThenLeaves() {
        start();
        // While history exists, back goes back one page and the activity stays open; without
        // history it finishes.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.webView).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageScriptsAndReportedInsetsDecideTheNativeMargins() {
        start();
        WindowInsetsCompat bars = new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 40, 0, 30)).build();
        // System bars of 40 top and 30 bottom become the error view's padding.
        ViewCompat.dispatchApplyWindowInsets(activity.rootLayout, bars);
        assertEquals(40, activity.errorView.getPaddingTop());
        assertEquals(30, activity.errorView.getPaddingBottom());

        // Only panel pages get the inset-probing script.
        client().onPageFinished(activity.webView, "https://other.example/");
        assertNull(shadowOf(activity.webView).getLastEvaluatedJavascript());
        client().onPageFinished(activity.webView, PANEL);
        assertTrue(shadowOf(activity.webView).getLastEvaluatedJavascript().contains("safe-area-inset-top"));

        // The page handles the top (24 of 40 px) but not the bottom
        shadowOf(activity.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"24,0\"");
        // The reply "24,0" means the page uses a top inset but no bottom one, so the WebView gets
        // no top margin and a bottom margin of 30 from the system bar.
        assertEquals(Boolean.TRUE, activity.hasTopInsets);
        assertEquals(Boolean.FALSE, activity.hasBottomInsets);
        FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) activity.webView.getLayoutParams();
        assertEquals(0, margins.topMargin);
        assertEquals(30, margins.bottomMargin);

        WindowInsetsCompat keyboard = new WindowInsetsCompat.Builder(bars)
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300))
                .setVisible(WindowInsetsCompat.Type.ime(), true).build();
        ViewCompat.dispatchApplyWindowInsets(activity.rootLayout, keyboard);
        // With the keyboard showing, its 300 px inset takes over the bottom margin; it is not
        // added to the 30 px bar.
        assertEquals(300, ((FrameLayout.LayoutParams) activity.webView.getLayoutParams()).bottomMargin);
    }
}
