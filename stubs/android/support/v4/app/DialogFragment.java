// Stand-in for the support library's DialogFragment: shows the fragment's view in a framework Dialog.
package android.support.v4.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    private Dialog dialog;
    private boolean dismissed;
    private boolean viewDestroyed;
    private int backStackId = -1;

    /** Shows the dialog: adds this fragment under the tag and commits the transaction. */
    public int show(FragmentTransaction transaction, String tag) {
        transaction.transaction.add(this, tag);
        backStackId = transaction.transaction.commit();
        return backStackId;
    }

    /** Dismisses the dialog and takes this fragment away. */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (dialog != null) {
            dialog.dismiss();
        }
        if (backStackId >= 0) {
            getFragmentManager().popBackStack(backStackId, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /** The dialog. */
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // This is always a plain Dialog. The support library builds its dialog through
        // onCreateDialog, so a subclass's onCreateDialog is never called here.
        dialog = new Dialog(getActivity());
        dialog.setOnDismissListener(this);
        return (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null) {
            // The support library throws IllegalStateException when the view already has a parent;
            // this stub sets the view without that check.
            dialog.setContentView(view);
        }
        dialog.setOwnerActivity(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog != null) {
            viewDestroyed = false;
            dialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog != null) {
            viewDestroyed = true;
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!viewDestroyed) {
            dismiss();
        }
    }
}
