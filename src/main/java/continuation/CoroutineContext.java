/*
 * Declares a keyed, typed lookup of context elements.
 */
package continuation;

/** A set of elements, each found by its key. */
public interface CoroutineContext {
    /** Returns the element stored under the key, or null when there is none. */
    <E extends Element> E get(Key<E> key);

    interface Element {
    }

    /**
     * Typed by its element, so get returns that element type without a cast.
     */
    interface Key<E extends Element> {
    }
}
