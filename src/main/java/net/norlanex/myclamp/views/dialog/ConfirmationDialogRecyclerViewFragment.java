/*
 * Puts a RecyclerView inside an AlertDialog. Its adapter gets the host activity's address list and
 * this fragment in two roles, as ViewListener and as ConfirmationDialogFragmentCommunication, so
 * it can report a pick or close the dialog. The host must implement AddressCommunicator,
 * AddressResultReceiverListener and OnConfirmationDialogFragmentClikedListener. Each cast happens
 * only when it is needed, so a missing interface fails at that moment. This dialog sets and reads
 * no message argument.
 */
package net.norlanex.myclamp.views.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.control.ConfirmationDialogAddressesAdapter;
import net.norlanex.myclamp.views.BaseDialogFragment;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;
import net.norlanex.myclamp.views.interfaces.AddressCommunicator;
import net.norlanex.myclamp.views.interfaces.AddressResultReceiverListener;
import net.norlanex.myclamp.views.interfaces.ConfirmationDialogFragmentCommunication;
import net.norlanex.myclamp.views.interfaces.OnConfirmationDialogFragmentClikedListener;

/**
 * Lists the host's addresses (AddressCommunicator); a tap hands its position to the host's
 * AddressResultReceiverListener, cancel calls its OnConfirmationDialogFragmentClikedListener.
 */
public class ConfirmationDialogRecyclerViewFragment extends BaseDialogFragment
        implements AdapterListOnClickListener.ViewListener, ConfirmationDialogFragmentCommunication {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The list is built in code rather than from a layout. A LinearLayoutManager created this
        // way lays rows out vertically.
        RecyclerView addressList = new RecyclerView(requireActivity());
        addressList.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // The address list is read from the host once, when the dialog is created.
        addressList.setAdapter(new ConfirmationDialogAddressesAdapter(
                ((AddressCommunicator) requireActivity()).getListAddress(), requireActivity(), this, this));
        return new AlertDialog.Builder(requireActivity())
                .setView(addressList)
                .setNegativeButton(R.string.cancel, (dialog, id) ->
                        ((OnConfirmationDialogFragmentClikedListener) requireActivity()).onConfirmationDialogFragmentNegativeClick())
                .create();
    }

    /**
     * Only forwards the tapped position to the host. Closing is left to dismissDialog.
     */
    @Override
    public void onItemSelected(int position) {
        ((AddressResultReceiverListener) requireActivity()).getAddressListPosition(position);
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }
}
