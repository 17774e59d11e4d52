/*
 * Runs the app once and prints its state instead of asserting anything. It writes an update
 * description with versionCode 2 into a fixed folder, serves that folder, builds MainActivity and
 * waits for a dialog. It then prints the URL the WebView last loaded, whether the WebView and the
 * error view are visible, and the title and message of any dialog that is showing.
 */
package site.ixmeren.panel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import keystore.AndroidKeyStoreProvider;
import updateserver.UpdateServer;

/** The README's start: runs the app in Robolectric, with the stand-ins, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AndroidKeyStoreProvider.install();
        // This folder sits under target rather than in a temporary folder, so the written file
        // remains after the run.
        File server = new File("target/update-server");
        File versionFile = new File(server, "indir/panel/apk-surum.json");
        versionFile.getParentFile().mkdirs();
        Files.writeString(versionFile.toPath(), "{\"versionCode\": 2, \"versionName\": \"1.0.1\", "
                + "\"notlar\": \"Yeni sürüm.\", \"url\": \"https://downloads.example/indir/panel/ixmeren-panel.apk\"}");
        UpdateServer.install(server);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result is ignored: if no dialog appears within the wait, the printing still runs and
        // the dialog part is skipped.
        PanelTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("WebView loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("WebView visible: " + (activity.webView.getVisibility() == View.VISIBLE));
        System.out.println("Error view visible: " + (activity.errorView.getVisibility() == View.VISIBLE));
        if (dialog != null && dialog.isShowing()) {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            System.out.println("Dialog: " + title.getText());
            System.out.println(((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
    }
}
