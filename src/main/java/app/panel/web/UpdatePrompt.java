/*
 * Builds and shows a bug-report dialog for a MainActivity. It formats a report from header (or
 * errorCode), a fixed version text and an optional message, and offers a button that passes url to
 * OpenUrlListener.
 */
package app.panel.web;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.text.StringsKt;

import site.ixmeren.panel.MainActivity;
import site.ixmeren.panel.R;

/**
 * Runnable that shows the update prompt. It does nothing once the activity is finishing or
 * destroyed, because a dialog cannot be shown on such an activity.
 */
public final class UpdatePrompt implements Runnable {
    public final MainActivity activity;
    public final String header;
    public final String message;
    public final long errorCode;
    public final String url;

    public UpdatePrompt(MainActivity activity, String header, String message, long errorCode, String url) {
        this.activity = activity;
        this.header = header;
        this.message = message;
        this.errorCode = errorCode;
        this.url = url;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;

        // isFinishing is true as soon as finish() is called, while isDestroyed turns true only
        // after onDestroy, so both are checked to cover the whole shutdown.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            StringBuilder builder = new StringBuilder();
            String header = this.header;

            // The header slot falls back to the error code as text when StringsKt.isBlank is true for the
            // header. The second format argument is the fixed text "1.0.0".
            builder.append(
                    activity.getString(
                            R.string.bug_dialog_message_format,
                            StringsKt.isBlank(header) ? String.valueOf(errorCode) : header,
                            "1.0.0"
                    )
            );

            // For example, header "Sunucu" with a blank message gives just the formatted line; a
            // message "Zaman aşımı" adds a blank line and then that text.
            String message = this.message;

            // The message is appended after a blank line only when it is not blank.
            if (!StringsKt.isBlank(message)) {
                builder.append("\n\n").append(message);
            }

            String report = builder.toString();
            S0.e_2.d(report, "toString(...)");

            // The builder is tied to the activity, so the dialog uses the activity's window and
            // theme.
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);

            dialogBuilder.setTitle(R.string.bug_dialog_title);
            dialogBuilder.setMessage(report);

            // The open button hands url to OpenUrlListener. The cancel button has no listener.
            OpenUrlListener listener = new OpenUrlListener(activity, url);

            // The positive button opens the url this prompt was built with; the negative button
            // passes null, so tapping it only closes the dialog.
            dialogBuilder.setPositiveButton(R.string.bug_dialog_open, listener);
            dialogBuilder.setNegativeButton(R.string.dialog_cancel, null);

            // Shown right away on the calling thread, so run() has to be posted to the UI thread.
            dialogBuilder.create().show();
        }
    }
}
