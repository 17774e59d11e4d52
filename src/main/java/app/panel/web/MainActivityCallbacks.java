/*
 * One class serves three hooks: an activity-result callback whose meaning depends on type, the
 * splash screen keep-on-screen condition, and the window insets listener. For type 1 it hands
 * chooser results to the WebView's pending file callback. For any other type it writes the
 * activity's pending text to the document the user picked, then shows a toast. Each result path
 * reads its pending value from the activity and clears it before checking anything, so a value is
 * used at most once. The insets listener stores bar and keyboard sizes on the activity and then
 * asks it to reapply its safe area.
 */
package app.panel.web;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.graphics.Insets;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import kotlin.Pair;
import kotlin.io.CloseableKt;

import site.ixmeren.panel.MainActivity;
import site.ixmeren.panel.R;

public final class MainActivityCallbacks
        implements OnApplyWindowInsetsListener, ActivityResultCallback, SplashScreen.KeepOnScreenCondition {

    // 1: file chooser result, otherwise: document picked for saving the pending text
    public final int type;

    public final MainActivity activity;

    public MainActivityCallbacks(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object argument) {

        switch (this.type) {

            default : {

                Uri uri = (Uri) argument;

                int i = MainActivity.baseValue;

                MainActivity main = this.activity;

                // pendingUpdate pairs the name shown in the toast (first) with the text written to
                // the file (second).
                Pair<String, String> bekleyen = main.pendingUpdate;
                main.pendingUpdate = null;

                // A cancelled picker gives a null uri; the pending text is still dropped and no
                // toast is shown.
                if (uri == null || bekleyen == null) return;

                boolean isSaved;

                try {

                    OutputStream stream = main.getContentResolver().openOutputStream(uri);

                    if (stream == null) {
                        // A null stream counts as a failed save and leads to the download_failed
                        // toast.
                        isSaved = false;
                    } else {
                        try {

                            byte[] data = bekleyen.getSecond().getBytes(StandardCharsets.UTF_8);
                            S0.e_2.d(data, "getBytes(...)");

                            stream.write(data);

                        } catch (Throwable th) {
                            // On a write error the stream is closed by CloseableKt.closeFinally and the
                            // error is rethrown, so the outer catch reports the failure.
                            CloseableKt.closeFinally(stream, th);
                            throw th;
                        }

                        stream.close();
                        isSaved = true;

                    }

                } catch (Exception e) {
                    isSaved = false;
                }

                String txt = isSaved
                        ? main.getString(R.string.download_done, bekleyen.getFirst())
                        : main.getString(R.string.download_failed);

                S0.e_2.d(txt, "getString(...)");
                main.showToast(txt);

                return;
            }

            case 1 : {

                ActivityResult result = (ActivityResult) argument;

                int i = MainActivity.baseValue;

                S0.e_2.e(result, "sonuc");

                MainActivity main = this.activity;

                // Read and cleared up front, so a later result cannot reach the same callback
                // twice.
                ValueCallback<Uri[]> callback = main.filePathCallback;
                main.filePathCallback = null;

                if (callback == null) return;

                int resultCode = result.getResultCode();
                Intent intent = result.getData();

                Uri[] arr = null;

                // Only result code -1 with data is read; otherwise arr stays null.
                if (resultCode == -1 && intent != null) {
                    ClipData clipData = intent.getClipData();
                    // Multiple selection arrives as ClipData and takes precedence, so three picked
                    // files give an array of three uris. A single pick falls back to getData.
                    if (clipData != null && clipData.getItemCount() > 0) {

                        arr = new Uri[clipData.getItemCount()];

                        for (int i2 = 0; i2 < arr.length; i2++) {
                            Uri uri = clipData.getItemAt(i2).getUri();
                            S0.e_2.d(uri, "getUri(...)");
                            arr[i2] = uri;
                        }

                    } else {
                        Uri dataUri = intent.getData();
                        if (dataUri != null) {
                            arr = new Uri[]{dataUri};
                        }
                    }
                }

                // The callback is answered even when nothing was picked, with null.
                callback.onReceiveValue(arr);
                return;
            }
        }

    }



    @Override
    final public boolean shouldKeepOnScreen() {
        int i = MainActivity.baseValue;
        // Keeps the splash screen up while errorShown is false and lets it go once errorShown is
        // true.
        return !this.activity.errorShown;
    }


    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {

        int i = MainActivity.baseValue;
        S0.e_2.e(view, "<anonymous parameter 0>");


        // 135: system bars and display cutout
        Insets config =
                insetsCompat.getInsets(135);

        S0.e_2.d(config, "getInsets(...)");

        MainActivity main = this.activity;
        // Stores the bar and cutout insets. The next statement sets safeBottom to the keyboard's
        // bottom inset while the keyboard is visible, else 0; for example 900 with the keyboard
        // open and 0 after it closes.
        main.insetsConfig = config;

        // 8: IME
        main.safeBottom = insetsCompat.isVisible(8)
                ? insetsCompat.getInsets(8).bottom
                : 0;

        View view2 = main.errorView;
        // errorView must be set before insets are dispatched; if it is null, throw null ends the
        // method with a NullPointerException.
        if (view2 == null) {
            S0.e_2.g("hataGorunumu");
            throw null;
        }

        Insets config2 = main.insetsConfig;

        // The error view keeps its own side padding and takes its top and bottom padding from
        // config2.top and config2.bottom.
        view2.setPadding(
                view2.getPaddingLeft(),
                config2.top,
                view2.getPaddingRight(),
                config2.bottom
        );

        // Called last, after insetsConfig and safeBottom hold the new values.
        main.applySafeAreaInsets();

        // The insets are returned unchanged, not consumed.
        return insetsCompat;
    }



}
