/*
 * Single-method callback that the sync tasks call when their work ends.
 */
package pl.quanenex.epubreader.sync;

public interface SyncFinishListener {

	public void onSyncFinish();

}
