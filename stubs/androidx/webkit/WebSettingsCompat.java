// Stand-in for androidx.webkit, which no registry here serves: the two settings the app calls, handed to the framework.
package androidx.webkit;

import android.webkit.WebSettings;

/**
 * Skips androidx.webkit's unsupported-feature check and its exception.
 */
public final class WebSettingsCompat {
    private WebSettingsCompat() {
    }

    public static void setSafeBrowsingEnabled(WebSettings settings, boolean enabled) {
        settings.setSafeBrowsingEnabled(enabled);
    }

    public static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allow) {
        settings.setAlgorithmicDarkeningAllowed(allow);
    }
}
