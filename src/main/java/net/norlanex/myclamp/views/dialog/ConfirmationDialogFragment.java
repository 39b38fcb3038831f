package net.norlanex.myclamp.views.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.utils.Constants;
import net.norlanex.myclamp.views.BaseDialogFragment;
import net.norlanex.myclamp.views.interfaces.OnOKClikedListener;

/**
 * Shows a message with OK and Cancel; the host activity, an OnOKClikedListener, gets the answer.
 */
public class ConfirmationDialogFragment extends BaseDialogFragment {

    public static ConfirmationDialogFragment newInstance(String message) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();
        Bundle args = new Bundle();
        args.putString(Constants.ARGUMENT_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        OnOKClikedListener listener = (OnOKClikedListener) requireActivity();
        return new AlertDialog.Builder(requireActivity())
                .setMessage(requireArguments().getString(Constants.ARGUMENT_MESSAGE))
                .setPositiveButton(R.string.ok, (dialog, id) -> listener.onConfirmationDialogPositiveClick())
                .setNegativeButton(R.string.cancel, (dialog, id) -> listener.onConfirmationDialogNegativeClick())
                .create();
    }
}
