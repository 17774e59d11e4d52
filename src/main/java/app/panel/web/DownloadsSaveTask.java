/*
 * Writes a text string as a UTF-8 file into the shared Downloads collection through MediaStore,
 * then reports the outcome. The entry is inserted with IS_PENDING set to 1, filled through an
 * output stream, and published by updating IS_PENDING to 0. If writing or publishing fails, the
 * half-made entry is deleted. Success or failure, the task ends by posting an AdMessageTask with
 * the file name to the UI thread.
 */
package app.panel.web;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import kotlin.io.CloseableKt;

import site.ixmeren.panel.MainActivity;

public final class DownloadsSaveTask implements Runnable {
    public final ContentResolver resolver;
    public final MainActivity activity;
    public final String fileName;
    public final String content;

    public DownloadsSaveTask(ContentResolver resolver, MainActivity activity, String fileName, String content) {
        this.resolver = resolver;
        this.activity = activity;
        this.fileName = fileName;
        this.content = content;
    }

    @Override
    public final void run() {
        ContentResolver resolver = this.resolver;
        String content = this.content;

        int i = MainActivity.baseValue;

        MainActivity c = this.activity;
        boolean basarili;

        S0.e_2.e(c, "this$0");
        String ad = this.fileName;
        S0.e_2.e(ad, "$ad");

        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, ad);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "text/plain");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            // A pending entry is not visible to other apps until the flag is cleared after the
            // write.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);

            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            // A null insert throws before the inner try, so no delete is attempted on a null uri.
            if (uri == null) throw new IOException("insert");

            try {
                OutputStream stream = resolver.openOutputStream(uri);
                if (stream != null) {
                    try {
                        byte[] data = content.getBytes(StandardCharsets.UTF_8);
                        S0.e_2.d(data, "getBytes(...)");
                        stream.write(data);
                    } catch (Throwable writeError) {
                        // Closes the stream while keeping writeError as the primary exception,
                        // then rethrows so the entry gets deleted.
                        CloseableKt.closeFinally(stream, writeError);
                        throw writeError;
                    }

                    stream.close();
                }

                // A null stream counts as failure and also reaches the delete in the inner catch.
                if (stream == null) throw new IOException("stream");

                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
                basarili = true;
            } catch (Exception saveError) {
                // Drop the unfinished entry before reporting the failure
                resolver.delete(uri, null, null);
                throw saveError;
            }

        } catch (Exception error) {
            // Any failure ends here as a false result, including the one rethrown after deletion.
            basarili = false;
        }

        c.runOnUiThread(new AdMessageTask(c, basarili, ad));
    }
}
