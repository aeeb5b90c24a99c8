/*
 * Callback interface whose single method reports a finished download.
 */
package pl.quanenex.epubreader.sync;

public interface DownloadListener {
	void onDownloadFinished();
}
