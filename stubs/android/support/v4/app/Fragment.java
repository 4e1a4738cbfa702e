// Stand-in for the support library's Fragment: a framework Fragment whose lifecycle calls reach the obfuscated names the code overrides.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {
    /** Makes the fragment of the named class with the arguments. */
    public static Fragment a(Context context, String className, Bundle arguments) {
        return (Fragment) instantiate(context, className, arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        c(savedInstanceState);
    }

    public void c(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        x();
    }

    public void x() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        f();
    }

    public void f() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        z();
    }

    public void z() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        c();
    }

    public void c() {
        super.onDetach();
    }

    public final FragmentActivity j() {
        return (FragmentActivity) getActivity();
    }

    public final String a(int resId) {
        return getString(resId);
    }

    public final String a(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public final void a(Intent intent) {
        startActivity(intent);
    }

    public final void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** Sets the arguments. */
    public final void e(Bundle arguments) {
        setArguments(arguments);
    }

    public final Bundle i() {
        return getArguments();
    }

    public final boolean r() {
        return isHidden();
    }

    public final boolean s() {
        return getRetainInstance();
    }

    /** The fragment manager this fragment is in. */
    public final FragmentManager l() {
        return new FragmentManager(getFragmentManager());
    }

    /** The fragment manager of the fragments inside this one. */
    public final FragmentManager m() {
        return new FragmentManager(getChildFragmentManager());
    }
}
