/*
 * Builds the toast text for a finished save and shows it. The success flag picks download_done,
 * filled with the file name, or download_failed. DownloadsSaveTask posts it through runOnUiThread,
 * so showToast runs on the UI thread.
 */
package app.panel.web;

import site.ixmeren.panel.MainActivity;
import site.ixmeren.panel.R;

public final class AdMessageTask implements Runnable {
    public final MainActivity activity;
    public final boolean success;
    public final String adText;

    public AdMessageTask(MainActivity disa, boolean basarili, String ad) {
        this.activity = disa;
        this.success = basarili;
        this.adText = ad;
    }

    @Override
    public final void run() {
        int i = MainActivity.baseValue;

        MainActivity c = this.activity;
        String ad = this.adText;

        S0.e_2.e(c, "this$0");
        S0.e_2.e(ad, "$ad");

        String mesaj = this.success ? c.getString(R.string.download_done, ad) : c.getString(R.string.download_failed);
        S0.e_2.b(mesaj);

        c.showToast(mesaj);
    }
}
