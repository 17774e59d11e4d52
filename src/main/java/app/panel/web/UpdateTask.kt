/*
 * Runs one of three jobs chosen by mode. Mode 0 fetches a JSON version file over HTTPS and, when
 * its versionCode is above 1 and its url is https, posts an UpdatePrompt to the UI thread. Mode 1
 * relaunches MainActivity in a cleared task and ends the process, and any other mode sets the
 * activity's errorShown flag. Mode 0 does network I/O, so MainActivity starts it on a background
 * thread, while mode 2 is posted to the main-thread handler.
 */
package app.panel.web

import android.content.Intent
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import site.ixmeren.panel.MainActivity

class UpdateTask(val activity: MainActivity, val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                // Reads the published version file and shows the update prompt for a newer build with an https link
                runCatching {
                    val baglanti = URL("https://downloads.example/indir/panel/apk-surum.json").openConnection() as HttpsURLConnection
                    baglanti.connectTimeout = 8000
                    baglanti.readTimeout = 8000
                    baglanti.instanceFollowRedirects = true
                    baglanti.setRequestProperty("Accept", "application/json")
                    baglanti.setRequestProperty("Cache-Control", "no-cache")
                    val metin = try {
                        // A return here or inside use leaves run() entirely, because runCatching
                        // and use are inline; the finally block still disconnects first.
                        if (baglanti.responseCode != 200) return
                        baglanti.inputStream.use {
                            val govde = it.readBytes()
                            if (govde.size > 64 * 1024) return
                            govde.toString(Charsets.UTF_8)
                        }
                    } finally {
                        baglanti.disconnect()
                    }
                    val kok = JSONObject(metin)
                    val kod = kok.optLong("versionCode", 0)
                    val ad = kok.optString("versionName", "")
                    val indirme = kok.optString("url", "")
                    val notlar = kok.optString("notlar", "").take(1500)
                    // A missing versionCode defaults to 0, so it stops here along with any value
                    // of 1 or lower.
                    if (kod <= 1L) return
                    if (!indirme.startsWith("https://")) return
                    activity.runOnUiThread(
                        UpdatePrompt(activity, ad, notlar, kod, indirme)
                    )
                }
            }
            1 -> {
                // Restarts the app in a fresh task
                val calistir = Intent(activity, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(calistir)
                activity.finishAffinity()
                // exit(0) ends the process once the start of the new task has been requested.
                Runtime.getRuntime().exit(0)
            }
            else -> activity.errorShown = true
        }
    }
}
