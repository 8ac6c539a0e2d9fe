/*
 * Debug link from a frame to its caller frame and its own trace element.
 */
package coroutines;

public interface CoroutineStackFrame {
    CoroutineStackFrame getCallerFrame();

    StackTraceElement getStackTraceElement();
}
