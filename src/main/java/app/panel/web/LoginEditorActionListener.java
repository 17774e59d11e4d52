/*
 * Lets the keyboard action key on the password field submit the auth dialog. It calls
 * MainActivity.submitLogin with the same nine captured values the positive button uses. It reacts
 * to one action id only and leaves every other action to default handling.
 */
package app.panel.web;

import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import site.ixmeren.panel.MainActivity;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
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
     * Listener, dialog PASSWORD field EDITOR_ACTION.
     */
    public LoginEditorActionListener(S0.h state, HttpAuthHandler authHandler, MaterialCheckBox rememberBox, TextInputEditText usernameField, TextInputEditText passwordField, TextInputLayout usernameLayout, TextInputLayout passwordLayout, AlertDialog callbacks, MainActivity activity) {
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
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        int i = MainActivity.baseValue;

        // Any action id other than 6 returns false, so the text field handles that event normally.
        if (actionId != 6) return false;

        MainActivity.submitLogin(state, authHandler, rememberBox, usernameField, passwordField, usernameLayout, passwordLayout, callbacks, activity);

        // Returning true marks the action as consumed once submitLogin has run.
        return true;
    }
}
