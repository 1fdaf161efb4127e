/*
 * Single-method callback: implementers get no data about the refresh and read whatever state they
 * need themselves.
 */
package unnamed;

/**
 * Run on every refresh of the player screen.
 */
public interface TickListener {
    void run();
}
