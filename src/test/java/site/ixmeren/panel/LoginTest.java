/*
 * Runs the HTTP auth challenge through the WebView client and the login dialog, checking field
 * validation, the encrypted remember-me store, automatic reuse of a saved login on the next start,
 * forgetting a refused login, and the cancel paths.
 */
package site.ixmeren.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class LoginTest extends PanelTest {

    /**
     * Raises an auth request for panel.example, idles so that the dialog can be shown, and returns
     * activity.dialog, which is null when the saved login was sent without a dialog.
     */
    private AlertDialog challenge(Auth auth) {
        client().onReceivedHttpAuthRequest(activity.webView, auth, "panel.example", "Panel");
        ShadowLooper.idleMainLooper();
        return activity.dialog;
    }

    private static void type(AlertDialog dialog, String user, String password) {
        ((TextView) dialog.findViewById(R.id.edt_kullanici)).setText(user);
        ((TextView) dialog.findViewById(R.id.edt_sifre)).setText(password);
    }

    @Test
    public void loginIsRememberedEncryptedAndSentOnceOnTheNextStart() {
        start();
        // The last user name is stored beforehand, so the dialog should open with it already
        // filled in.
        activity.identityStore.preferences.edit().putString("son_kullanici", "ali").commit();
        Auth auth = new Auth();
        AlertDialog dialog = challenge(auth);
        assertTrue(dialog.isShowing());
        assertEquals("ali", ((TextView) dialog.findViewById(R.id.edt_kullanici)).getText().toString());
        assertEquals(activity.getString(R.string.btn_connect), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.auth_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The spaces around the user name are trimmed before it is sent, so the request receives
        // ali.
        type(dialog, " ali ", "pw12");
        ((MaterialCheckBox) dialog.findViewById(R.id.chk_beni_hatirla)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("ali", auth.user);
        assertEquals("pw12", auth.password);
        assertFalse(dialog.isShowing());
        assertFalse(auth.cancelled);
        SharedPreferences stored = activity.identityStore.preferences;
        assertNotNull(stored.getString("v1", null));
        // The saved entry must not contain the password in readable form anywhere in the
        // preferences.
        assertFalse(stored.getAll().toString().contains("pw12"));

        // After a full teardown and a fresh start, the next challenge is answered from the saved
        // login and no dialog is shown.
        controller.pause().stop().destroy();
        start();
        Auth next = new Auth();
        assertNull(challenge(next));
        assertEquals("ali", next.user);
        assertEquals("pw12", next.password);
        // A panel download sends the stored login too
        assertTrue(TransferTest.headers(TransferTest.download(activity, PANEL + "rapor.pdf")).contains("Authorization: Basic YWxpOnB3MTI="));
        // A second challenge means the stored login was refused: it is forgotten and the dialog asks again
        Auth again = new Auth();
        // A second challenge right after an automatic answer is taken as a refusal: nothing goes
        // out, the saved login is removed, and the dialog comes back with the remember-me row.
        AlertDialog retry = challenge(again);
        assertEquals(0, again.proceeded);
        assertNull(activity.identityStore.preferences.getString("v1", null));
        assertEquals(View.VISIBLE, retry.findViewById(R.id.lyt_beni_hatirla).getVisibility());
    }

    @Test
    public void emptyFieldsAreMarkedAndDoneSubmitsLikeTheButton() {
        start();
        Auth auth = new Auth();
        AlertDialog dialog = challenge(auth);
        // On the first challenge with no saved login, the remember-me row is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.lyt_beni_hatirla).getVisibility());
        // A user name made only of spaces counts as empty, so both fields show field_required and
        // the dialog stays open without sending anything.
        type(dialog, "  ", "");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String required = activity.getString(R.string.field_required);
        assertEquals(required, ((TextInputLayout) dialog.findViewById(R.id.lyt_kullanici)).getError().toString());
        assertEquals(required, ((TextInputLayout) dialog.findViewById(R.id.lyt_sifre)).getError().toString());
        assertEquals(0, auth.proceeded);
        assertTrue(dialog.isShowing());

        // Unlike the user name, the password is sent exactly as typed, spaces and all.
        type(dialog, "veli", " gizli ");
        TextView password = dialog.findViewById(R.id.edt_sifre);
        // The keyboard's done action on the password field submits the dialog just as the connect
        // button does.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertEquals("veli", auth.user);
        assertEquals(" gizli ", auth.password);
        assertNull(activity.identityStore.preferences.getString("v1", null));
        // Even when the login is not remembered, the user name is still saved for prefilling next
        // time.
        assertEquals("veli", activity.identityStore.preferences.getString("son_kullanici", null));
        // Not remembered, but kept for this run: a rejection brings the dialog back with the remember-me row
        Auth again = new Auth();
        assertEquals(View.VISIBLE, challenge(again).findViewById(R.id.lyt_beni_hatirla).getVisibility());
        assertEquals(0, again.proceeded);
    }

    @Test
    public void cancelShowsTheErrorScreenAndOtherHostsAreRefused() {
        start();
        Auth other = new Auth();
        // A challenge from any host other than the panel is cancelled at once, and no dialog is
        // opened.
        client().onReceivedHttpAuthRequest(activity.webView, other, "evil.example", "Panel");
        assertTrue(other.cancelled);
        assertNull(activity.dialog);

        Auth auth = new Auth();
        AlertDialog dialog = challenge(auth);
        Auth second = new Auth();
        // A second panel challenge that arrives while the dialog is still open is cancelled, not
        // stacked on top.
        client().onReceivedHttpAuthRequest(activity.webView, second, "panel.example", "Panel");
        assertTrue(second.cancelled);

        // Cancel rejects the request, clears activity.dialog and shows the error screen, whose
        // retry button has both a label and an icon.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(auth.cancelled);
        assertFalse(dialog.isShowing());
        assertNull(activity.dialog);
        assertEquals(View.VISIBLE, activity.errorView.getVisibility());
        assertEquals(activity.getString(R.string.retry), activity.retryButton.getText().toString());
        assertNotNull(activity.retryButton.getIcon());

        Auth dismissed = new Auth();
        // Closing the dialog some other way than its buttons also rejects the request.
        challenge(dismissed).dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(dismissed.cancelled);
    }
}
