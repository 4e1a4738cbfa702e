// Stand-in for the support library's PagerAdapter (obfuscated name aa_2): the pages a ViewPager shows.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class aa_2 {
    ViewPager pager;

    /** The number of pages. */
    public abstract int b();

    /** Tells the pager that the pages changed. */
    public void c() {
        if (pager != null) {
            pager.populate();
        }
    }

    /** Puts the page at the position into the container. */
    public abstract Object instantiateItem(ViewGroup container, int position);
}
