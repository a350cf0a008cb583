/*
 * Declares an empty interface; implementers inherit no methods from it.
 */
package app.update.api;

public interface UpdateCallback {
}
