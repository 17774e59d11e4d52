/*
 * Handles the cancel button of the HTTP auth dialog. It marks the shared state, cancels the auth
 * request, and shows an error screen that offers a retry.
 */
package app.panel.web;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

import site.ixmeren.panel.MainActivity;
import site.ixmeren.panel.R;

/**
 * Listener, auth dialog button that cancels the login.
 */
public final class HttpAuthCancelListener implements DialogInterface.OnClickListener {
    public final S0.h state;
    public final HttpAuthHandler handler;
    public final MainActivity activity;

    public HttpAuthCancelListener(S0.h state, HttpAuthHandler handler, MainActivity activity) {
        this.state = state;
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        int i = MainActivity.baseValue;

        // Set before cancel so AuthDialogDismissListener, which shares this state object, does not
        // cancel the handler again when the dialog closes.
        state.f = true;
        handler.cancel();

        MainActivity c = this.activity;

        // Set on the activity before the error screen is shown.
        c.pendingFlag = true;
        c.showError(
                R.string.error_kimlik_dogrulama_iptal_baslik,
                R.string.error_kimlik_dogrulama_iptal_aciklama,
                R.string.retry
        );
    }

}
