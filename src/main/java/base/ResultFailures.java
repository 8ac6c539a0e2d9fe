/*
 * Builds failure results, which a receiver tells apart from a success by checking for Failure with
 * instanceof.
 */
package base;

public final class ResultFailures {
    private ResultFailures() {
    }

    /** Wraps the throwable so a receiver can tell the failure from a successful value. */
    public static Object createFailure(Throwable exception) {
        return new Failure(exception);
    }

    public static final class Failure {
        public final Throwable exception;

        /**
         * Package-private, so only code in base creates a Failure.
         */
        Failure(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public String toString() {
            return "Failure(" + exception + ")";
        }
    }
}
