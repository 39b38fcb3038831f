/*
 * Holds one device row of a RecyclerView list. The constructor finds the row container and the
 * name text view once, then sends taps on the container to the supplied listener with the row's
 * position. getDeviceName exposes the name view so it can be filled in.
 */
package net.norlanex.myclamp.views.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;

public class MyClampListViewHolder extends RecyclerView.ViewHolder {

    private final AdapterListOnClickListener.AdapterListener onClickListener;
    LinearLayout viewHolderContainer;
    protected TextView deviceName;

    public MyClampListViewHolder(View itemView,
                                 AdapterListOnClickListener.AdapterListener onClickListener) {
        super(itemView);
        viewHolderContainer = itemView.findViewById(R.id.view_holder_device_list_item_container);
        deviceName = itemView.findViewById(R.id.device_name);
        this.onClickListener = onClickListener;
        // The position is read when the tap happens, not when the row is built, so a reused row
        // reports its current place; it can be RecyclerView.NO_POSITION (-1) while the row is
        // being removed.
        viewHolderContainer.setOnClickListener(
                v -> this.onClickListener.onItemSelected(getAdapterPosition()));
    }

    public TextView getDeviceName() {
        return deviceName;
    }

}
