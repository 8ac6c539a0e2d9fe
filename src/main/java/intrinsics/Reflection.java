/*
 * Builds the text for a function object from its runtime class name and its arity.
 */
package intrinsics;

public final class Reflection {
    private Reflection() {
    }

    /** Renders a function object by its class and arity, e.g. "lambda examples.Outer$1 (arity 1)". */
    public static String renderLambdaToString(FunctionBase<?> lambda) {
        return "lambda " + lambda.getClass().getName() + " (arity " + lambda.getArity() + ")";
    }
}
