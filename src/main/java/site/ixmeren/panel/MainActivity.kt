/*
 * Hosts the panel site in one WebView. onCreate sets up the window, the WebView's settings,
 * clients, JavaScript bridge and back handler, then loads or restores the page and throttles a
 * background update check. injectScripts does nothing until pageReady is set; its replies go to
 * IxmerenKopru and PageValueCallback. applySafeAreaInsets and the status-bar methods read
 * hasTopInsets, hasBottomInsets, safeBottom, insetsConfig and pageLightTheme. submitLogin answers
 * an HTTP auth challenge and can save the login encrypted, and the lifecycle overrides forward to
 * the WebView until webDestroyed is set.
 */
package site.ixmeren.panel

import app.panel.web.BackNavigationCallback
import app.panel.web.Credentials
import app.panel.web.MainActivityCallbacks
import app.panel.web.NavigationWebViewClient
import app.panel.web.FileChooserChromeClient
import app.panel.web.PageValueCallback
import app.panel.web.PanelDownloadListener
import app.panel.web.RetryClickListener
import app.panel.web.UpdateTask
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts.CreateDocument
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.graphics.Insets
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import auth.IdentityStore
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import javax.crypto.Cipher
import kotlin.math.max

class MainActivity : AppCompatActivity() {
    companion object {
        private const val PANEL_URL = "https://panel.example/"
        const val PANEL_HOST = "panel.example"

        @JvmField
        val baseValue = 0

        /** Whether url is an https address on the panel's host. */
        @JvmStatic
        fun isPanelUrl(url: String?): Boolean {
            // A null url returns false before parsing; the host must equal PANEL_HOST ignoring
            // case, so an http address or a subdomain is rejected.
            val uri = Uri.parse(url ?: return false)
            return uri.scheme.equals("https", true) && uri.host.equals(PANEL_HOST, true)
        }

        @JvmStatic
        fun injectScripts(activity: MainActivity) {
            // The theme script guards itself with window.__awTema, so injecting it again into the
            // same page only re-runs the existing reporter and adds no more observers. It sends
            // the first theme-color meta whose media query matches or is absent, and only when
            // that differs from the last value sent.
            if (!activity.pageReady) return
            // Reports the page's theme-color to the bridge whenever it changes
            activity.webView.evaluateJavascript(
                """(function(){
  if (window.__awTema) { window.__awTema(); return; }
  var A = window.IxmerenAndroid; if (!A) return;
  var son = null;
  function bildir(){
    try {
      var m = document.querySelectorAll('meta[name="theme-color"]'), c = '';
      for (var i = 0; i < m.length; i++) {
        var md = m[i].getAttribute('media');
        if (!md || window.matchMedia(md).matches) { c = m[i].getAttribute('content') || ''; break; }
      }
      if (c && c !== son) { son = c; A.temaRengi(c); }
    } catch (e) {}
  }
  window.__awTema = bildir;
  try {
    var g = new MutationObserver(bildir);
    if (document.head) g.observe(document.head, {subtree: true, childList: true, attributes: true, attributeFilter: ['content', 'media']});
    g.observe(document.documentElement, {attributes: true, attributeFilter: ['data-theme', 'class', 'style']});
  } catch (e) {}
  try { window.matchMedia('(prefers-color-scheme: dark)').addEventListener('change', bildir); } catch (e) {}
  bildir();
})();""",
                null
            )
            // Measures the CSS safe-area insets the page sees, as "top,bottom"
            if ((activity.hasTopInsets == null || activity.hasBottomInsets == null) && activity.safeBottom <= 0) {
                // The probe reads the computed env() paddings of a hidden fixed div, e.g. "24,0"
                // for a 24px top inset and none at the bottom, or an empty string if anything
                // throws. It is skipped once both inset flags are known or safeBottom is positive.
                activity.webView.evaluateJavascript(
                    """(function(){
  try {
    var d = document.createElement('div');
    d.style.cssText = 'position:fixed;top:0;left:0;width:0;height:0;visibility:hidden;pointer-events:none;' +
      'padding-top:env(safe-area-inset-top,0px);padding-bottom:env(safe-area-inset-bottom,0px)';
    document.documentElement.appendChild(d);
    var s = getComputedStyle(d), r = (parseFloat(s.paddingTop) || 0) + ',' + (parseFloat(s.paddingBottom) || 0);
    d.remove();
    return r;
  } catch (e) { return ''; }
})();""",
                    PageValueCallback(activity, 0) as ValueCallback<String>
                )
            }
        }

        @JvmStatic
        fun submitLogin(
            handled: S0.h,
            handler: HttpAuthHandler,
            rememberBox: MaterialCheckBox,
            userField: TextInputEditText,
            passwordField: TextInputEditText,
            userLayout: TextInputLayout,
            passwordLayout: TextInputLayout,
            authDialog: AlertDialog,
            activity: MainActivity
        ) {
            // The user name is trimmed but the password is kept as typed; each empty field gets
            // its own error, and either one empty stops before anything is stored or sent.
            val user = userField.text?.toString()?.trim() ?: ""
            val password = passwordField.text?.toString() ?: ""
            userLayout.error = if (user.isEmpty()) activity.getString(2131689499) else null
            passwordLayout.error = if (password.isEmpty()) activity.getString(2131689499) else null
            if (user.isEmpty() || password.isEmpty()) return
            activity.credentials = Credentials(user, password)
            if (rememberBox.isChecked) {
                val store = activity.identityStore
                try {
                    // The IV is stored in front of the AES-GCM ciphertext
                    val cipher = Cipher.getInstance("AES/GCM/NoPadding")
                    cipher.init(Cipher.ENCRYPT_MODE, IdentityStore.secretKey())
                    val iv = cipher.iv
                    val bytes = (user + "\u0000" + password).toByteArray(Charsets.UTF_8)
                    val sifreli = cipher.doFinal(bytes)
                    // The combined bytes are Base64-encoded without line breaks under v1, beside
                    // the user name under son_kullanici, and commit() writes them synchronously
                    // before the challenge proceeds.
                    val birlesik = ByteArray(iv.size + sifreli.size)
                    System.arraycopy(iv, 0, birlesik, 0, iv.size)
                    System.arraycopy(sifreli, 0, birlesik, iv.size, sifreli.size)
                    (store.preferences as SharedPreferences).edit().putString("v1", Base64.encodeToString(birlesik, Base64.NO_WRAP))
                        .putString("son_kullanici", user).commit()
                } catch (e: Exception) {
                    // Any failure from the key, the cipher or encoding lands here. store.clearCredentials() then
                    // runs in place of the write.
                    store.clearCredentials()
                }
            } else {
                // Without remember, any saved login is cleared, but the user name is still kept
                // under son_kullanici, written asynchronously with apply().
                activity.identityStore.clearCredentials()
                (activity.identityStore.preferences as SharedPreferences).edit().putString("son_kullanici", user).apply()
            }
            // authAttempted is set and the dialog dismissed before handler.proceed sends the
            // credentials to the pending auth request.
            activity.authAttempted = true
            handled.f = true
            authDialog.dismiss()
            handler.proceed(user, password)
        }
    }
    lateinit var rootLayout: FrameLayout
    lateinit var webView: WebView
    lateinit var errorView: View
    lateinit var errorTitle: TextView
    lateinit var errorBody: TextView
    lateinit var retryButton: MaterialButton
    lateinit var identityStore: IdentityStore

    /**
     * Volatile, so a write made on one thread is seen by injectScripts on another.
     */
    @Volatile
    @JvmField
    var pageReady = false
    /**
     * Set by showError and by UpdateTask for any mode other than 0 or 1.
     */
    @JvmField
    var errorShown = false
    /**
     * Set once onDestroy has destroyed the WebView; onPause, onResume and onSaveInstanceState
     * check it before touching the WebView.
     */
    @JvmField
    var webDestroyed = false
    @JvmField
    var pendingFlag = false

    @JvmField
    var credentials: Credentials? = null
    @JvmField
    var authAttempted = false

    @JvmField
    var dialog: AlertDialog? = null

    @JvmField
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * null until known; applySafeAreaInsets adds native margins only for a side whose flag is
     * false, and injectScripts keeps probing while either is null.
     */
    @JvmField
    var hasTopInsets: Boolean? = null
    @JvmField
    var hasBottomInsets: Boolean? = null
    @JvmField
    var pageLightTheme: Boolean? = null
    /**
     * applySafeAreaInsets uses this as a floor for the bottom margin; a positive value also stops
     * the safe-area probe.
     */
    @JvmField
    var safeBottom = 0
    @JvmField
    var pendingUpdate: Pair<String, String>? = null
    @JvmField
    val uiHandler = Handler(Looper.getMainLooper())
    @JvmField
    var insetsConfig: Insets = Insets.NONE
    /**
     * Both launchers are registered as fields during construction, because
     * registerForActivityResult must run before the activity is started; their results go to
     * MainActivityCallbacks modes 1 and 2.
     */
    @JvmField
    val filePicker = registerForActivityResult(StartActivityForResult(), MainActivityCallbacks(this, 1) as ActivityResultCallback<ActivityResult>)
    @JvmField
    val saveLauncher = registerForActivityResult(CreateDocument("text/plain"), MainActivityCallbacks(this, 2) as ActivityResultCallback<Uri?>)

    override fun onCreate(savedInstanceState: Bundle?) {
        val surum = Build.VERSION.SDK_INT
        // The splash screen is installed before super.onCreate. Its keep-on-screen condition is
        // registered only after super.onCreate.
        val decor = installSplashScreen()
        super.onCreate(savedInstanceState)
        decor.setKeepOnScreenCondition(MainActivityCallbacks(this, 3))
        // After 4000 ms UpdateTask mode 2 takes its else branch and sets errorShown; onDestroy
        // removes the post if it has not yet run.
        val denetim = UpdateTask(this, 2)
        uiHandler.postDelayed(denetim, 4000)

        // Edge-to-edge drawing, system bar styles chosen from the current resources
        enableEdgeToEdge()
        // From Android 10 the system would otherwise draw a contrast scrim behind the transparent
        // bars.
        if (surum >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
        setContentView(R.layout.activity_main)

        rootLayout = findViewById(R.id.root_layout)
        webView = findViewById(R.id.panel_web)
        errorView = findViewById(R.id.error_layout)
        errorTitle = findViewById(R.id.error_title)
        errorBody = findViewById(R.id.error_body)
        retryButton = findViewById(R.id.retry_button)
        identityStore = IdentityStore(this)

        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, MainActivityCallbacks(this, 0))
        WebView.setWebContentsDebuggingEnabled(false)
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.panel_bg))
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            allowFileAccess = false
            allowContentAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
            setSupportMultipleWindows(false)
            javaScriptCanOpenWindowsAutomatically = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            setGeolocationEnabled(false)
            userAgentString = "$userAgentString IxmerenAndroid/1.0.0"
        }
        if (WebViewFeature.isFeatureSupported("SAFE_BROWSING_ENABLE")) {
            val ayarlar = webView.settings
            WebSettingsCompat.setSafeBrowsingEnabled(ayarlar, true)
        }
        if (WebViewFeature.isFeatureSupported("ALGORITHMIC_DARKENING")) {
            val ayarlar = webView.settings
            WebSettingsCompat.setAlgorithmicDarkeningAllowed(ayarlar, true)
        }

        val cookies = CookieManager.getInstance()
        cookies.setAcceptCookie(true)
        cookies.setAcceptThirdPartyCookies(webView, false)

        // The name "IxmerenAndroid" must match window.IxmerenAndroid in the injected theme script,
        // or theme reports stop.
        webView.addJavascriptInterface(IxmerenKopru(this), "IxmerenAndroid")
        webView.webViewClient = NavigationWebViewClient(this)
        webView.webChromeClient = FileChooserChromeClient(this)
        webView.setDownloadListener(PanelDownloadListener(this))
        onBackPressedDispatcher.addCallback(
            this,
            BackNavigationCallback(this)
        )
        applyStatusBarStyle(isLightMode())
        retryButton.setOnClickListener(RetryClickListener(this))

        // restoreState returns null when the bundle holds no usable WebView state, so a fresh
        // launch and a failed restore both load PANEL_URL.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(PANEL_URL)
        }

        // Update check runs at most once every six hours
        val tercihler = getSharedPreferences("guncelleme", MODE_PRIVATE)
        val simdi = System.currentTimeMillis()
        val oncekiDenetim = tercihler.getLong("son_denetim", 0L)
        // A gap of at least 21,600,000 ms (six hours) passes: a last check at 0 and now at
        // 21,600,000 give 0 < 1. A stored time later than now, as after the clock is set back,
        // also starts a check. The time is saved before the thread starts, so a failed fetch still
        // waits the full interval.
        if (oncekiDenetim < simdi - 21_599_999L || oncekiDenetim > simdi) {
            tercihler.edit().putLong("son_denetim", simdi).apply()
            // A daemon thread does not keep the process alive; UpdateTask posts any prompt back to
            // the UI thread itself.
            Thread(UpdateTask(this, 0)).apply { isDaemon = true }.start()
        }
    }

    override fun onDestroy() {
        // Pending posts such as the delayed UpdateTask are dropped first, so none run against a
        // destroyed activity.
        uiHandler.removeCallbacksAndMessages(null)
        // The listener is cleared before dismissing, so no dismissal handling runs during
        // teardown.
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        dialog = null
        // Answering with null releases the pending file chooser request instead of leaving it
        // open.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
        // The WebView is detached from its parent before destroy(), and webDestroyed keeps a
        // repeated onDestroy from touching it again.
        if (!webDestroyed) {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
            webDestroyed = true
        }
        super.onDestroy()
    }

    override fun onPause() {
        if (!webDestroyed) webView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (!webDestroyed) webView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (!webDestroyed) webView.saveState(outState)
    }
    /**
     * true gives dark icons for light bars; the status and navigation bars always follow the same
     * value.
     */
    fun applyStatusBarStyle(lightBars: Boolean) {
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = lightBars
            isAppearanceLightNavigationBars = lightBars
        }
    }

    // Native margins are applied only where the page reports that it does not handle the safe area itself
    fun applySafeAreaInsets() {
        // Example: hasTopInsets false, insetsConfig top 63, left and right 0, hasBottomInsets true
        // and safeBottom 0 give margins 0, 63, 0, 0; with safeBottom 50 the bottom becomes 50.
        // Left and right follow the top flag.
        val yerelUst = hasTopInsets == false
        val yerelAlt = hasBottomInsets == false
        val tepeDurumCubugu = if (yerelUst) insetsConfig.top else 0
        val solCioz         = if (yerelUst) insetsConfig.left else 0
        val sagCioz        = if (yerelUst) insetsConfig.right else 0

        val altGestureNav = max(if (yerelAlt) insetsConfig.bottom else 0, safeBottom)

        val lp = webView.layoutParams as FrameLayout.LayoutParams
        // Returning when nothing changed avoids reassigning layoutParams, which would request a
        // new layout.
        if (lp.topMargin == tepeDurumCubugu && lp.bottomMargin == altGestureNav && lp.leftMargin == solCioz && lp.rightMargin == sagCioz) {
            return
        }
        lp.setMargins(solCioz, tepeDurumCubugu, sagCioz, altGestureNav)
        webView.layoutParams = lp
    }

    fun openExternalLink(uri: Uri) {
        try {
            // CATEGORY_BROWSABLE limits the intent to apps that accept browsable links; with no
            // such app a toast is shown instead of a crash.
            startActivity(Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE))
        } catch (e: ActivityNotFoundException) {
            showToast(getString(R.string.error_message))
        }
    }

    fun showError(titleRes: Int, bodyRes: Int, buttonRes: Int) {
        errorShown = true
        errorTitle.setText(titleRes)
        errorBody.setText(bodyRes)
        retryButton.setText(buttonRes)
        retryButton.setIconResource(if (buttonRes == R.string.retry) R.drawable.ic_refresh_20dp else 0)
        errorView.visibility = View.VISIBLE
        // While the error view is shown, the bars follow the system night mode, not
        // pageLightTheme.
        applyStatusBarStyle(isLightMode())
    }

    fun hideError() {
        errorView.visibility = View.GONE
        // Back on the page, a reported pageLightTheme takes precedence and the system mode is only
        // the fallback.
        applyStatusBarStyle(pageLightTheme ?: isLightMode())
    }

    /**
     * Night mode UNDEFINED counts as light, so only an explicit night configuration returns false.
     */
    fun isLightMode(): Boolean =
        (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) !=
            android.content.res.Configuration.UI_MODE_NIGHT_YES

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
