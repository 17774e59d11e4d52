package app.panel.web;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import site.ixmeren.panel.MainActivity;
import site.ixmeren.panel.R;

/**
 * Runnable that offers a newer build. Like BugReportDialog it does nothing once the activity is
 * finishing or destroyed; the download button opens the link through OpenUrlListener.
 */
public final class UpdatePrompt implements Runnable {
    public final MainActivity activity;
    public final String versionName;
    public final String notes;
    public final long versionCode;
    public final String url;

    public UpdatePrompt(MainActivity activity, String versionName, String notes, long versionCode, String url) {
        this.activity = activity;
        this.versionName = versionName;
        this.notes = notes;
        this.versionCode = versionCode;
        this.url = url;
    }

    @Override
    public final void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new MaterialAlertDialogBuilder(activity)
                .setTitle(activity.getString(R.string.update_title, versionName.isEmpty() ? String.valueOf(versionCode) : versionName))
                .setMessage(notes)
                .setPositiveButton(R.string.update_open, new OpenUrlListener(activity, url))
                .setNegativeButton(R.string.dialog_cancel, null)
                .create()
                .show();
    }
}
