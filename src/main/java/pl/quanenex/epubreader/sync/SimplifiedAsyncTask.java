package pl.quanenex.epubreader.sync;

import android.content.Context;
import android.os.AsyncTask;

import pl.quanenex.epubreader.api.Api;
import pl.quanenex.epubreader.debug.MyLog;

/**
 * Abstrakcyjna klasa pomocnicza, która uprasza tworzenie zadań responsywnych
 * korzystających z AsyncTask.
 */
public abstract class SimplifiedAsyncTask<T> extends AsyncTask<Void, Integer, T> {

    /**
     * Base task: subclasses implement call, and the result or exception is routed to onSuccess or
     * onException on the UI thread.
     */
    private static final String TAG = SimplifiedAsyncTask.class.getSimpleName();
    protected Context mContext;
    private Exception mException;
    protected AsyncStatus currentStatus;

    public SimplifiedAsyncTask(Context ctx) {
        mContext = ctx;
    }

    /**
     * Każda metoda przesłaniająca powinna wywołać super.onPreExecute().
     * Oznacza ona zadanie jako uruchomione.
     *
     * @see AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Overrides must call super, or the status stays unset until doInBackground.
        currentStatus = AsyncStatus.RUNNING;
    }

    /**
     * Metoda doInBackground gdzie zostaje wykonane całe zadanie.
     * Zadanie nie jest wykonywane, jeśli zostało anulowane; wyjątek z call()
     * zostaje zapamiętany i przekazany później do onException.
     *
     * @see AsyncTask#doInBackground(Object[])
     */
    @Override
    protected T doInBackground(Void... voids) {
        // Status is also set here, so it is not null by the time onPostExecute checks it.
        currentStatus = AsyncStatus.RUNNING;
        T result = null;
        if (!isCancelled()) {
            try {
                result = call();
            } catch (Exception e) {
                // The exception is kept and handed to onException on the UI thread, because
                // nothing thrown here reaches onPostExecute.
                mException = e;
            }
        }
        return result;
    }

    protected abstract T call() throws Exception;

    /**
     * Metoda wywoływania po zakończeniu doInBackground(Params... params).
     * Wywołuje onException, jeśli wystąpił wyjątek, a w przeciwnym razie
     * onSuccess, o ile zadanie nie zostało zakończone.
     *
     * @see AsyncTask#onPostExecute(Object)
     */
    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        // An exception takes priority over the result, which is null in that case.
        if (mException != null) {
            onException(mException);
        } else {
            // onSuccess is skipped when the task was cancelled or is already finished.
            if (!isFinished()) {
                onSuccess(result);
            }
        }
        currentStatus = AsyncStatus.FINISHED;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        currentStatus = AsyncStatus.FINISHED;
    }

    @Override
    protected void onCancelled(T t) {
        super.onCancelled(t);
        currentStatus = AsyncStatus.FINISHED;
    }

    protected abstract void onSuccess(T result);

    protected abstract void onException(Exception exception);

    public boolean isFinished(){
        // A null status means the task never reached onPreExecute or doInBackground.
        return isCancelled() || currentStatus == null || AsyncStatus.FINISHED.equals(currentStatus);
    }

    public static enum AsyncStatus {
        RUNNING,
        FINISHED;
    }

    /**
     * Uruchamia zadanie na wspólnym wykonawcy z Api.
     */
    public void execute() {
        try {
            // Every task run this way shares the Api executor.
            executeOnExecutor(Api.getExecutor());
        } catch(Exception e) {
            // AsyncTask throws if the task has already been run, so a second execute is only
            // logged and does nothing.
            MyLog.e(TAG, e);
        }
    }
}
