/*
 * Same message dialog as ConfirmationDialogFragment, but it answers a target fragment instead of
 * the activity. The caller must set the target fragment and request code before showing it. answer
 * calls the target's onActivityResult directly with that request code and null data, so the caller
 * tells the two buttons apart only by resultCode.
 */
package net.norlanex.myclamp.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.views.BaseDialogFragment;

/**
 * Shows a message with OK and Cancel; the target fragment gets the answer in onActivityResult as
 * RESULT_OK or RESULT_CANCELED.
 */
public class ConfirmationDialogWithoutInterfaceFragment extends BaseDialogFragment {

    public static ConfirmationDialogWithoutInterfaceFragment newInstance(String message) {
        return withMessage(new ConfirmationDialogWithoutInterfaceFragment(), message);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(getMessage())
                .setPositiveButton(R.string.ok, (dialog, id) -> answer(Activity.RESULT_OK))
                .setNegativeButton(R.string.cancel, (dialog, id) -> answer(Activity.RESULT_CANCELED))
                .create();
    }

    private void answer(int resultCode) {
        // Without a target, both buttons just close the dialog and deliver no answer.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, null);
        }
    }
}
