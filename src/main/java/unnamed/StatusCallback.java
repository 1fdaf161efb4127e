/*
 * Callback interface for a toggle state plus start, stop and cancel events.
 */
package unnamed;

public interface StatusCallback
{
    void onToggle(boolean on);
    
    void onStart();
    
    void onStop();
    
    void onCancel();
}
