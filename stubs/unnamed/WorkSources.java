package unnamed;

/** Stand-in for the call body Play services' getLastLocation builder is given; the stand-in's client does the work. */
public final class WorkSources {
    public static final WorkSources EMPTY = new WorkSources();
}
