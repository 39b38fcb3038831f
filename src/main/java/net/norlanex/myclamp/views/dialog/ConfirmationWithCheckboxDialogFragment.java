/*
 * Builds an AlertDialog with the stored message and a CheckBox created in code. The checkbox is
 * read only when OK is pressed; its state is then saved to shared preferences, after which the
 * target fragment gets RESULT_OK. Cancel has no listener, so it only closes the dialog, storing
 * nothing and answering nothing.
 */
package net.norlanex.myclamp.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.utils.SharedPreferencesUtils;
import net.norlanex.myclamp.views.BaseDialogFragment;

/**
 * Shows a message with a "never show again" checkbox. OK stores the checkbox and answers the
 * target fragment with RESULT_OK.
 */
public class ConfirmationWithCheckboxDialogFragment extends BaseDialogFragment {

    public static ConfirmationWithCheckboxDialogFragment newInstance(String message) {
        return withMessage(new ConfirmationWithCheckboxDialogFragment(), message);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CheckBox neverShowAgain = new CheckBox(requireActivity());
        neverShowAgain.setText(R.string.never_show_again);
        return new AlertDialog.Builder(requireActivity())
                .setMessage(getMessage())
                .setView(neverShowAgain)
                .setPositiveButton(R.string.ok, (dialog, id) -> {
                    // Storing comes before answering, so the target already sees the new
                    // preference when it handles RESULT_OK.
                    SharedPreferencesUtils.storeNeverShowAgainBoolean(requireActivity(), neverShowAgain.isChecked());
                    // Without a target fragment, only the preference is stored.
                    if (getTargetFragment() != null) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
