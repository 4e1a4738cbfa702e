// Stand-in for the support library's FragmentTransaction: hands on to the framework FragmentTransaction.
package android.support.v4.app;

public final class FragmentTransaction {
    final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Removes the fragment. */
    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    /** Adds the transaction to the back stack under the name. */
    public FragmentTransaction addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }
}
