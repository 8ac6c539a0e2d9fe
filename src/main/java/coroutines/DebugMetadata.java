/*
 * Reads a runtime annotation off a frame's class to build a StackTraceElement for it.
 */
package coroutines;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Finds the source location a continuation class declares with {@link Location}. */
public final class DebugMetadata {
    private DebugMetadata() {
    }

    /**
     * RUNTIME retention is what lets getAnnotation see the annotation while the program runs.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface Location {
        String file();

        String method();

        int line();
    }

    /** Returns null where the frame's class declares no location. */
    public static StackTraceElement stackTraceElementOf(BaseContinuationImpl frame) {
        // Location is not @Inherited, so only the frame's own class counts, not its superclasses.
        Location at = frame.getClass().getAnnotation(Location.class);
        if (at == null) {
            return null;
        }
        // The declaring class is the frame's runtime class name; method, file and line come from
        // the annotation.
        return new StackTraceElement(frame.getClass().getName(), at.method(), at.file(), at.line());
    }
}
