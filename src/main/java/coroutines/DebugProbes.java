/*
 * Gives resume code a fixed hook to call for each resumed frame.
 */
package coroutines;

/** Hook called each time a frame is resumed; no debug tool is attached here, so it does nothing. */
public final class DebugProbes {
    private DebugProbes() {
    }

    public static void probeResumed(BaseContinuationImpl frame) {
    }
}
