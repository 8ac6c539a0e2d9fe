/*
 * Runs a chain of suspended frames. Each frame runs its own invokeSuspend step and passes the
 * result to its completion, the frame that awaits it. resumeWith walks the chain in a loop. It
 * wraps each returned value or thrown Throwable in a Result and stops when a step returns the
 * suspension marker. The first completion that is not a BaseContinuationImpl is resumed directly.
 * The completion link also serves as the caller frame for debug stack traces.
 */
package coroutines;

import java.io.Serializable;

import base.Result;
import base.ResultFailures;
import base.Unit;
import continuation.Continuation;
import intrinsics.Intrinsics;
import markers.CoroutineMarkers;

public abstract class BaseContinuationImpl
        implements Continuation<Object>,
        CoroutineStackFrame,
        Serializable {
    /**
     * The continuation that receives this frame's result. It may be null, but resumeWith then
     * fails its not-null check.
     */
    private final Continuation<Object> completion;

    public BaseContinuationImpl(Continuation<Object> completion) {
        this.completion = completion;
    }

    /**
     * Subclasses that can be rebuilt with a new completion override this. The base version checks
     * its argument and then always throws.
     */
    public Continuation<Unit> create(Object object, Continuation<?> completion) {
        Intrinsics.checkNotNullParameter(completion, "completion");
        throw new UnsupportedOperationException("create(Any?;Continuation) has not been overridden");
    }

    @Override
    public CoroutineStackFrame getCallerFrame() {
        Continuation<Object> caller = this.completion;
        // Only a completion that is itself a stack frame links into the debug chain. Otherwise the
        // chain ends here with null.
        return caller instanceof CoroutineStackFrame ? (CoroutineStackFrame) caller : null;
    }

    public final Continuation<Object> getCompletion() {
        return this.completion;
    }

    @Override
    public StackTraceElement getStackTraceElement() {
        return DebugMetadata.stackTraceElementOf(this);
    }

    @Override
    public final void resumeWith(Object result) {
        BaseContinuationImpl current = this;
        Object outcome = result;
        // Resume the chain iteratively instead of recursively to keep the stack flat.
        do {
            DebugProbes.probeResumed(current);
            Continuation<Object> next = current.completion;
            Intrinsics.checkNotNull(next);
            try {
                // invokeSuspend gets the previous frame's wrapped Result and returns either the
                // suspension marker or this frame's plain value.
                outcome = current.invokeSuspend(outcome);
                // The frame is suspended, so whoever resumes it later calls resumeWith again, and
                // nothing is passed up now.
                if (outcome == CoroutineMarkers.coroutineSuspended()) return;
                outcome = Result.of(outcome);
            } catch (Throwable throwable) {
                outcome = Result.of(ResultFailures.createFailure(throwable));
            }
            // This frame is finished, so its intercepted wrapper is released before the loop moves
            // up to the next frame.
            current.releaseIntercepted();
            // For a chain A to B to C, where C is not a BaseContinuationImpl, A and B run in this
            // loop and C.resumeWith then receives B's Result.
            if (!(next instanceof BaseContinuationImpl)) {
                next.resumeWith(outcome);
                return;
            }
            current = (BaseContinuationImpl)next;
        } while (true);
    }

    /**
     * Runs the next step of the state machine with the incoming Result. A throw here becomes a
     * failure Result in resumeWith.
     */
    protected abstract Object invokeSuspend(Object object);

    /**
     * Does nothing by default. ContinuationImpl overrides it to hand back its interceptor wrapper.
     */
    protected void releaseIntercepted() {
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Continuation at ");
        Object location = this.getStackTraceElement();
        // Frames without debug metadata are named by their class instead.
        if (location == null) {
            location = this.getClass().getName();
        }
        stringBuilder.append(location);
        return stringBuilder.toString();
    }
}
