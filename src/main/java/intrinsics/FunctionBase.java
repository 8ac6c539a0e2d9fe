package intrinsics;

/** A function object returning R. */
public interface FunctionBase<R> {
    /** Number of parameters the function takes. */
    int getArity();
}
