package unnamed;

/**
 * Stand-in for the builder of Play services' getLastLocation call; LocationClient.lastLocation
 * runs the built call.
 */
public final class LastLocationBuilder {
    public boolean enabled;
    public WorkSources source;
    public int mode;

    public LastLocationBuilder build() {
        return this;
    }
}
