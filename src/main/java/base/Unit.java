/*
 * Names the no-value type; the private constructor means no instance ever exists.
 */
package base;

/** The type of a step that yields no value. */
public final class Unit {
    private Unit() {
    }
}
