/*
 * Finishes setting up the auth dialog once it appears. It hooks the positive button to a
 * LoginClickListener built from the same captured values, then moves focus to the first field that
 * needs input. Its fields mirror LoginClickListener's, because every value is passed straight
 * through.
 */
package app.panel.web;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import site.ixmeren.panel.MainActivity;

public final class LoginDialogShowListener implements DialogInterface.OnShowListener {
    public final TextInputLayout passwordLayout;
    public final TextInputEditText passwordField;
    public final S0.h state;
    public final MaterialCheckBox rememberBox;
    public final HttpAuthHandler authHandler;
    public final TextInputLayout usernameLayout;
    public final AlertDialog callbacks;
    public final TextInputEditText usernameField;
    public final MainActivity activity;

    /**
     * Listener, when auth dialog shows.
     */
    public LoginDialogShowListener(S0.h state, HttpAuthHandler authHandler, MaterialCheckBox rememberBox, TextInputEditText usernameField, TextInputEditText passwordField, TextInputLayout usernameLayout, TextInputLayout passwordLayout, AlertDialog callbacks, MainActivity activity) {
        this.callbacks = callbacks;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.usernameLayout = usernameLayout;
        this.activity = activity;
        this.passwordLayout = passwordLayout;
        this.rememberBox = rememberBox;
        this.state = state;
        this.authHandler = authHandler;
    }

    /**
     * LoginClickListener is attached to the positive button only once the dialog is showing. It gets the
     * same nine values as the keyboard path, so both submit routes stay identical.
     */
    @Override
    public final void onShow(DialogInterface iface) {
        int i = MainActivity.baseValue;

        // AlertDialog.getButton only returns a button after the dialog has been shown, which is
        // why this wiring waits for onShow.
        this.callbacks.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new LoginClickListener(state, authHandler, rememberBox, usernameField, passwordField, usernameLayout, passwordLayout, callbacks, activity)
        );

        // A null or empty username puts focus on the username field. With a name already present,
        // for example "admin", the password field gets focus instead.
        CharSequence text = usernameField.getText();
        (text == null || text.length() == 0 ? usernameField : passwordField).requestFocus();

    }
}
