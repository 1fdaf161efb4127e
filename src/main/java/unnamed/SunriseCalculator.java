/*
 * Computes, from a time in epoch milliseconds plus a latitude and longitude, the two moments
 * around the nearest solar transit when the sun is 6 degrees below the horizon. It stores them in
 * the sunrise and sunset fields along with polarState, counting days from 2000-01-01 12:00 UTC.
 */
package unnamed;

public final class SunriseCalculator {
    public static SunriseCalculator instance;

    public long sunrise;

    public int polarState;
    public long sunset;

    /**
     * j is in epoch millis, d is latitude and d2 is longitude in degrees, with east taken as
     * positive by the -d2/360 shift; results go into the fields.
     */
    public final void calculateSunTimes(long j, double d, double d2) {
        // Days since 2000-01-01 12:00 UTC.
        float f = (j - 946728000000L) / 8.64E7f;
        // Mean anomaly.
        float f2 = (0.01720197f * f) + 6.24006f;
        double d3 = f2;
        double d4 = (Math.sin(d3) * 0.03341960161924362d) + d3;
        double sin = (Math.sin(2.0f * f2) * 0.00034906598739326d) + d4;
        // Ecliptic longitude.
        double d5 = (Math.sin(f2 * 3.0f) * 5.236000106378924E-6d) + sin + 1.796593063d + 3.141592653589793d;
        double d6 = (-d2) / 360.0d;
        // Solar transit.
        double d7 = Math.round((f - 9.0E-4f) - d6) + 9.0E-4f + d6;
        // Corrections to the transit for the orbit's eccentricity and the axial tilt.
        double d8 = (Math.sin(d3) * 0.0053d) + d7;
        double d9 = (Math.sin(2.0d * d5) * -0.0069d) + d8;
        // Solar declination.
        double asin = Math.asin(Math.sin(0.4092797040939331d) * Math.sin(d5));
        // Latitude in radians.
        double d10 = 0.01745329238474369d * d;
        // Sun 6 degrees below the horizon.
        double sin2 = Math.sin(-0.10471975803375244d) - Math.sin(asin) * Math.sin(d10);
        // Cosine of the hour angle at which the sun reaches that altitude.
        double cos2 = sin2 / (Math.cos(asin) * Math.cos(d10));
        // At 1 or more the sun never climbs that high, so both times are -1 and polarState is 1.
        if (cos2 >= 1.0d) {
            this.polarState = 1;
            this.sunrise = -1L;
            this.sunset = -1L;
            return;
        }
        if (cos2 > -1.0d) {
            // Hour angle as a fraction of a day; a value of 0.25 puts the two times 6 hours either
            // side of transit.
            float f4 = (float) (Math.acos(cos2) / 6.283185307179586d);
            // The sunrise field gets transit plus the half-arc (the later crossing), and sunset
            // gets transit minus it.
            this.sunrise = Math.round((d9 + f4) * 8.64E7d) + 946728000000L;
            this.sunset = Math.round((d9 - f4) * 8.64E7d) + 946728000000L;
            long j2 = this.sunset;
            // polarState is 0 when j lies between the two crossings and 1 otherwise.
            if (j2 < j && this.sunrise > j) {
                this.polarState = 0;
                return;
            } else {
                this.polarState = 1;
                return;
            }
        }
        // At -1 or less the sun stays above that altitude all day, so both times are -1 and
        // polarState is 0.
        this.polarState = 0;
        this.sunrise = -1L;
        this.sunset = -1L;
    }
}
