/*
 * Holds the auth dialog's state, handler, remember checkbox, both text fields with their layouts,
 * the dialog and the activity. It forwards them unchanged to MainActivity.submitLogin when the
 * positive button is pressed. LoginDialogShowListener creates it once the dialog is showing.
 * LoginEditorActionListener calls submitLogin with the same arguments, so both routes run one
 * submit path.
 */
package app.panel.web;

import android.view.View;
import android.webkit.HttpAuthHandler;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import site.ixmeren.panel.MainActivity;

public final class LoginClickListener implements View.OnClickListener {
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
     * Listener, auth dialog button that submits the login.
     */
    public LoginClickListener(S0.h state, HttpAuthHandler authHandler, MaterialCheckBox rememberBox, TextInputEditText usernameField, TextInputEditText passwordField, TextInputLayout usernameLayout, TextInputLayout passwordLayout, AlertDialog callbacks, MainActivity activity) {
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.usernameLayout = usernameLayout;
        this.activity = activity;
        this.passwordLayout = passwordLayout;
        this.rememberBox = rememberBox;
        this.state = state;
        this.callbacks = callbacks;
        this.authHandler = authHandler;
    }

    @Override
    public final void onClick(View view) {
        // This listener sits on the button itself rather than being given to the dialog, so a
        // click does not close the dialog by itself; any closing is left to submitLogin.
        MainActivity.submitLogin(state, authHandler, rememberBox, usernameField, passwordField, usernameLayout, passwordLayout, callbacks, activity);
    }


}
