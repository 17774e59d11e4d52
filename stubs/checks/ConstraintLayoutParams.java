// Stand-in: the Kotlin runtime's null checks (kotlin.jvm.internal.Intrinsics) under the name the bridge calls.
package checks;

import kotlin.jvm.internal.Intrinsics;

public final class ConstraintLayoutParams {
    private ConstraintLayoutParams() {
    }

    public static void checkParameter(Object value, String parameter) {
        Intrinsics.checkNotNullParameter(value, parameter);
    }

    public static void checkValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void throwUninitialized(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }
}
