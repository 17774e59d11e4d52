/*
 * Receives values back from the WebView and acts on them according to type. For type 0 it reads
 * the page's comma separated inset numbers and, once per edge, decides whether the page already
 * covers that native bar, then reapplies safe area insets. For any other type it flushes cookies
 * and schedules an UpdateTask 400 ms later.
 */
package app.panel.web;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

import site.ixmeren.panel.MainActivity;

public final class PageValueCallback implements ValueCallback {

    // 0: comma separated inset values returned by page script, otherwise: cookie operation finished
    public final int type;

    public final MainActivity activity;

    public PageValueCallback(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    final public void onReceiveValue(Object argument) {

        switch (this.type) {

            case 0 : {

                String pageArg = (String) argument;

                int i = MainActivity.baseValue;

                MainActivity main = this.activity;

                List<Float> value = null;

                if (pageArg != null) {
                    // Script results come back JSON encoded, so the surrounding quotes are
                    // stripped first: "24,34" with its quotes becomes 24,34 and parses to 24.0 and
                    // 34.0.
                    String noQuotes = StringsKt.trim(pageArg, '"');
                    if (noQuotes != null) {
                        Iterable<String> parts = StringsKt.split(noQuotes, new char[]{','}, false, 0);
                        ArrayList<Float> temp = new ArrayList<>();

                        for (String part : parts) {
                            String trimmed = StringsKt.trim(part).toString();

                            Float num = null;
                            try {
                                num = StringsKt.toFloatOrNull(trimmed);
                            } catch (NumberFormatException e) {
                            }

                            // Parts that are not numbers are skipped, so later values shift down;
                            // x,24,34 gives 24.0 and 34.0.
                            if (num != null) {
                                temp.add(num);
                            }
                        }
                        value = temp;
                    }
                }

                // A null result, or fewer than two numbers, changes nothing.
                if (value == null || value.size() < 2) return;

                float density = main.getResources().getDisplayMetrics().density;

                // Decided only while hasTopInsets is null and the native top inset is positive.
                // The web value is scaled by density before the comparison; for example 24 × 2.75
                // = 66 ≥ 72 × 0.5 = 36, so the result is true.
                if (main.hasTopInsets == null && main.insetsConfig.top > 0) {
                    float webTop = value.get(0).floatValue();
                    float nativeTop = main.insetsConfig.top;
                    main.hasTopInsets = webTop * density >= nativeTop * 0.5f;
                }

                // Same rule for the bottom edge, using the second number.
                if (main.hasBottomInsets == null && main.insetsConfig.bottom > 0) {
                    float webBottom = value.get(1).floatValue();
                    float nativeBottom = main.insetsConfig.bottom;
                    main.hasBottomInsets = webBottom * density >= nativeBottom * 0.5f;
                }

                main.applySafeAreaInsets();

                return;

            }

            default : {

                Boolean bool = (Boolean) argument;
                int i = MainActivity.baseValue;

                MainActivity main = this.activity;
                S0.e_2.e(main, "this$0");

                CookieManager.getInstance().flush();

                // The flush runs first, so cookies are written to storage before UpdateTask type 1
                // runs 400 ms later.
                main.uiHandler.postDelayed(new UpdateTask(main, 1), 400L);

                return;
            }
        }


    }
}
