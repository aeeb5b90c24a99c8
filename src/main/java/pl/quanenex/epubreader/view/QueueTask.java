/*
 * Gives an AsyncTask base that hands itself to a ListTaskQueue to run and reports back to that
 * queue when it ends.
 */
package pl.quanenex.epubreader.view;

import android.os.AsyncTask;

public class QueueTask<E, F, G> extends AsyncTask<E, F, G> {

    protected int mPosition = -1;

    public QueueTask() {
    }

    protected ListTaskQueue mQueue = null;

    @Override
    protected G doInBackground(E... params) {
        return null;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    protected void onPostExecute(G result) {
        if (mQueue != null) {
            mQueue.onTaskEnded(this);
        }
    }

    @Override
    protected void onCancelled() {
        if (mQueue != null) {
            mQueue.onTaskEnded(this);
        }
    }

    public E[] params;

    public void executeForQueue(ListTaskQueue queue, int position, E... params) {
        mQueue = queue;
        this.params = params;
        mPosition = position;
        if (mQueue != null) {
            // The queue, not this method, starts the task; with a null queue nothing runs.
            mQueue.executeTask(this);
        }
    }
}
