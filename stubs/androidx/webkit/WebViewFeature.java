// Stand-in for androidx.webkit, which no registry here serves: the feature check the app calls, answered from the framework.
package androidx.webkit;

import android.os.Build;

public final class WebViewFeature {
    public static final String SAFE_BROWSING_ENABLE = "SAFE_BROWSING_ENABLE";
    public static final String ALGORITHMIC_DARKENING = "ALGORITHMIC_DARKENING";

    private WebViewFeature() {
    }

    /**
     * Decided by SDK level alone, whereas androidx.webkit asks the installed WebView.
     */
    public static boolean isFeatureSupported(String feature) {
        switch (feature) {
            case SAFE_BROWSING_ENABLE:
                return Build.VERSION.SDK_INT >= 26;
            case ALGORITHMIC_DARKENING:
                return Build.VERSION.SDK_INT >= 33;
            default:
                return false;
        }
    }
}
