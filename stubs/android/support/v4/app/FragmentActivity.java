// Stand-in for the support library's FragmentActivity: a framework Activity whose fragments the framework FragmentManager runs.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    /** The activity's fragment manager. */
    public FragmentManager getSupportFragmentManager() {
        // Returns a new wrapper on every call, unlike the support library.
        return new FragmentManager(getFragmentManager());
    }
}
