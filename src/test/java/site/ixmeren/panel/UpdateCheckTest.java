/*
 * Checks the update prompt from served file to shown dialog. serve writes the JSON file the update
 * server returns, start triggers the check as the activity comes up, and idleUntil waits for the
 * dialog posted to the main thread. The time of the last check is kept in the "guncelleme"
 * preferences under son_denetim. UpdateTask and UpdatePrompt are also run directly to test the
 * cases that offer nothing and the dialog text on their own.
 */
package site.ixmeren.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.panel.web.UpdatePrompt;
import app.panel.web.UpdateTask;

public class UpdateCheckTest extends PanelTest {

    private void serve(String body) throws Exception {
        File file = new File(updateServer.getRoot(), "indir/panel/apk-surum.json");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), body);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private SharedPreferences checks() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("guncelleme", 0);
    }

    @Test
    public void aNewerBuildIsOfferedAndItsButtonOpensTheLink() throws Exception {
        serve("{\"versionCode\": 5, \"versionName\": \"1.2.0\", \"notlar\": \"Hızlı giriş\", \"url\": \"https://downloads.example/p.apk\"}");
        start();
        assertTrue(checks().getLong("son_denetim", 0) > 0);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.bug_dialog_title), text(prompt, androidx.appcompat.R.id.alertTitle));
        // The message is the format filled with the offered versionName and 1.0.0, followed by a
        // blank line and the notlar text.
        assertEquals(activity.getString(R.string.bug_dialog_message_format, "1.2.0", "1.0.0") + "\n\nHızlı giriş", text(prompt, android.R.id.message));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://downloads.example/p.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void nothingIsOfferedForOldBuildsPlainLinksFailuresOrWithinSixHours() throws Exception {
        // An hour ago falls inside the six-hour window, so start does no check and leaves the
        // stored time unchanged.
        long recent = System.currentTimeMillis() - 3_600_000L;
        checks().edit().putLong("son_denetim", recent).commit();
        serve("{\"versionCode\": 5, \"url\": \"https://downloads.example/p.apk\"}");
        start();
        assertEquals(recent, checks().getLong("son_denetim", 0));

        // None of these may give a dialog: an older versionCode 1, an http download link, 65 KiB
        // of notes, and a deleted file that answers 404.
        String[] bodies = {
            "{\"versionCode\": 1, \"url\": \"https://downloads.example/p.apk\"}",
            "{\"versionCode\": 5, \"url\": \"http://downloads.example/p.apk\"}",
            "{\"versionCode\": 5, \"url\": \"https://downloads.example/p.apk\", \"notlar\": \"" + "x".repeat(65 * 1024) + "\"}",
            null,
        };
        for (String body : bodies) {
            if (body == null) {
                new File(updateServer.getRoot(), "indir/panel/apk-surum.json").delete();
            } else {
                serve(body);
            }
            // The task is called directly because start skipped the check after the recent
            // son_denetim time.
            new UpdateTask(activity, 0).run();
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void aBlankVersionNameShowsTheCodeAndAFinishingActivityShowsNothing() {
        start();
        // A versionName that is only a space makes the message show the versionCode 42 instead.
        new UpdatePrompt(activity, " ", "Ayrıntı", 42, "https://panel.example/p.apk").run();
        assertEquals(activity.getString(R.string.bug_dialog_message_format, "42", "1.0.0") + "\n\nAyrıntı", text(ShadowDialog.getLatestDialog(), android.R.id.message));

        // After finish, run must show nothing; reset clears the first dialog, so any non-null
        // result could only be a new one.
        activity.finish();
        ShadowDialog.reset();
        new UpdatePrompt(activity, "1.2.0", "", 42, "https://panel.example/p.apk").run();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
