/*
 * Dialog button handler that opens the stored URL in another app. It uses a VIEW intent in the
 * browsable category, started as a new task.
 */
package app.panel.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import site.ixmeren.panel.MainActivity;

public final class OpenUrlListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;

    public OpenUrlListener(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = this.activity;
        String url = this.url;

        // Any exception from startActivity, such as no app able to open the link, is dropped, so
        // the click then does nothing.
        try {
            activity.startActivity(
                    new Intent("android.intent.action.VIEW", Uri.parse(url))
                            .addCategory("android.intent.category.BROWSABLE")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            );
        } catch (Exception e) {

        }
    }
}
