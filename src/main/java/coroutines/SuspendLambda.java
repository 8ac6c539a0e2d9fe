/*
 * Continuation base for suspending lambdas that also reports a fixed arity as a function object.
 */
package coroutines;

import continuation.Continuation;
import intrinsics.FunctionBase;
import intrinsics.Intrinsics;
import intrinsics.Reflection;

public abstract class SuspendLambda
        extends ContinuationImpl
        implements FunctionBase<Object> {
    /**
     * Number of parameters the lambda takes, set once at construction.
     */
    private final int arity;

    public SuspendLambda(int arity, Continuation<Object> completion) {
        super(completion);
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        String text;
        // With no completion the object is an unbound lambda. It renders as a lambda rather than
        // as a "Continuation at" frame.
        if (this.getCompletion() == null) {
            text = Reflection.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(text, "renderLambdaToString(this)");
        } else {
            text = super.toString();
        }
        return text;
    }
}
