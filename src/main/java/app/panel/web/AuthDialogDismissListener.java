/*
 * Reacts to the HTTP auth dialog closing. It clears the activity's dialog reference and, unless
 * state.f is already true, cancels the pending auth request.
 */
package app.panel.web;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

import site.ixmeren.panel.MainActivity;

public final class AuthDialogDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final S0.h state;
    public final HttpAuthHandler authHandler;

    /**
     * Listener, when auth dialog dismissed.
     */
    public AuthDialogDismissListener(S0.h state, HttpAuthHandler authHandler, MainActivity activity) {
        this.activity = activity;
        this.state = state;
        this.authHandler = authHandler;
    }

    @Override
    public final void onDismiss(DialogInterface iface) {
        int i = MainActivity.baseValue;

        activity.dialog = null;

        // HttpAuthCancelListener sets state.f before it calls cancel itself, so after that path
        // the handler is not cancelled a second time here.
        if (state.f) return;
        authHandler.cancel();

    }
}
