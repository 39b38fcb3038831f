/*
 * Lists candidate Address results in a RecyclerView inside a confirmation dialog. Each row holder
 * gets the dialog communication object and this adapter. A tap goes from the holder to
 * onItemSelected here and then, as a bare position, to the view listener, which has to map it back
 * into the same addresses list.
 */
package net.norlanex.myclamp.control;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;
import net.norlanex.myclamp.views.interfaces.ConfirmationDialogFragmentCommunication;

public class ConfirmationDialogAddressesAdapter extends RecyclerView.Adapter<ConfirmationDialogAddressesHolder> implements AdapterListOnClickListener.AdapterListener{


    private final List<Address> addresses;
    private final Context context;
    private final AdapterListOnClickListener.ViewListener viewListener;
    private final ConfirmationDialogFragmentCommunication confirmationDialogFragmentCommunication;

    public ConfirmationDialogAddressesAdapter(List<Address> addresses,
                                              Context context,
                                              AdapterListOnClickListener.ViewListener viewListener,
                                              ConfirmationDialogFragmentCommunication confirmationDialogFragmentCommunication){
        this.addresses = addresses;
        this.context = context;
        this.viewListener = viewListener;
        this.confirmationDialogFragmentCommunication = confirmationDialogFragmentCommunication;
    }
    @NonNull
    @Override
    public ConfirmationDialogAddressesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context passed to the constructor, not the parent's context.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.list_item_address, parent, false);
        return new ConfirmationDialogAddressesHolder(view, confirmationDialogFragmentCommunication, this);
    }

    @Override
    public void onBindViewHolder(@NonNull ConfirmationDialogAddressesHolder holder, int position) {
        // Rows follow the list order, so position n in onItemSelected refers to addresses.get(n).
        holder.bindAddress(addresses.get(position));
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public void onItemSelected(int position) {
        // The position is forwarded without a range check. MyClampListAdapter does check the
        // range.
        viewListener.onItemSelected(position);
    }
}
