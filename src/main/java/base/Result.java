/*
 * Returns a successful value unchanged, so a receiver gets the value itself with nothing to
 * unwrap.
 */
package base;

/**
 * The outcome of a step. A successful result is passed on as the value itself; a failed one as
 * the object made by {@link ResultFailures#createFailure}.
 */
public final class Result {
    private Result() {
    }

    public static Object of(Object value) {
        return value;
    }
}
