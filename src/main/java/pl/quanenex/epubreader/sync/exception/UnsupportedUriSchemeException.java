/*
 * Checked exception with no message, cause or fields of its own; callers must declare or catch it.
 */
package pl.quanenex.epubreader.sync.exception;

public class UnsupportedUriSchemeException extends Exception {
}
