/*
 * Handles page navigation for the panel WebView and reports each event back to MainActivity
 * through its shared fields. pageReady follows whether the current URL is a panel URL.
 * pendingFlag, set by main-frame errors, stops script injection. authAttempted lets stored
 * credentials answer one auth challenge before a login dialog is shown. HTTP auth is answered only
 * for the panel host, first from known credentials and otherwise through a dialog whose listeners
 * all receive the same S0.h instance, the handler and the activity. Main-frame link loads keep
 * HTTPS panel pages inside, reload plain HTTP panel links as HTTPS, and hand a fixed set of
 * schemes to other apps.
 */
package app.panel.web;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Locale;

import kotlin.text.StringsKt;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import auth.IdentityStore;
import site.ixmeren.panel.MainActivity;
import site.ixmeren.panel.R;

public final class NavigationWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public NavigationWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * pageReady is also refreshed on history updates, so in-page navigation keeps it matched to
     * the current URL.
     */
    @Override // android.webkit.WebViewClient
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        MainActivity mainActivity = this.activity;
        int i = MainActivity.baseValue;
        mainActivity.pageReady = MainActivity.isPanelUrl(url);
    }

    @Override // android.webkit.WebViewClient
    public void onPageCommitVisible(WebView view, String url) {
        // While pendingFlag is set by a main-frame error, scripts are not injected. Unlike
        // onPageFinished, this does not check pageReady.
        if (this.activity.pendingFlag) {
            return;
        }
        this.activity.errorShown = true;
        MainActivity.injectScripts(this.activity);
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView view, String url) {
        MainActivity mainActivity = this.activity;
        int i = MainActivity.baseValue;
        mainActivity.pageReady = MainActivity.isPanelUrl(url);
        this.activity.errorShown = true;
        // Scripts are injected at finish only for panel URLs with no error pending.
        if (this.activity.pendingFlag || !this.activity.pageReady) {
            return;
        }
        // Once a panel page finishes, authAttempted is reset so stored credentials may be tried
        // again at the next challenge.
        this.activity.authAttempted = false;
        MainActivity.injectScripts(this.activity);
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView view, String url, Bitmap bitmap) {
        MainActivity mainActivity = this.activity;
        int i = MainActivity.baseValue;
        mainActivity.pageReady = MainActivity.isPanelUrl(url);
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only failures of the main document show the error screen, while failed subresources are
        // ignored.
        if (request.isForMainFrame()) {
            this.activity.pendingFlag = true;
            this.activity.showError(R.string.error_title, R.string.error_desc, R.string.btn_retry);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        int i = MainActivity.baseValue;
        // Challenges from any other host are cancelled, so credentials are only sent to the panel
        // host.
        if (!StringsKt.equals(host, MainActivity.PANEL_HOST, true)) {
            handler.cancel();
            return;
        }
        this.activity.errorShown = true;
        Dialog dialog = this.activity.dialog;
        // A dialog already on screen means a prompt is in progress, so the duplicate challenge is
        // cancelled rather than stacking a second dialog.
        if (dialog != null && dialog.isShowing()) {
            handler.cancel();
            return;
        }
        // Credentials held in memory come first, and identityStore is consulted only when none are
        // held.
        Credentials credentials = this.activity.credentials;
        if (credentials == null) {
            IdentityStore identityStore = this.activity.identityStore;
            credentials = identityStore.loadCredentials();
        }
        boolean wasAttempted = this.activity.authAttempted;
        // The first challenge with known credentials is answered without a dialog. authAttempted
        // marks it, so a repeat challenge on the same load means they were rejected. Example: a
        // stored pair is refused, the server asks again, wasAttempted is true, and the pair is
        // cleared before the dialog opens.
        if (!wasAttempted && credentials != null) {
            this.activity.authAttempted = true;
            handler.proceed(credentials.username, credentials.password);
            return;
        }
        if (wasAttempted) {
            // the stored credentials were rejected, forget them
            IdentityStore identityStore2 = this.activity.identityStore;
            identityStore2.clearCredentials();
            this.activity.credentials = null;
        }
        // Reset so that the challenge after this dialog again counts as a first attempt.
        this.activity.authAttempted = false;
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.fragment_auth_dialog, (ViewGroup) null);
        TextInputLayout lytKullanici = (TextInputLayout) inflate.findViewById(R.id.lyt_kullanici);
        TextInputLayout lytSifre = (TextInputLayout) inflate.findViewById(R.id.lyt_sifre);
        TextInputEditText edtKullanici = (TextInputEditText) inflate.findViewById(R.id.edt_kullanici);
        TextInputEditText edtSifre = (TextInputEditText) inflate.findViewById(R.id.edt_sifre);
        MaterialCheckBox chkBeniHatirla = (MaterialCheckBox) inflate.findViewById(R.id.chk_beni_hatirla);
        View findViewById = inflate.findViewById(R.id.lyt_beni_hatirla);
        // The lyt_beni_hatirla row is VISIBLE (0) only after a rejected attempt and GONE (8)
        // otherwise.
        findViewById.setVisibility(wasAttempted ? 0 : 8);
        IdentityStore identityStore3 = this.activity.identityStore;
        // The username field is prefilled from the "son_kullanici" preference, and left empty when
        // that preference is absent.
        String string = ((SharedPreferences) identityStore3.preferences).getString("son_kullanici", null);
        edtKullanici.setText(string == null ? "" : string);
        S0.h sharedRef = new S0.h();
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this.activity);
        builder.setTitle(R.string.auth_title);
        builder.setView(inflate);
        // Not cancelable, so the back button and outside touches don't close it; it closes only
        // through its buttons and listeners.
        builder.setCancelable(false);
        // The positive button connects: LoginDialogShowListener gives it the submit listener.
        builder.setPositiveButton(R.string.btn_connect, null);
        HttpAuthCancelListener cancelListener = new HttpAuthCancelListener(sharedRef, handler, this.activity);
        builder.setNegativeButton(R.string.auth_cancel, cancelListener);
        AlertDialog create = builder.create();
        // The password field's editor action and the show listener are built from the same views,
        // dialog, handler and shared S0.h instance.
        edtSifre.setOnEditorActionListener(new LoginEditorActionListener(sharedRef, handler, chkBeniHatirla, edtKullanici, edtSifre, lytKullanici, lytSifre, create, this.activity));
        create.setOnShowListener(new LoginDialogShowListener(sharedRef, handler, chkBeniHatirla, edtKullanici, edtSifre, lytKullanici, lytSifre, create, this.activity));
        create.setOnDismissListener(new AuthDialogDismissListener(sharedRef, handler, this.activity));
        Window window = create.getWindow();
        if (window != null) {
            window.setSoftInputMode(4);
        }
        // Keeping the dialog on the activity lets the isShowing check above detect it on a later
        // challenge.
        this.activity.dialog = create;
        create.show();
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (request.isForMainFrame()) {
            int statusCode = errorResponse.getStatusCode();
            // Only 502, 503 and 504 trigger the error screen, so a 404 or 500 still shows the
            // server's own page.
            if (502 <= statusCode && statusCode < 505) {
                this.activity.pendingFlag = true;
                this.activity.showError(R.string.error_title, R.string.error_desc, R.string.btn_retry);
            }
        }
    }

    @Override // android.webkit.WebViewClient
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The crashed WebView is detached and destroyed and the activity is recreated. Returning
        // true tells the system the app handled the lost renderer, so the app process is not
        // killed.
        this.activity.webDestroyed = true;
        ViewParent parent = view.getParent();
        ViewGroup viewGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        view.destroy();
        this.activity.recreate();
        return true;
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Loads in subframes return false and proceed normally inside the WebView.
        if (request.isForMainFrame()) {
            Uri url = request.getUrl();
            int i = MainActivity.baseValue;
            String scheme = url.getScheme();
            // The scheme is lowercased so that "HTTPS" compares the same as "https". The host
            // comparison ignores case.
            if (scheme != null) {
                scheme = scheme.toLowerCase(Locale.ROOT);
            }
            boolean hostMatches = StringsKt.equals(url.getHost(), MainActivity.PANEL_HOST, true);
            // HTTPS on the panel host stays inside the WebView.
            if (S0.e_2.a(scheme, "https") && hostMatches) {
                return false;
            }
            // Plain HTTP to the panel is reloaded as HTTPS. Returning true cancels the original
            // load.
            if (S0.e_2.a(scheme, "http") && hostMatches) {
                WebView webView = this.activity.webView;
                webView.loadUrl(url.buildUpon().scheme("https").build().toString());
                return true;
            }
            if (scheme != null) {
                // only these schemes are handed to other apps
                switch (scheme) {
                    case "mailto":
                        break;
                    case "market":
                        break;
                    case "geo":
                        break;
                    case "sms":
                        break;
                    case "tel":
                        break;
                    case "http":
                        break;
                    case "https":
                        break;
                    case "whatsapp":
                        break;
                    default:
                        return true;
                }
                this.activity.openExternalLink(url);
            }
            // A null scheme also ends here and loads nothing.
            return true;
        }
        return false;
    }
}
