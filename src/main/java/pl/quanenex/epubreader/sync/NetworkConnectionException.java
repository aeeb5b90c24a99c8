/*
 * Checked exception with no members of its own beyond those of Exception.
 */
package pl.quanenex.epubreader.sync;

public class NetworkConnectionException extends Exception {
}
