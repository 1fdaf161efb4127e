package unnamed;

/**
 * Stand-in for Play services' CancellationTokenSource of one current-location request; MainActivity
 * cancels by completing its token's task.
 */
public final class LocationRequest {
    public final CancelToken token = new CancelToken();

    /** MainActivity passes 8, the only kind. */
    public LocationRequest(int kind) {
    }
}
