/*
 * Gives every activity test a fresh setup. Before each test, the in-memory AndroidKeyStore
 * provider is registered and the update server is pointed at a new temporary folder. Then start
 * builds MainActivity through its whole lifecycle. Subclasses reach the app's WebView client
 * through Robolectric's shadow, fake requests with request, record login answers with Auth, and
 * wait on main-looper work with idleUntil.
 */
package site.ixmeren.panel;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.panel.web.NavigationWebViewClient;
import keystore.AndroidKeyStoreProvider;
import updateserver.UpdateServer;

/** Starts MainActivity in Robolectric with the stand-ins, and plays the WebView's part towards it. */
@RunWith(RobolectricTestRunner.class)
public abstract class PanelTest {
    static final String PANEL = "https://panel.example/";

    @Rule
    public final TemporaryFolder updateServer = new TemporaryFolder();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void installStandIns() {
        // The key store provider is added only once per JVM, and later UpdateServer.install calls
        // only swap the served folder, so repeating both before every test does nothing more than
        // that.
        AndroidKeyStoreProvider.install();
        UpdateServer.install(updateServer.getRoot());
    }

    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    NavigationWebViewClient client() {
        // The cast holds only while the activity installs a NavigationWebViewClient, and start
        // must have run first or activity is still null.
        return (NavigationWebViewClient) shadowOf(activity.webView).getWebViewClient();
    }

    /** Runs the main looper until done holds, for work that other threads post to it. */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // This runs at most 100 rounds of a 20 ms sleep followed by an idle, so it gives up after
        // about two seconds and then returns false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    static WebResourceRequest request(String url, boolean mainFrame) {
        // The answers are fixed: not a redirect, with a user gesture, GET, and no headers; only
        // the URL and mainFrame vary.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** What the WebView hands the app for a login challenge, recording the answer. */
    static final class Auth extends HttpAuthHandler {
        String user;
        String password;
        int proceeded;
        boolean cancelled;

        @Override
        public void proceed(String user, String password) {
            this.user = user;
            this.password = password;
            proceeded++;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
