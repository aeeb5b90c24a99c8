/*
 * Enumerates the stages: not downloaded, downloading and synchronized.
 */
package pl.quanenex.epubreader.model;

public enum SyncState {
    NOT_DOWNLOADED, DOWNLOADING, SYNCHRONIZED
}
