// Stand-in for the support library's FragmentPagerAdapter (obfuscated name w_2): puts each page's fragment into the pager through the FragmentManager.
package android.support.v4.app;

import android.support.v4.view.aa_2;
import android.view.ViewGroup;

public abstract class w_2 extends aa_2 {
    private final FragmentManager fragmentManager;

    public w_2(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The fragment for the page at the position. */
    public abstract Fragment a(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = a(position);
        fragmentManager.manager.beginTransaction().replace(container.getId(), fragment).commitAllowingStateLoss();
        return fragment;
    }
}
