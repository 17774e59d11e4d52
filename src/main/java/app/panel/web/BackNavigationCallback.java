/*
 * Sends the system back press either to the activity's WebView history or to finishing the
 * activity, reading the activity's public webView and webDestroyed fields on each press.
 */
package app.panel.web;

import androidx.activity.OnBackPressedCallback;

import site.ixmeren.panel.MainActivity;

/** Back goes back in the WebView's history while it can, and otherwise leaves the app. */
public final class BackNavigationCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public BackNavigationCallback(MainActivity activity) {
        // Passing true registers the callback as enabled, so it takes every back press from the
        // moment it is added to a dispatcher.
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        // webDestroyed is tested first, so a WebView that has already been destroyed is never
        // asked canGoBack; in that case back finishes the activity.
        if (!activity.webDestroyed && activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
