/*
 * Exercises the app's downloads and file inputs from the WebView's side. download feeds a URL to
 * the WebView's download listener and returns the newest request the shadow DownloadManager holds.
 * headers flattens that request's headers into "Name: value" strings. The download tests check
 * which hosts get the cookie and the Authorization header, and which links are refused. The
 * chooser tests drive onShowFileChooser, feed results back with receiveResult, and check what the
 * page's callback receives.
 */
package site.ixmeren.panel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import app.panel.web.Credentials;

public class TransferTest extends PanelTest {

    static ShadowDownloadManager.ShadowRequest download(MainActivity activity, String url) {
        DownloadListener listener = shadowOf(activity.webView).getDownloadListener();
        // The user agent, a quoted attachment filename and a length of 10 are fixed; the tests
        // expect rapor.pdf from this disposition as both title and file name.
        listener.onDownloadStart(url, "TestAgent/1", "attachment; filename=\"rapor.pdf\"", "application/pdf", 10);
        ShadowDownloadManager manager = shadowOf(activity.getSystemService(DownloadManager.class));
        // This gives the newest request overall, not necessarily one from this call, so null
        // proves a refusal only while nothing was enqueued before.
        return manager.getRequestCount() == 0 ? null : shadowOf(manager.getRequest(manager.getRequestCount() - 1));
    }

    static List<String> headers(ShadowDownloadManager.ShadowRequest request) {
        List<String> list = new ArrayList<>();
        for (Pair<String, String> header : request.getRequestHeaders()) {
            list.add(header.first + ": " + header.second);
        }
        return list;
    }

    @Test
    public void panelDownloadsCarryTheLoginAndOthersDoNot() {
        start();
        activity.credentials = new Credentials("u", "p");
        CookieManager.getInstance().setCookie("https://panel.example/dosya", "oturum=1");
        ShadowDownloadManager.ShadowRequest request = download(activity, "https://panel.example/dosya");
        assertTrue(request.getDestination().toString().endsWith(Environment.DIRECTORY_DOWNLOADS + "/rapor.pdf"));
        assertEquals("rapor.pdf", request.getTitle());
        // The order is asserted too: user agent, then cookie, then Authorization.
        assertEquals(List.of("User-Agent: TestAgent/1", "Cookie: oturum=1", "Authorization: Basic dTpw"), headers(request));
        assertEquals(activity.getString(R.string.download_started, "rapor.pdf"), ShadowToast.getTextOfLatestToast());

        // The other host is still enqueued but gets only the user agent, although credentials and
        // a panel cookie exist.
        assertEquals(List.of("User-Agent: TestAgent/1"), headers(download(activity, "https://cdn.example/dosya")));
    }

    @Test
    public void plainAndOtherLinksAreNotDownloaded() {
        start();
        // Plain http is not enqueued; instead an activity is started with the same URL as its
        // data.
        assertNull(download(activity, "http://panel.example/dosya"));
        assertEquals("http://panel.example/dosya", shadowOf(activity).getNextStartedActivity().getDataString());
        // Other schemes are not enqueued either and bring the error_url_guvensiz toast.
        assertNull(download(activity, "ftp://panel.example/dosya"));
        assertEquals(activity.getString(R.string.error_url_guvensiz), ShadowToast.getTextOfLatestToast());
    }

    private static WebChromeClient.FileChooserParams params(int mode, String... accept) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return accept; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    private static final class Answers implements ValueCallback<Uri[]> {
        final List<Uri[]> values = new ArrayList<>();

        @Override
        public void onReceiveValue(Uri[] value) {
            values.add(value);
        }
    }

    @Test
    public void fileInputsOpenThePickerAndGetItsAnswer() {
        start();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        Answers first = new Answers();
        assertTrue(chrome.onShowFileChooser(activity.webView, first, params(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, ".PDF, image/*,", ".qqq")));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // With several types, the picker's own type is the wildcard and the list goes into
        // EXTRA_MIME_TYPES; with one type, as below, that type is set directly.
        assertEquals("*/*", picker.getType());
        assertArrayEquals(new String[] {"application/pdf", "image/*"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Intent several = new Intent();
        several.setClipData(ClipData.newRawUri("", Uri.parse("content://a/1")));
        several.getClipData().addItem(new ClipData.Item(Uri.parse("content://a/2")));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[] {Uri.parse("content://a/1"), Uri.parse("content://a/2")}, first.values.get(0));

        Answers one = new Answers();
        chrome.onShowFileChooser(activity.webView, one, params(WebChromeClient.FileChooserParams.MODE_OPEN, "image/png"));
        Intent single = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/png", single.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getType());
        Answers replacing = new Answers();
        // Opening a second chooser while one is pending answers the pending callback once with
        // null, and only the new callback gets the next result.
        chrome.onShowFileChooser(activity.webView, replacing, params(WebChromeClient.FileChooserParams.MODE_OPEN));
        assertEquals(1, one.values.size());
        assertNull(one.values.get(0));
        Intent latest = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(latest, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://a/3")));
        assertArrayEquals(new Uri[] {Uri.parse("content://a/3")}, replacing.values.get(0));

        Answers cancelled = new Answers();
        chrome.onShowFileChooser(activity.webView, cancelled, params(WebChromeClient.FileChooserParams.MODE_OPEN));
        // A cancelled picker with no result intent still answers once, with null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, cancelled.values.size());
        assertNull(cancelled.values.get(0));
    }

    @Test
    public void withoutAPickerAppTheUserIsTold() {
        start();
        // With this flag, Robolectric refuses to start activities that nothing resolves, so
        // launching the picker fails.
        shadowOf(activity.getApplication()).checkActivities(true);
        Answers answers = new Answers();
        // The chooser returns false, shows file_not_found, and keeps no callback waiting for a
        // later result.
        assertFalse(shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, answers, params(WebChromeClient.FileChooserParams.MODE_OPEN)));
        assertEquals(activity.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(activity.filePathCallback);
    }
}
