/*
 * Fails fast with a NullPointerException, each variant building its message from the name it is
 * given, and returns normally otherwise.
 */
package intrinsics;

/** Null checks; each throws NullPointerException naming what was null. */
public final class Intrinsics {
    private Intrinsics() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            // Throws with no message, unlike the two checks below.
            throw new NullPointerException();
        }
    }

    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("parameter " + name + " is null");
        }
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " is null");
        }
    }
}
