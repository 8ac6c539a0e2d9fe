/*
 * Declares how a suspended step is resumed and where its context comes from.
 */
package continuation;

/** Receives the result of a suspended step: a value, or a failure from base.ResultFailures. */
public interface Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
