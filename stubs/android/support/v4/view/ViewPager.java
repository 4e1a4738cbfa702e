// Stand-in for the support library's ViewPager: a small pager (no swiping) that shows the adapter's page for the current item and reports page changes.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private aa_2 adapter;
    private bt listener;
    private int currentItem;
    private int shownItem = -1;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the adapter and shows its page for the current item. */
    public void a(aa_2 pagerAdapter) {
        adapter = pagerAdapter;
        adapter.pager = this;
        shownItem = -1;
        populate();
    }

    /** Sets the listener told of page changes. */
    public void a(bt pageChangeListener) {
        listener = pageChangeListener;
    }

    /** Moves to the item, shows its page and reports the change. */
    public void a(int item) {
        if (adapter == null || adapter.b() <= 0) {
            return;
        }
        int target = Math.max(0, Math.min(item, adapter.b() - 1));
        if (target == currentItem) {
            return;
        }
        currentItem = target;
        populate();
        if (listener != null) {
            listener.a_(target);
        }
    }

    void populate() {
        if (adapter != null && currentItem < adapter.b() && shownItem != currentItem) {
            shownItem = currentItem;
            adapter.instantiateItem(this, currentItem);
        }
    }
}
