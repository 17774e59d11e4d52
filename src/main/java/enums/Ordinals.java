/*
 * Turns a behaviour number into the case used by a switch, keeping only 0 to 3.
 */
package enums;

/** Maps a measure behaviour (0 fixed, 1 wrap content, 2 match constraint, 3 match parent) to its switch case, -1 for any other. */
public final class Ordinals {
    private Ordinals() {
    }

    public static int of(int behaviour) {
        // For example, of(2) returns 2, while of(4) or of(-1) returns -1.
        return behaviour >= 0 && behaviour <= 3 ? behaviour : -1;
    }
}
