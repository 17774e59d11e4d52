/*
 * Handles a web page's file input by opening the system content picker and parking the page's
 * callback on the activity. The page's accept types are split on commas, trimmed, lowercased and
 * stripped of blanks. Extensions that start with a dot are mapped to MIME types, and duplicates
 * are removed in first-seen order. One remaining type becomes the intent's type, several are sent
 * as an extra under a wildcard type, and none falls back to a plain wildcard picker. The callback
 * is stored in the activity's filePathCallback before launching through the activity's filePicker
 * launcher, and it is cleared again if no app can show the picker.
 */
package app.panel.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.collections.CollectionsKt;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

import site.ixmeren.panel.MainActivity;
import site.ixmeren.panel.R;

public final class FileChooserChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public FileChooserChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.webkit.WebChromeClient
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        List<String> list;
        // A callback still pending from an earlier chooser is answered with null first, so it is
        // not left unanswered when the new one replaces it.
        ValueCallback<Uri[]> valueCallback = this.activity.filePathCallback;
        if (valueCallback != null) {
            valueCallback.onReceiveValue(null);
        }
        this.activity.filePathCallback = filePathCallback;
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        if (acceptTypes != null) {
            ArrayList<String> arrayList = new ArrayList<>();
            for (String it : acceptTypes) {
                arrayList.addAll(StringsKt.split(it, new char[]{','}, false, 0));
            }
            ArrayList<String> arrayList2 = new ArrayList<>(arrayList.size());
            for (String str : arrayList) {
                arrayList2.add(StringsKt.trim(str).toString().toLowerCase(Locale.ROOT));
            }
            ArrayList list2 = new ArrayList();
            for (Object obj : arrayList2) {
                if (((String) obj).length() > 0) {
                    list2.add(obj);
                }
            }
            ArrayList arrayList3 = new ArrayList();
            Iterator it2 = list2.iterator();
            while (it2.hasNext()) {
                String str2 = (String) it2.next();
                // entries without a '/' are file extensions like ".pdf"; map them to a MIME type
                if (str2.indexOf('/') < 0) {
                    // Only entries starting with '.' are looked up, so ".pdf" looks up "pdf". A
                    // bare word such as "pdf", or an extension the map doesn't know, becomes null
                    // and is dropped just below.
                    str2 = (str2.length() <= 0 || !CharsKt.equals(str2.charAt(0), '.', false)) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(str2.substring(1));
                }
                if (str2 != null) {
                    arrayList3.add(str2);
                }
            }
            // The LinkedHashSet drops repeats but keeps the first-seen order, so ".jpg" and
            // "image/jpeg" end up as a single entry.
            Set distinct = new LinkedHashSet(arrayList3);
            int size = distinct.size();
            if (size != 0) {
                if (size != 1) {
                    list = new ArrayList(distinct);
                } else {
                    list = CollectionsKt.listOf((String) (distinct instanceof List ? ((List) distinct).get(0) : distinct.iterator().next()));
                }
            } else {
                list = CollectionsKt.emptyList();
            }
            // If every entry was dropped, this falls through to the wildcard picker below instead
            // of launching with no type.
            if (!list.isEmpty()) {
                Intent addCategory = new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE");
                if (list.size() == 1) {
                    addCategory.setType(list.get(0));
                } else {
                    addCategory.setType("*/*");
                    addCategory.putExtra("android.intent.extra.MIME_TYPES", (String[]) list.toArray(new String[0]));
                }
                // Mode 1 is FileChooserParams.MODE_OPEN_MULTIPLE, so the picker may return several
                // files.
                if (fileChooserParams.getMode() == 1) {
                    addCategory.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                }
                try {
                    ActivityResultLauncher<Intent> activityLauncher = this.activity.filePicker;
                    CharSequence title = fileChooserParams.getTitle();
                    // The page's own title wins, and the string resource is used only when the
                    // page gives none.
                    if (title == null) {
                        title = this.activity.getString(R.string.intent_chooser_title);
                    }
                    Intent createChooser = Intent.createChooser(addCategory, title);
                    activityLauncher.launch(createChooser);
                    // Returning true tells the WebView that the app took the request and will
                    // answer the callback.
                    return true;
                } catch (ActivityNotFoundException unused) {
                    // When no app can handle the chooser, the stored callback is dropped, a toast
                    // is shown, and false reports the request as not handled.
                    this.activity.filePathCallback = null;
                    MainActivity mainActivity = this.activity;
                    String string = mainActivity.getString(R.string.file_not_found);
                    mainActivity.showToast(string);
                    return false;
                }
            }
        }
        // Reached when the page gave no accept types or none survived filtering; any file type is
        // allowed.
        Intent addCategory2 = new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE");
        addCategory2.setType("*/*");
        if (fileChooserParams.getMode() == 1) {
            addCategory2.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        }
        try {
            ActivityResultLauncher<Intent> activityLauncher2 = this.activity.filePicker;
            CharSequence title2 = fileChooserParams.getTitle();
            if (title2 == null) {
                title2 = this.activity.getString(R.string.intent_chooser_title);
            }
            Intent createChooser2 = Intent.createChooser(addCategory2, title2);
            activityLauncher2.launch(createChooser2);
            return true;
        } catch (ActivityNotFoundException unused2) {
            this.activity.filePathCallback = null;
            MainActivity mainActivity2 = this.activity;
            String string2 = mainActivity2.getString(R.string.file_not_found);
            mainActivity2.showToast(string2);
            return false;
        }
    }
}
