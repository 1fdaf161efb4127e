package unnamed;

/** Stand-in for Play services' Api.ApiOptions.NO_OPTIONS. */
public final class NoApiOptions {
    public static final NoApiOptions INSTANCE = new NoApiOptions();
}
