/*
 * Adds a coroutine context and a cached intercepted wrapper to the continuation base.
 * intercepted() asks the context's ContinuationInterceptor only once and caches the answer.
 * releaseIntercepted runs from resumeWith once the frame finishes. It returns that wrapper to the
 * interceptor and replaces the cache with a completed marker.
 */
package coroutines;

import continuation.Continuation;
import continuation.ContinuationInterceptor;
import continuation.CoroutineContext;
import intrinsics.Intrinsics;

public abstract class ContinuationImpl
        extends BaseContinuationImpl {
    /**
     * Null until intercepted() is first called, and this when no interceptor wraps it. It holds
     * the completed marker after release. It is transient, so it is not serialized.
     */
    private transient Continuation<Object> intercepted;
    private final CoroutineContext _context;

    public ContinuationImpl(Continuation<Object> completion) {
        // Inherits the completion's context. With a null completion the context is null, and
        // getContext fails its check.
        this(completion, completion != null ? completion.getContext() : null);
    }

    public ContinuationImpl(Continuation<Object> completion, CoroutineContext context) {
        super(completion);
        this._context = context;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext context = this._context;
        Intrinsics.checkNotNull(context);
        return context;
    }

    @Override
    protected void releaseIntercepted() {
        Continuation<Object> current = this.intercepted;
        // Only a real wrapper made by an interceptor is released. Null (never intercepted) and
        // this (nothing wrapped) go straight to the marker.
        if (current != null && current != this) {
            CoroutineContext.Element element = this.getContext().get(ContinuationInterceptor.KEY);
            Intrinsics.checkNotNull(element);
            ((ContinuationInterceptor) element).releaseInterceptedContinuation(current);
        }
        this.intercepted = CompletedContinuation.INSTANCE;
    }

    public final Continuation<Object> intercepted() {
        Continuation<Object> current = this.intercepted;
        Continuation<Object> result = current;
        if (current == null) {
            ContinuationInterceptor interceptor = this.getContext().get(ContinuationInterceptor.KEY);
            result = this;
            if (interceptor != null) {
                result = interceptor.interceptContinuation(this);
                if (result == null) {
                    result = this;
                }
            }
            // Cached, so later calls return the same wrapper without asking the interceptor again.
            this.intercepted = result;
        }
        return result;
    }
}
