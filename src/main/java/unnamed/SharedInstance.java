/*
 * Lazily creates a single EmojiConfig and shares it through INSTANCE. Creation and reads are
 * synchronized on that instance.
 */
package unnamed;

import android.content.Context;

public final class SharedInstance {

    public EmojiConfig client;

    public static final SharedInstance INSTANCE = new SharedInstance();


    public SharedInstance() {
        client = null;
    }

    public static EmojiConfig getClient(Context context) {
        SharedInstance instance = INSTANCE;
        synchronized (instance) {
            if (instance.client == null) {
                // The application context is used when there is one, otherwise the given context.
                // Once the client exists, later contexts are ignored.
                Context applicationContext = context.getApplicationContext();
                if (applicationContext != null) {
                    context = applicationContext;
                }
                instance.client = new EmojiConfig(context, 1);
            }
            return instance.client;
        }
    }
}
