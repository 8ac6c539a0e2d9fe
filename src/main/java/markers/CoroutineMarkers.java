/*
 * Holds one shared sentinel that suspendable steps return to signal suspension. Callers must
 * compare against it by identity; its toString only names it for logs.
 */
package markers;

public final class CoroutineMarkers {
    private static final Object SUSPENDED = new Object() {
        @Override
        public String toString() {
            return "COROUTINE_SUSPENDED";
        }
    };

    private CoroutineMarkers() {
    }

    /** The one value a step returns to say it has suspended and will be resumed later. */
    public static Object coroutineSuspended() {
        return SUSPENDED;
    }
}
