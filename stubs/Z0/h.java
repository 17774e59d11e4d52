// Stand-in: Kotlin's string helpers (kotlin.text.StringsKt) under the name the code calls.
package Z0;

import java.util.List;

import kotlin.text.StringsKt;

public final class h {
    private h() {
    }

    public static List<String> c0(CharSequence text, char[] delimiters) {
        return StringsKt.split(text, delimiters, false, 0);
    }

    public static CharSequence f0(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static String g0(String text, char trimmed) {
        return StringsKt.trim(text, trimmed);
    }

    // The last argument is the Kotlin default-argument mask: the search starts at 0, case-sensitive
    public static int a0(CharSequence text, char c, int defaults) {
        return StringsKt.indexOf(text, c, 0, false);
    }
}
