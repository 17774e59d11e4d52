// Stand-in: Kotlin's closeFinally (kotlin.io.CloseableKt) and listOf (kotlin.collections.CollectionsKt) under the name the code calls.
package a1;

import java.io.Closeable;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;

public final class a_2 {
    private a_2() {
    }

    public static void l(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }

    @SuppressWarnings("rawtypes")
    public static List W(Object element) {
        return CollectionsKt.listOf(element);
    }
}
