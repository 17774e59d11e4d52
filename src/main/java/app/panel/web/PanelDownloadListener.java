/*
 * Starts file downloads requested by the WebView. The scheme picks the route: https goes to
 * DownloadManager on API 29 and later, while http, or https on older releases, goes to
 * openExternalLink. Every other scheme only shows an error toast. A queued request saves to the
 * public Downloads folder under a guessed name, and a toast reports whether queuing worked.
 */
package app.panel.web;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import kotlin.text.StringsKt;

import site.ixmeren.panel.MainActivity;
import site.ixmeren.panel.R;

/**
 * Listener for WebView downloads. On API 29+ HTTPS downloads go through DownloadManager;
 * cookies, user agent and, for the app's host, saved credentials are sent as request headers.
 * Plain HTTP links and older devices open the link externally.
 */
public final class PanelDownloadListener implements DownloadListener {

    public final MainActivity activity;

    public PanelDownloadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        int i = MainActivity.baseValue;

        S0.e_2.b(url);

        Uri uri = Uri.parse(url);
        String protocol = uri.getScheme();

        String protocol2 = protocol != null ? protocol.toLowerCase(Locale.ROOT) : null;

        boolean isHttps = S0.e_2.a(protocol2, "https");

        MainActivity c = this.activity;

        if (!isHttps) {
            boolean isHttp = S0.e_2.a(protocol2, "http");

            if (isHttp) {
                c.openExternalLink(uri);
                return;
            }

            // Any other scheme, for example blob: or data:, is refused with a toast.
            String toast = c.getString(R.string.error_url_guvensiz);
            S0.e_2.d(toast, "getString(...)");
            c.showToast(toast);
            return;

        }

        if (Build.VERSION.SDK_INT < 29) {
            c.openExternalLink(uri);
            return;
        }

        // The name comes from Content-Disposition, the URL path and the MIME type. It serves as
        // both the notification title and the file name in Downloads.
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

        try {
            DownloadManager.Request request = new DownloadManager.Request(uri)
                    .setTitle(fileName)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            if (mimetype != null && !StringsKt.isBlank(mimetype)) {
                request.setMimeType(mimetype);

            }

            if (userAgent != null && !StringsKt.isBlank(userAgent)) {
                request.addRequestHeader("User-Agent", userAgent);

            }

            // Cookies the WebView holds for this URL are passed on, so a download behind a session
            // login is requested with that same session.
            String cookies = CookieManager.getInstance().getCookie(url);

            if (cookies != null) {
                request.addRequestHeader("Cookie", cookies);

            }

            // Credentials go only to the panel host, whatever the case of its letters. The
            // in-memory credentials come first, and identityStore.loadCredentials() is the fallback.
            boolean isDomain = StringsKt.equals(uri.getHost(), MainActivity.PANEL_HOST, true);

            Credentials credentials;

            if (isDomain) {
                credentials = c.credentials;

                if (credentials == null) {
                    auth.IdentityStore identityStore = c.identityStore;

                    // throw null raises a NullPointerException inside the try, and the catch below
                    // turns it into the download_failed toast.
                    if (identityStore == null) {
                        S0.e_2.g("kimlikDeposu");
                        throw null;
                    }

                    credentials = identityStore.loadCredentials();

                }

                if (credentials != null) {
                    // User "u" and password "p" give "u:p", which encodes to dTpw. NO_WRAP keeps a
                    // trailing newline out of the header.
                    byte[] bytes = (credentials.username + ":" + credentials.password).getBytes(StandardCharsets.UTF_8);
                    S0.e_2.d(bytes, "getBytes(...)");

                    String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);

                    request.addRequestHeader("Authorization", "Basic " + encoded);

                }
            }

            DownloadManager systemService = (DownloadManager) c.getSystemService(DownloadManager.class);

            // enqueue hands the request to the system, so the toast confirms queuing, not
            // completion.
            systemService.enqueue(request);

            String toast = c.getString(R.string.download_started, fileName);

            S0.e_2.d(toast, "getString(...)");
            c.showToast(toast);

        } catch (Exception e) {
            // Any exception while building or queuing the request ends in this single failure
            // toast.
            String toast = c.getString(R.string.download_failed);

            S0.e_2.d(toast, "getString(...)");
            c.showToast(toast);

        }
    }


}
