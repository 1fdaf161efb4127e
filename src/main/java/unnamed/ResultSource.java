/*
 * Interface for anything that can supply a Result on request.
 */
package unnamed;

public interface ResultSource {
    Result getResult();
}
