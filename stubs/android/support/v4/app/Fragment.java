// Stand-in for the support library's Fragment: a framework Fragment. The framework's getFragmentManager and
// getChildFragmentManager are final, so the support library's forms of them keep the short names l and m.
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;

public class Fragment extends android.app.Fragment {
    /** Makes the fragment of the named class with the arguments. */
    public static Fragment instantiate(Context context, String className, Bundle arguments) {
        return (Fragment) android.app.Fragment.instantiate(context, className, arguments);
    }

    /** The fragment manager this fragment is in. */
    public final FragmentManager l() {
        // Returns a new wrapper on every call, whereas the support library always returns the same
        // manager.
        return new FragmentManager(getFragmentManager());
    }

    /** The fragment manager of the fragments inside this one. */
    public final FragmentManager m() {
        return new FragmentManager(getChildFragmentManager());
    }
}
