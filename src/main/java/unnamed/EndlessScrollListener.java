package unnamed;

import android.widget.AbsListView;

/**
 * A list scroll listener that reports every scroll, and asks for the next page once the rows left
 * below the visible ones are no more than the threshold and the last page asked for has come in.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private final int visibleThreshold;
    private int currentPage = 0;
    private int previousTotal = 0;
    /**
     * Starts true, so the first rows that come in count as page 1 before any load is asked for.
     */
    private boolean loading = true;

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public abstract void onLoadMore(int pageNumber, int totalItemsCount);

    public abstract void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // A load counts as done only when the total grows. An answer with no new rows leaves
        // loading true, and no more pages are asked for.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = true;
            // Threshold 5, 20 rows, first visible 8 and 10 visible: 8 + 10 + 5 = 23 >= 20, so page
            // 2 is asked for.
            onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
