// Stand-in for the support library's FragmentPagerAdapter: puts each page's fragment into the pager through the FragmentManager.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The fragment for the page at the position. */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        // getItem runs every time; the support library reuses a fragment it finds by tag and
        // commits later.
        fragmentManager.manager.beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
        return fragment;
    }
}
