/*
 * An Observable that also lets callers register a ChangeListener.
 */
package unnamed;

public interface ListenerHost extends Observable {

    void addListener(ChangeListener listener);
}
