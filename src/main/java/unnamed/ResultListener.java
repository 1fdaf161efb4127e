/*
 * Callback interface that receives one result object through onResult.
 */
package unnamed;

public interface ResultListener {
	
	void onResult(Object result);
}
