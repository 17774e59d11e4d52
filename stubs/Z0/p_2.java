// Stand-in: Kotlin's string checks (kotlin.text.StringsKt) under the name the code calls.
package Z0;

import kotlin.text.StringsKt;

public final class p_2 {
    private p_2() {
    }

    public static boolean X(CharSequence text) {
        return StringsKt.isBlank(text);
    }

    public static boolean W(String first, String second) {
        return StringsKt.equals(first, second, true);
    }
}
