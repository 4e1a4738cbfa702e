// Stand-in for the support library's ViewPager: a small pager (no swiping) that shows the adapter's page for the current item and reports page changes.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentItem;
    private int shownItem = -1;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the adapter and shows its page for the current item. */
    public void setAdapter(PagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
        adapter.pager = this;
        shownItem = -1;
        populate();
    }

    /** Sets the listener told of page changes. */
    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        listener = pageChangeListener;
    }

    /** Moves to the item, shows its page and reports the change. */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        int target = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (target == currentItem) {
            return;
        }
        currentItem = target;
        populate();
        if (listener != null) {
            // onPageScrolled and onPageScrollStateChanged are never called by this pager, unlike
            // the support library's, which reports scrolling.
            listener.onPageSelected(target);
        }
    }

    /** Told of page changes. */
    public interface OnPageChangeListener {
        /** The page at the position scrolled by the offset. */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** The page at the position was selected. */
        void onPageSelected(int position);

        /** The scroll state changed. */
        void onPageScrollStateChanged(int state);
    }

    void populate() {
        if (adapter != null && currentItem < adapter.getCount() && shownItem != currentItem) {
            shownItem = currentItem;
            // Only the current page is built; the support library also keeps one page on each
            // side.
            adapter.instantiateItem(this, currentItem);
        }
    }
}
