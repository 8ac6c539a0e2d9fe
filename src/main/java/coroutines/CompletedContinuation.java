/*
 * Provides one shared placeholder continuation that rejects every use.
 */
package coroutines;

import continuation.Continuation;
import continuation.CoroutineContext;

/** Stands where a released intercepted continuation was; it can no longer be used. */
public final class CompletedContinuation implements Continuation<Object> {
    /**
     * Stateless, so this single instance can stand in for every released continuation.
     */
    public static final CompletedContinuation INSTANCE = new CompletedContinuation();

    private CompletedContinuation() {
    }

    @Override
    public CoroutineContext getContext() {
        // Throws so that any use after release fails at the call that made it.
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public void resumeWith(Object result) {
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public String toString() {
        // Unlike the other members, toString does not throw, so the placeholder can still be
        // logged.
        return "This continuation is already complete";
    }
}
