/*
 * Tests SuspendLambda through small fakes. Done records whatever a chain hands its completion,
 * Step runs a given function as its body, Interceptor counts the wrappers it makes and records the
 * ones released, and with builds a context holding only an interceptor. The tests check that
 * resuming runs steps through to the completion but stops on the suspension marker. They also
 * check that a thrown exception arrives wrapped as a failure, that interception is cached and
 * released once, and both toString forms.
 */
package coroutines;

import static org.junit.Assert.*;

import base.ResultFailures;
import continuation.*;
import java.util.*;
import java.util.function.Function;
import markers.CoroutineMarkers;
import org.junit.Test;

public class SuspendLambdaTest {
    static class Done implements Continuation<Object> {
        final CoroutineContext context;
        Object result;
        Done(CoroutineContext context) { this.context = context; }
        public CoroutineContext getContext() { return context; }
        public void resumeWith(Object r) { result = r; }
    }

    static class Step extends SuspendLambda {
        final Function<Object, Object> body;
        /**
         * Arity 1 is passed to the base class, and it shows in the lambda form of toString.
         */
        Step(Continuation<Object> c, Function<Object, Object> body) { super(1, c); this.body = body; }
        protected Object invokeSuspend(Object r) { return body.apply(r); }
    }

    static class Interceptor implements ContinuationInterceptor {
        int made;
        final List<Object> released = new ArrayList<>();
        @SuppressWarnings("unchecked")
        public <T> Continuation<T> interceptContinuation(Continuation<T> c) { made++; return (Continuation<T>) new Done(null); }
        public void releaseInterceptedContinuation(Continuation<?> c) { released.add(c); }
    }

    static CoroutineContext with(ContinuationInterceptor i) {
        return new CoroutineContext() {
            @SuppressWarnings("unchecked")
            public <E extends Element> E get(Key<E> key) { return key == ContinuationInterceptor.KEY ? (E) i : null; }
        };
    }

    @Test
    public void chainResumesToCompletionAndStopsWhenSuspended() {
        Done done = new Done(with(null));
        Step outer = new Step(done, r -> (Integer) r * 2);
        // The inner step returns the suspension marker for a null result, so the first resume
        // leaves done untouched. Resuming with 20 gives 21, which the outer step doubles to 42 and
        // passes on to done.
        Step inner = new Step(outer, r -> r == null ? CoroutineMarkers.coroutineSuspended() : (Integer) r + 1);
        inner.resumeWith(null);
        assertNull(done.result);
        inner.resumeWith(20);
        assertEquals(42, done.result);
    }

    @Test
    public void failureReachesCompletionAsFailure() {
        Done done = new Done(with(null));
        IllegalStateException boom = new IllegalStateException("boom");
        // The step catches the thrown exception and hands it to the completion inside a failure
        // wrapper instead of rethrowing it.
        new Step(done, r -> { throw boom; }).resumeWith(1);
        assertSame(boom, ((ResultFailures.Failure) done.result).exception);
    }

    @Test
    public void interceptedIsComputedOnceAndReleasedOnce() {
        Interceptor interceptor = new Interceptor();
        Step step = new Step(new Done(with(interceptor)), r -> r);
        Continuation<Object> wrapper = step.intercepted();
        // A second call returns the same wrapper, so the interceptor ran only once.
        assertSame(wrapper, step.intercepted());
        step.resumeWith(1);
        assertEquals(1, interceptor.made);
        assertEquals(List.of(wrapper), interceptor.released);
        // After completion, intercepted gives the completed marker instead of the released
        // wrapper.
        assertSame(CompletedContinuation.INSTANCE, step.intercepted());

        Step plain = new Step(new Done(with(null)), r -> r);
        // With no interceptor in the context, intercepted is the step itself.
        assertSame(plain, plain.intercepted());
    }

    @Test
    public void toStringShowsLocationOrLambda() {
        // A step with a completion prints as a continuation at its class; with a null completion
        // it prints in lambda form through the reflection renderer.
        assertEquals("Continuation at coroutines.SuspendLambdaTest$Step", new Step(new Done(null), r -> r).toString());
        assertEquals("lambda coroutines.SuspendLambdaTest$Step (arity 1)", new Step(null, r -> r).toString());
    }
}
