// Stand-in: the Kotlin runtime's shared boolean (kotlin.jvm.internal.Ref.BooleanRef) under the name the code uses.
package S0;

public final class h {
    public boolean f;
}
