package unnamed;

/**
 * Stand-in for the builder of Play services' getLastLocation call; LocationClient.currentLocation
 * runs the built call.
 */
public final class CurrentLocationBuilder {
    public boolean enabled;
    public WorkSources source;
    public int mode;

    public CurrentLocationBuilder build() {
        return this;
    }
}
