/*
 * Listener contract extending BaseListener with a single no-argument onEvent.
 */
package unnamed;

public interface Listener extends BaseListener
{
    void onEvent();
}
