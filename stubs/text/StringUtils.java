// Stand-in: Kotlin's string helpers (kotlin.text.StringsKt) under the name the bridge calls.
package text;

import kotlin.text.StringsKt;

public final class StringUtils {
    private StringUtils() {
    }

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static String stripChar(String text, char stripped) {
        return StringsKt.trim(text, stripped);
    }

    public static String take(String text, int count) {
        return StringsKt.take(text, count);
    }

    // The last argument is the Kotlin default-argument mask: the search starts at 0, case-sensitive
    public static int indexOf(CharSequence text, char c, int defaults) {
        return StringsKt.indexOf(text, c, 0, false);
    }
}
