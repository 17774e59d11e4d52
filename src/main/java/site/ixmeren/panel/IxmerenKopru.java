package site.ixmeren.panel;

import checks.ConstraintLayoutParams;

import kotlin.collections.CollectionsKt;

import androidx.core.graphics.ColorUtils;
import auth.IdentityStore;

import kotlin.Pair;

import kotlin.text.MatchResult;

import kotlin.ranges.RangesKt;

import kotlin.sequences.Sequence;

import kotlin.sequences.SequencesKt;

import kotlin.text.Regex;
import text.StringUtils;

import app.panel.web.DownloadsSaveTask;
import app.panel.web.PageValueCallback;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class IxmerenKopru {
    private final MainActivity etkinlik;

    public IxmerenKopru(MainActivity etkinlik) {
        ConstraintLayoutParams.checkParameter(etkinlik, "etkinlik");
        this.etkinlik = etkinlik;
    }

    @JavascriptInterface
    public final String surum() {
        return "1.0.0";
    }

    @JavascriptInterface
    public final void cikisYap() {
        if (!this.etkinlik.pageReady) {
            return;
        }
        etkinlik.runOnUiThread(() -> logout(this));
    }

    public static void logout(IxmerenKopru ixmerenKopru) {
        ConstraintLayoutParams.checkParameter(ixmerenKopru, "this$0");
        MainActivity ixmerenMainActivity = ixmerenKopru.etkinlik;

        IdentityStore kimlikDeposu = ixmerenMainActivity.identityStore;

        if (kimlikDeposu == null) {
            ConstraintLayoutParams.throwUninitialized("kimlikDeposu");
            throw null;
        }

        ((SharedPreferences) kimlikDeposu.preferences).edit().clear().commit();

        ixmerenMainActivity.credentials = null;
        ixmerenMainActivity.authAttempted = false;

        WebViewDatabase.getInstance(ixmerenMainActivity).clearHttpAuthUsernamePassword();

        WebView wv = ixmerenMainActivity.webView;
        if (wv == null) {
            ConstraintLayoutParams.throwUninitialized("webView");
            throw null;
        }
        wv.clearCache(true);

        wv = ixmerenMainActivity.webView;

        if (wv == null) {
            ConstraintLayoutParams.throwUninitialized("webView");
            throw null;
        }
        wv.clearHistory();

        WebStorage.getInstance().deleteAllData();

        CookieManager.getInstance().removeAllCookies(
                new PageValueCallback(ixmerenMainActivity, 1));
    }

    @JavascriptInterface
    public final boolean metinKaydet(String dosyaAdi, String icerik) {
        if (!etkinlik.pageReady) {
            return false;
        }
        if (icerik == null) {
            return false;
        }


        etkinlik.runOnUiThread(() -> saveText(this, dosyaAdi, icerik));

        return true;
    }

    public static void saveText(IxmerenKopru ixmerenKopru, String dosyaAdi, String icerik) {
        ConstraintLayoutParams.checkParameter(ixmerenKopru, "this$0");
        ConstraintLayoutParams.checkParameter(icerik, "$icerik");
        MainActivity mainActivity = ixmerenKopru.etkinlik;
        mainActivity.getClass();

        String ad = dosyaAdi;
        if (ad == null) {
            ad = "ixmeren.txt";
        }

        // Replace characters that are not allowed in file names
        Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|\\u0000-\\u001f]");
        ConstraintLayoutParams.checkValue(pattern, "compile(...)");
        String safe = pattern.matcher(ad).replaceAll("_");
        ConstraintLayoutParams.checkValue(safe, "replaceAll(...)");

        CharSequence trimmed = StringUtils.trim(safe);
        String subject = StringUtils.stripChar(trimmed.toString(), '.');

        if (subject.length() == 0) {
            subject = "ixmeren";
        }

        if (subject.length() > 120) {
            subject = StringUtils.take(subject, 120);
        }

        if (StringUtils.indexOf(subject, '.', 2) < 0) {
            subject = subject.concat(".txt");
        }


        // Older Android versions let the user pick the target document
        if (Build.VERSION.SDK_INT < 29) {
            mainActivity.pendingUpdate = new Pair<>(subject, icerik);
            try {
                mainActivity.saveLauncher.launch(subject);
                return;
            }
            catch (ActivityNotFoundException e) {
                mainActivity.pendingUpdate = null;

                String string = mainActivity.getString(R.string.ixmeren_hata_bilinmiyor);
                ConstraintLayoutParams.checkValue(string, "getString(...)");
                mainActivity.showToast(string);
                return;
            }
        }

        String fileName = subject;
        final ContentResolver contentResolver = mainActivity.getApplicationContext().getContentResolver();
        new Thread(new DownloadsSaveTask(contentResolver, mainActivity, fileName, icerik)).start();
    }

    public static void applyThemeColor(
            IxmerenKopru ixmerenKopru,
            String r) {
        ConstraintLayoutParams.checkParameter(ixmerenKopru, "this$0");
        ConstraintLayoutParams.checkParameter(r, "$r");
        MainActivity mainActivity = ixmerenKopru.etkinlik;
        mainActivity.getClass();

        String trimmed = StringUtils.trim(r).toString();
        String value = trimmed.toLowerCase(Locale.ROOT);
        ConstraintLayoutParams.checkValue(value, "toLowerCase(...)");

        Integer color = null;

        try {
            Integer hexColor;
            if (value.startsWith("#")) {
                String hex = value.substring(1);
                ConstraintLayoutParams.checkValue(hex, "substring(...)");
                int length = hex.length();

                if (length == 3) {
                    hexColor = Integer.valueOf(Color.rgb(
                            Integer.parseInt("" + hex.charAt(0) + hex.charAt(0), 16),
                            Integer.parseInt("" + hex.charAt(1) + hex.charAt(1), 16),
                            Integer.parseInt("" + hex.charAt(2) + hex.charAt(2), 16)));
                }

                else if (length == 6) {
                    String redHex = hex.substring(0, 2);
                    ConstraintLayoutParams.checkValue(redHex, "substring(...)");
                    int red = Integer.parseInt(redHex, 16);
                    String greenHex = hex.substring(2, 4);
                    ConstraintLayoutParams.checkValue(greenHex, "substring(...)");
                    int green = Integer.parseInt(greenHex, 16);
                    String blueHex = hex.substring(4, 6);
                    ConstraintLayoutParams.checkValue(blueHex, "substring(...)");
                    hexColor = Integer.valueOf(Color.rgb(red, green,
                            Integer.parseInt(blueHex, 16)));
                }

                else if (length == 8) {
                    // Only the first six digits (RGB) are used, the alpha part is ignored
                    String redHex = hex.substring(0, 2);
                    ConstraintLayoutParams.checkValue(redHex, "substring(...)");
                    int red = Integer.parseInt(redHex, 16);
                    String greenHex = hex.substring(2, 4);
                    ConstraintLayoutParams.checkValue(greenHex, "substring(...)");
                    int green = Integer.parseInt(greenHex, 16);
                    String blueHex = hex.substring(4, 6);
                    ConstraintLayoutParams.checkValue(blueHex, "substring(...)");
                    hexColor = Integer.valueOf(Color.rgb(red, green,
                            Integer.parseInt(blueHex, 16)));
                } else {
                    hexColor = null;
                }
                color = hexColor;
            }

            else if (value.startsWith("rgb")) {
                Sequence<MatchResult> matches = new Regex("[0-9.]+").findAll(value, 0);
                Iterator it = SequencesKt.map(matches, match -> Float.parseFloat(match.getValue())).iterator();
                List values;

                if (!it.hasNext()) {
                    values = CollectionsKt.emptyList();
                } else {
                    Object first = it.next();
                    if (!it.hasNext()) {
                        values = CollectionsKt.listOf(first);
                    } else {
                        ArrayList list = new ArrayList();
                        list.add(first);
                        while (it.hasNext()) {
                            list.add(it.next());
                        }
                        values = list;
                    }
                }

                if (values.size() >= 3) {
                    color = Integer.valueOf(Color.rgb(
                            RangesKt.coerceAtMost((int) ((Number) values.get(0)).floatValue(), 255),
                            RangesKt.coerceAtMost((int) ((Number) values.get(1)).floatValue(), 255),
                            RangesKt.coerceAtMost((int) ((Number) values.get(2)).floatValue(), 255)));
                }
            } else {
                color = Integer.valueOf(Color.parseColor(value));
            }
        } catch (Exception e) {
            color = null;
        }

        if (color != null) {
            int colorValue = color;
            double luminance = ColorUtils.calculateLuminance(colorValue);
            mainActivity.pageLightTheme = luminance > 0.5d;

            View kokView = mainActivity.rootLayout;
            if (kokView == null) {
                ConstraintLayoutParams.throwUninitialized("kok");
                throw null;
            }
            kokView.setBackgroundColor(colorValue | (-16777216));

            View hataGorunumu = mainActivity.errorView;
            if (hataGorunumu == null) {
                ConstraintLayoutParams.throwUninitialized("hataGorunumu");
                throw null;
            }
            if (hataGorunumu.getVisibility() != 0) {
                mainActivity.applyStatusBarStyle(luminance > 0.5d);
            }
        }
    }

    @JavascriptInterface
    public final void temaRengi(String renk) {
        if (!etkinlik.pageReady) {
            return;
        }
        if (renk == null) {
            return;
        }

        String trimmed = StringUtils.trim(renk).toString();
        if (trimmed == null) {
            return;
        }

        String r = StringUtils.take(trimmed, 64);

        etkinlik.runOnUiThread(() -> applyThemeColor(this, r));
    }
}
