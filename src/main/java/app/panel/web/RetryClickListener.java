/*
 * Handles a retry tap by resetting the activity's pendingFlag, hiding its error view and reloading
 * the current WebView page.
 */
package app.panel.web;

import android.view.View;

import site.ixmeren.panel.MainActivity;

/** The error view's retry button: clears the pending error, hides the view and loads the page again. */
public final class RetryClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RetryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The flag is cleared before the reload, so callbacks fired by the new load see no pending
        // error.
        activity.pendingFlag = false;
        activity.hideError();
        activity.webView.reload();
    }
}
