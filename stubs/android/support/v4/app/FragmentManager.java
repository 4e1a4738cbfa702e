// Stand-in for the support library's FragmentManager: hands on to the framework FragmentManager.
package android.support.v4.app;

public final class FragmentManager {
    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** Begins a transaction. */
    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /** The fragment added under the tag, or null. */
    public Fragment findFragmentByTag(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }

    /** The fragment with the view id, or null. */
    public Fragment findFragmentById(int id) {
        return (Fragment) manager.findFragmentById(id);
    }
}
