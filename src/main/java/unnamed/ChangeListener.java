/*
 * One argument-free callback; the listener must read any new state itself.
 */
package unnamed;

/**
 * Told when an Observable it was added to changes.
 */
public interface ChangeListener {
    void onChange();
}
