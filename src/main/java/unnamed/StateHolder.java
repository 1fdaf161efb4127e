/*
 * Holds a fixed AppState host and a replaceable current Session.
 */
package unnamed;

public final class StateHolder {

    public Session session;

    public final AppState host;

    public StateHolder(AppState host) {
        this.host = host;
    }
}
