/*
 * Shows one Address as a single line of text and turns a tap on that text into a selection report
 * followed by dismissal of the dialog.
 */
package net.norlanex.myclamp.control;

import android.location.Address;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;
import net.norlanex.myclamp.views.interfaces.ConfirmationDialogFragmentCommunication;

public class ConfirmationDialogAddressesHolder  extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView addressTextView;
    private final ConfirmationDialogFragmentCommunication confirmationDialogFragmentCommunication;

    private final AdapterListOnClickListener.AdapterListener adapterListener;

    public ConfirmationDialogAddressesHolder(@NonNull View itemView, ConfirmationDialogFragmentCommunication confirmationDialogFragmentCommunication, AdapterListOnClickListener.AdapterListener adapterListener) {
        super(itemView);
        addressTextView = itemView.findViewById(R.id.address_text_view);
        this.adapterListener = adapterListener;
        this.confirmationDialogFragmentCommunication = confirmationDialogFragmentCommunication;
        // Only the text view listens for clicks, so a tap elsewhere in the row does nothing.
        addressTextView.setOnClickListener(this);
    }

    public void bindAddress(Address address){
        addressTextView.setText(getAddress(address));
    }

    private String getAddress(Address address) {
        List<String> addressInfo = new ArrayList<>();
        for (int i = 0; i < address.getMaxAddressLineIndex() + 1; i++) {
            addressInfo.add(address.getAddressLine(i));
        }
        return TextUtils.join(" ", addressInfo);
    }

    @Override
    public void onClick(View v) {
        // The selection is reported before the dialog is dismissed. getAdapterPosition can be
        // RecyclerView.NO_POSITION (-1) while the layout is pending.
        adapterListener.onItemSelected(getAdapterPosition());
        confirmationDialogFragmentCommunication.dismissDialog();
    }
}
