/*
 * Builds an AlertDialog from the message stored by withMessage and sends each button press to the
 * host activity. The cast in onCreateDialog throws ClassCastException if the activity does not
 * implement OnOKClikedListener. Closing the dialog with back or a tap outside calls neither
 * method.
 */
package net.norlanex.myclamp.views.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.views.BaseDialogFragment;
import net.norlanex.myclamp.views.interfaces.OnOKClikedListener;

/**
 * Shows a message with OK and Cancel; the host activity, an OnOKClikedListener, gets the answer.
 */
public class ConfirmationDialogFragment extends BaseDialogFragment {

    public static ConfirmationDialogFragment newInstance(String message) {
        return withMessage(new ConfirmationDialogFragment(), message);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast is taken each time the dialog is created, so a dialog recreated after a
        // configuration change talks to the new activity.
        OnOKClikedListener listener = (OnOKClikedListener) requireActivity();
        return new AlertDialog.Builder(requireActivity())
                .setMessage(getMessage())
                .setPositiveButton(R.string.ok, (dialog, id) -> listener.onConfirmationDialogPositiveClick())
                .setNegativeButton(R.string.cancel, (dialog, id) -> listener.onConfirmationDialogNegativeClick())
                .create();
    }
}
