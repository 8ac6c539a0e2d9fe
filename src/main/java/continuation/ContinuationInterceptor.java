/*
 * Declares the interceptor element and the shared KEY under which a context stores it.
 */
package continuation;

/** A context element that may wrap continuations, and gets each wrapper back once it is done. */
public interface ContinuationInterceptor extends CoroutineContext.Element {
    /**
     * One shared instance; its toString gives it a readable name in logs.
     */
    CoroutineContext.Key<ContinuationInterceptor> KEY = new CoroutineContext.Key<ContinuationInterceptor>() {
        @Override
        public String toString() {
            return "ContinuationInterceptor.KEY";
        }
    };

    <T> Continuation<T> interceptContinuation(Continuation<T> continuation);

    void releaseInterceptedContinuation(Continuation<?> continuation);
}
