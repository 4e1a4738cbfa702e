// Stand-in for the support library's ViewPager.OnPageChangeListener (obfuscated name bt).
package android.support.v4.view;

public interface bt {
    /** The page at the position scrolled by the offset. */
    void a(int position, float positionOffset);

    /** The page at the position was selected. */
    void a_(int position);

    /** The scroll state changed. */
    void b(int state);
}
