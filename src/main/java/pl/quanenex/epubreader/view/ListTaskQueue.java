package pl.quanenex.epubreader.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs at most maxActivated tasks at once. The rest wait in a list capped at maxWaiting, newest
 * first, so the latest requests start before older ones.
 */
public class ListTaskQueue {

    protected int maxActivated = 5;

    protected int maxWaiting = 10;

    protected int mFirstVisible = -1;
    protected int mLastVisible = -1;

    protected List<QueueTask> mActivated = new ArrayList<QueueTask>();
    protected List<QueueTask> mWaiting = new ArrayList<QueueTask>();

    public ListTaskQueue() {

    }

    public ListTaskQueue(int maxActivated, int maxWaiting) {
        this.maxActivated = maxActivated;
        this.maxWaiting = maxWaiting;
    }

    protected boolean checkIfCanStart() {
        return mActivated.size() < maxActivated;
    }

    protected void addToActivated(QueueTask task) {
        mActivated.add(0, task);
        task.execute(task.params);
    }

    /**
     * When the list is full, the task at index maxWaiting - 1 is dropped and never runs; with 10
     * waiting, the oldest goes and the new task takes the front.
     */
    protected void addToWaiting(QueueTask task) {
        if (mWaiting.size() >= maxWaiting) {
            // Remove last elements
            mWaiting.remove(maxWaiting - 1);
        }

        // Add on first position
        mWaiting.add(0, task);
    }

    // A task is useless when its position is outside the visible range
    protected boolean checkIfUseless(QueueTask task) {

        int position = task.getPosition();

        return position < mFirstVisible || position > mLastVisible;
    }

    /**
     * The newest waiting task is the one promoted.
     */
    protected void swapFromWaitingToActivatedIfCan() {
        // If waiting statement is not empty
        if (!mWaiting.isEmpty()) {
            // Put first element to activated list
            addToActivated(mWaiting.get(0));

            // Remove first element from waiting list
            mWaiting.remove(0);
        }
    }

    public void executeTask(QueueTask task) {
        if (checkIfCanStart()) {
            // Add to activated
            addToActivated(task);
        } else {
            // Add to waiting
            addToWaiting(task);
        }
    }

    /**
     * Must be called once for every task that finishes; otherwise its slot stays taken and waiting
     * tasks never start.
     */
    public void onTaskEnded(QueueTask task) {
        // Remove from activated tasks
        mActivated.remove(task);

        // Check if we could start executing from waiting list
        swapFromWaitingToActivatedIfCan();
    }
}
