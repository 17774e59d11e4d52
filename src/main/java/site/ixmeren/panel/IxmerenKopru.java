package site.ixmeren.panel;

import checks.ConstraintLayoutParams;

import collections.EmptyList;

import common.ColorUtils;
import common.IdentityStore;

import data.TextFile;

import lists.ListUtils;

import ranges.MathUtils;

import runnables.RunnableAction;

import sequences.MatchIterator;
import sequences.MatchSequence;

import text.Regex;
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

import androidx.activity.n_2;
import androidx.emoji2.text.l_2;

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
        if (!this.etkinlik.bridgeEnabled) {
            return;
        }
        etkinlik.runOnUiThread(new RunnableAction(8, this));
    }

    public static void logout(IxmerenKopru ixmerenKopru) {
        ConstraintLayoutParams.checkParameter(ixmerenKopru, "this$0");
        MainActivity ixmerenMainActivity = ixmerenKopru.etkinlik;

        IdentityStore kimlikDeposu = ixmerenMainActivity.kimlikDeposu;

        if (kimlikDeposu == null) {
            ConstraintLayoutParams.throwUninitialized("kimlikDeposu");
            throw null;
        }

        ((SharedPreferences) kimlikDeposu.prefs).edit().clear().commit();

        ixmerenMainActivity.session = null;
        ixmerenMainActivity.loggedIn = false;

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
        if (!etkinlik.bridgeEnabled) {
            return false;
        }
        if (icerik == null) {
            return false;
        }


        etkinlik.runOnUiThread(new l_2(this, dosyaAdi, icerik, 1));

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
            mainActivity.pendingTextFile = new TextFile(subject, icerik);
            try {
                mainActivity.saveLauncher.launch(subject);
                return;
            }
            catch (ActivityNotFoundException e) {
                mainActivity.pendingTextFile = null;

                String string = mainActivity.getString(R.string.ixmeren_hata_bilinmiyor);
                ConstraintLayoutParams.checkValue(string, "getString(...)");
                mainActivity.showMessage(string);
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
                MatchSequence matches = Regex.findAll(new Regex("[0-9.]+"), value);
                Iterator it = new MatchIterator(matches).iterator();
                List values;

                if (!it.hasNext()) {
                    values = EmptyList.EMPTY;
                } else {
                    Object first = it.next();
                    if (!it.hasNext()) {
                        values = ListUtils.listOf(first);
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
                            MathUtils.atMost((int) ((Number) values.get(0)).floatValue(), 255),
                            MathUtils.atMost((int) ((Number) values.get(1)).floatValue(), 255),
                            MathUtils.atMost((int) ((Number) values.get(2)).floatValue(), 255)));
                }
            } else {
                color = Integer.valueOf(Color.parseColor(value));
            }
        } catch (Exception e) {
            color = null;
        }

        if (color != null) {
            int colorValue = color;
            double luminance = ColorUtils.luminance(colorValue);
            mainActivity.lightTheme = luminance > 0.5d;

            View kokView = mainActivity.kok;
            if (kokView == null) {
                ConstraintLayoutParams.throwUninitialized("kok");
                throw null;
            }
            kokView.setBackgroundColor(colorValue | (-16777216));

            View hataGorunumu = mainActivity.hataGorunumu;
            if (hataGorunumu == null) {
                ConstraintLayoutParams.throwUninitialized("hataGorunumu");
                throw null;
            }
            if (hataGorunumu.getVisibility() != 0) {
                mainActivity.applyLightBars(luminance > 0.5d);
            }
        }
    }

    @JavascriptInterface
    public final void temaRengi(String renk) {
        if (!etkinlik.bridgeEnabled) {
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

        etkinlik.runOnUiThread(new n_2(this, r, 1));
    }
}
