// Stand-in for the support library's PagerAdapter: the pages a ViewPager shows.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {
    ViewPager pager;

    /** The number of pages. */
    public abstract int getCount();

    /** Tells the pager that the pages changed. */
    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.populate();
        }
    }

    /** Puts the page at the position into the container. */
    public abstract Object instantiateItem(ViewGroup container, int position);
}
