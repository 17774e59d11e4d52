/*
 * Calls the IxmerenKopru bridge methods directly, on the panel page and off it, and checks what
 * they do to the activity, the stored login, the cookies, MediaStore downloads, the document
 * picker, the toasts and the theme colours.
 */
package site.ixmeren.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.webkit.CookieManager;

import androidx.core.view.WindowCompat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.panel.web.Credentials;

public class BridgeTest extends PanelTest {

    /**
     * Starts the activity, then feeds onPageStarted with either the panel address or another host.
     * This is how the bridge learns whether the page currently loaded is trusted.
     */
    private IxmerenKopru bridge(boolean onPanel) {
        start();
        client().onPageStarted(activity.webView, onPanel ? PANEL : "https://other.example/", null);
        return (IxmerenKopru) shadowOf(activity.webView).getJavascriptInterface("IxmerenAndroid");
    }

    /**
     * The root layout's background is expected to be a ColorDrawable; the theme tests read its
     * colour.
     */
    private int rootColour() {
        return ((ColorDrawable) activity.rootLayout.getBackground()).getColor();
    }

    @Test
    public void offThePanelPageOnlyTheVersionAnswers() {
        IxmerenKopru bridge = bridge(false);
        int before = rootColour();
        assertEquals("1.0.0", bridge.surum());
        assertFalse(bridge.metinKaydet("a.txt", "x"));
        bridge.temaRengi("#ffffff");
        activity.credentials = new Credentials("ali", "pw");
        bridge.cikisYap();
        assertEquals(before, rootColour());
        assertEquals("ali", activity.credentials.username);
    }

    @Test
    public void logoutForgetsEverythingAndSchedulesTheRestart() {
        IxmerenKopru bridge = bridge(true);
        // Entries are written into both keys first, so the empty map checked later shows that
        // logout cleared the whole preferences file.
        activity.identityStore.preferences.edit().putString("v1", "x").putString("son_kullanici", "ali").commit();
        activity.credentials = new Credentials("ali", "pw");
        activity.authAttempted = true;
        CookieManager.getInstance().setCookie(PANEL, "oturum=1");
        bridge.cikisYap();
        // Idling runs only the tasks due now, so the cleanup happens here while the delayed
        // restart stays queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.identityStore.preferences.getAll().isEmpty());
        assertNull(activity.credentials);
        assertFalse(activity.authAttempted);
        assertTrue(shadowOf(activity.webView).wasClearCacheCalled());
        assertTrue(shadowOf(activity.webView).wasClearHistoryCalled());
        assertNull(CookieManager.getInstance().getCookie(PANEL));
        // The restart (which ends the process) waits 400 ms on the UI handler; it is not run here
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        // The next queued task falls exactly 400 ms after the current uptime.
        assertEquals(SystemClock.uptimeMillis() + 400, next.toMillis());
    }

    @Test
    public void savedTextGetsASafeNameInDownloads() throws Exception {
        IxmerenKopru bridge = bridge(true);
        ContentResolver resolver = activity.getApplicationContext().getContentResolver();
        ShadowContentResolver shadow = shadowOf(resolver);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Each insert receives the next row id, so streams are registered for ids 1 to 4; all of
        // them share one buffer, which ends up holding the four writes one after another.
        for (int id = 1; id <= 4; id++) {
            shadow.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/" + id), written);
        }
        List<String> names = new ArrayList<>();
        // Expected names: separators such as / and : become underscores (a_b_c.txt), a blank name
        // falls back to ixmeren.txt, an existing extension is kept, and 200 characters are cut to
        // 120 before .txt is added.
        String[] given = {"a/b:c", "  ", "rapor.csv", "x".repeat(200)};
        for (String name : given) {
            ShadowToast.reset();
            assertTrue(bridge.metinKaydet(name, "merhaba"));
            // The save finishes off the calling thread, so the test idles until the result toast
            // shows up.
            assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
            // Insert statements are read by position, one for each name saved so far.
            names.add(shadow.getInsertStatements().get(names.size()).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }
        assertEquals(List.of("a_b_c.txt", "ixmeren.txt", "rapor.csv", "x".repeat(120) + ".txt"), names);
        assertEquals("merhaba".repeat(4), written.toString("UTF-8"));
        assertEquals(activity.getString(R.string.download_done, "x".repeat(120) + ".txt"), ShadowToast.getTextOfLatestToast());
        // After the bytes are written, an update sets IS_PENDING back to 0, which makes the file
        // visible.
        assertEquals(Integer.valueOf(0), shadow.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));

        // A fifth stream that fails on every write checks the failure path: a download_failed
        // toast, and one delete that removes the half-made entry.
        shadow.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/5"), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
        ShadowToast.reset();
        bridge.metinKaydet("b.txt", "merhaba");
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(activity.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadow.getDeleteStatements().size());
    }

    @Test
    public void belowAndroid10TheUserPicksTheDocument() throws Exception {
        IxmerenKopru bridge = bridge(true);
        int sdk = Build.VERSION.SDK_INT;
        // SDK 28 is below Android 10, where MediaStore Downloads is not available, so the bridge
        // has to ask the user for a document. The real value is put back in finally so that later
        // tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            bridge.metinKaydet("not", "metin");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        // The suggested title gets .txt added, since the given name has no extension.
        assertEquals("not.txt", picker.getStringExtra(Intent.EXTRA_TITLE));
        Uri document = Uri.parse("content://belgeler/not.txt");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(document, written);
        // Sending RESULT_OK with a document URI completes the save: the text is written there, a
        // done toast appears and pendingUpdate is cleared.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        assertEquals("metin", written.toString("UTF-8"));
        assertEquals(activity.getString(R.string.download_done, "not.txt"), ShadowToast.getTextOfLatestToast());
        assertNull(activity.pendingUpdate);
    }

    @Test
    public void themeColourSetsTheRootAndTheBars() {
        IxmerenKopru bridge = bridge(true);
        // Parsing cases: #fff expands to white; #11223344 comes out opaque 0xFF112233; rgb(10, 20,
        // 300) clamps 300 to 255; red is a named colour; for nonsense the expected value is the
        // red left by the step before.
        String[] given = {"#fff", "#112233", "#11223344", "rgb(10, 20, 300)", "red", "nonsense"};
        int[] expected = {Color.WHITE, 0xFF112233, 0xFF112233, 0xFF0A14FF, Color.RED, Color.RED};
        boolean[] light = {true, false, false, false, false, false};
        for (int i = 0; i < given.length; i++) {
            bridge.temaRengi(given[i]);
            assertEquals(given[i], expected[i], rootColour());
            // Only white counts as a light page, and both pageLightTheme and the status bar icon
            // style follow that.
            assertEquals(given[i], light[i], activity.pageLightTheme);
            assertEquals(given[i], light[i], WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).isAppearanceLightStatusBars());
        }
    }
}
