/*
 * Callback base whose subclasses must implement onEvent; onStateChange defaults to nothing.
 */
package unnamed;

public abstract class EventListener {
     public abstract void onEvent(MenuItem2 list, int count, int result);
     public void onStateChange(int state) {}
}
