// Stand-in: the Kotlin runtime's null checks (kotlin.jvm.internal.Intrinsics) under the name the code calls.
package S0;

import kotlin.jvm.internal.Intrinsics;

/**
 * Each method passes its arguments unchanged to the matching Kotlin Intrinsics call.
 */
public final class e_2 {
    private e_2() {
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void b(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void e(Object value, String parameter) {
        Intrinsics.checkNotNullParameter(value, parameter);
    }

    public static void g(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }
}
