/*
 * Holds the views of one book cell on a shelf row and fills them from a BookDB record. create must
 * run before anything else, because it caches the child views and attaches the click and
 * long-click listeners to the cell. bind writes the title, author, cover, progress, last read
 * date, total reading time and selection state. hideItem blanks the cell when no book falls at its
 * position. Both bind and hideItem store the book position as a tag on the item view, and that
 * view is the one handed to the listeners.
 */
package pl.quanenex.epubreader.holder;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import pl.quanenex.epubreader.R;
import pl.quanenex.epubreader.model.BookDB;
import pl.quanenex.epubreader.model.ReadingProgress;
import pl.quanenex.epubreader.view.LoadingImage;
import pl.quanenex.epubreader.view.ProgressReadingBook;

public class BookItemViewHolder {

    private Context mContext;

    private TextView mTitle;
    private TextView mAuthor;
    private LoadingImage mImageBook;
    private ProgressReadingBook mReadingProgress;
    private TextView mLastReadTime;
    private TextView mTotalReadTime;
    private View mItemSelection;
    private View mItemView;

    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;

    /**
     * The listeners are only stored here; create attaches them to the item view.
     */
    public BookItemViewHolder(Context context, View.OnClickListener onClickListener,
                              View.OnLongClickListener onLongClickListener) {
        mContext = context;
        mOnClickListener = onClickListener;
        mOnLongClickListener = onLongClickListener;
    }

    public void create(View convertView) {
        mItemView = convertView;
        mItemView.setOnClickListener(mOnClickListener);
        mItemView.setOnLongClickListener(mOnLongClickListener);
        mItemSelection = convertView.findViewById(R.id.book_view_selected);
        mTitle = (TextView) convertView.findViewById(R.id.book_title_text_view);
        mAuthor = (TextView) convertView.findViewById(R.id.book_author_text_view);
        mImageBook = (LoadingImage) convertView.findViewById(R.id.book_cover_image_view);
        mReadingProgress = (ProgressReadingBook) convertView.findViewById(R.id.book_reading_progress);
        mLastReadTime = (TextView) convertView.findViewById(R.id.book_last_read_time);
        mTotalReadTime = (TextView) convertView.findViewById(R.id.book_total_read_time);
    }

    public void bind(BookDB item, boolean isSelected, int position) {
        mItemView.setTag(R.id.tag_book_position, position);
        // The progress view carries the book id as its own tag, separate from the position tag on
        // the item view.
        mReadingProgress.setTag(item.getId());

        // A recycled cell may have been hidden by hideItem for an earlier row, so it is made
        // visible again here.
        mItemView.setVisibility(View.VISIBLE);

        // Clearing first drops any state left from the book this recycled cell showed before.
        mReadingProgress.clear();
        if (item.isDownloading()) {
            mReadingProgress.setDownloadProgress(0);
        } else {
            setProgressReadingProgressView(item, mReadingProgress);
        }
        mTitle.setText(item.getTitle());
        mAuthor.setText(item.getAuthor());
        mImageBook.loadImageFrom(item.getCoverURL());
        String lastReadDate = item.getLastReadDate();
        mLastReadTime.setText(mContext.getString(R.string.last_read_pattern, lastReadDate));
        String totalTimeInFormat = item.getReadingProgress().getFormattedTimeReading();
        mTotalReadTime.setText(mContext.getString(R.string.total_time_pattern, totalTimeInFormat));
        setSelectedGridViewItem(isSelected);
        checkedItem(isSelected);
    }

    public void hideItem(int position) {
        mItemView.setTag(R.id.tag_book_position, position);
        // INVISIBLE rather than GONE keeps the cell's space, so the books before it on the row
        // keep their columns.
        mItemView.setVisibility(View.INVISIBLE);
    }

    private void setProgressReadingProgressView(BookDB book, ProgressReadingBook prb) {
        ReadingProgress progress = book.getReadingProgress();
        // A null or empty file name resets the view to its initial state; otherwise it shows the
        // read percentage and is marked as finished downloading.
        if (book.getFileName() == null || "".equals(book.getFileName())) {
            prb.resetViewToInitState();
        } else {
            prb.setProgress(progress.getReadProgressPercent());
            prb.setFinishDownload();
        }
    }

    /**
     * Applies the state to both presentations: the overlay view used by grid cells and the checked
     * state of a Checkable item view.
     */
    public void checkedItem(boolean isChecked) {
        setSelectedGridViewItem(isChecked);
        setSelectedListViewItem(isChecked);
    }

    protected void setSelectedGridViewItem(boolean selected) {
        int visibility = selected ? View.VISIBLE : View.GONE;
        mItemSelection.setVisibility(visibility);
    }

    protected void setSelectedListViewItem(boolean isSelected) {
        // Only item views that implement Checkable have a checked state; any other view is left as
        // it is.
        if (mItemView instanceof Checkable) {
            ((Checkable) mItemView).setChecked(isSelected);
        }
    }


}
