package net.norlanex.myclamp.views.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Objects;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.views.BaseDialogFragment;
import net.norlanex.myclamp.views.measures.MeasureViewFragment;

/**
 * Create a dialog to introduce the name of the drafts
 * to store it.
 */
public class DraftNameDialogFragment extends BaseDialogFragment {

    EditText draftName;
    TextView errorMessage;

    public DraftNameDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    @NonNull
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflate view
        final LayoutInflater inflater = Objects.requireNonNull(getActivity()).getLayoutInflater();
        final View rootView = inflater.inflate(R.layout.draft_name_dialog_edit_text, null);
        draftName = rootView.findViewById(R.id.draft_name_edit_text);
        errorMessage = rootView.findViewById(R.id.error_message);
        // Not cancelable, so back presses and outside touches don't close it. Only the two buttons
        // end the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.introduce_draft_number)
                .setCancelable(false)
                .setView(rootView)
                //This listener is overridden in onStart method for avoid that this dialog
                //closes every time that an empty String is introduced
                .setPositiveButton(R.string.ok, (dialog, id) ->
                        getTargetFragment().onActivityResult(getTargetRequestCode(),
                                Activity.RESULT_OK, getActivity().getIntent()))
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    // Cancel reports RESULT_CANCELED with the activity's own intent, which carries
                    // no draft name.
                    getTargetFragment().onActivityResult(getTargetRequestCode(),
                            Activity.RESULT_CANCELED, getActivity().getIntent());
                    dismiss();
                })
                .create();
    }

    /**
     * Performs some operations necessary before start a Dialog. This includes
     * override the onclick listener for the positive button of this Dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The dialog's buttons can only be fetched once the dialog exists, so the positive
        // listener is replaced here rather than in onCreateDialog. The replacement stops a click
        // from closing the dialog automatically.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(v -> onAcceptButtonClick());
        }
    }

    /**
     * Checks that the Draft's name introduced by the user in the corresponding
     * EditText is not empty and returns it to the target fragment
     */
    public void onAcceptButtonClick() {
        String result = draftName.getText().toString();
        // Only the exact empty string is rejected. A name of spaces such as "  " passes. On
        // rejection the dialog stays open with the error shown.
        if (!result.equals("")) {
            Intent data = new Intent();
            data.putExtra(MeasureViewFragment.EXTRA_DRAFT_NAME, result);
            if (getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(),
                        Activity.RESULT_OK,
                        data);
            }
            dismiss();
        } else {
            errorMessage.setVisibility(View.VISIBLE);
        }
    }

}
