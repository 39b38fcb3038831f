/*
 * Lists discovered Bluetooth devices by name, or by hardware address when the name is null, and
 * grows as devices are added. A tap comes back as a position and is turned into the
 * BluetoothDevice at that position before it reaches the listener.
 */
package net.norlanex.myclamp.control;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.views.dialog.MyClampListViewHolder;
import net.norlanex.myclamp.views.interfaces.AdapterListOnClickListener;
import net.norlanex.myclamp.views.interfaces.MyClampListOnClickListener;

public class MyClampListAdapter extends RecyclerView.Adapter<MyClampListViewHolder> implements AdapterListOnClickListener.AdapterListener {

    private final List<BluetoothDevice> myClampDevices;
    private final MyClampListOnClickListener.ViewListener deviceClickListener;

    public MyClampListAdapter(List<BluetoothDevice> devices, MyClampListOnClickListener.ViewListener deviceClickListener) {
        this.deviceClickListener = deviceClickListener;
        this.myClampDevices = devices;
    }

    @Override
    @NonNull
    public MyClampListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyClampListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_holder_device_list_item, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull MyClampListViewHolder holder, int position) {
        // getName returns null when no name is known for the device, so the hardware address is
        // shown instead.
        if (myClampDevices.get(position).getName() != null) {
            holder.getDeviceName().setText(myClampDevices.get(position).getName());
        } else {
            holder.getDeviceName().setText(myClampDevices.get(position).getAddress());
        }
    }

    @Override
    public int getItemCount() {
        return myClampDevices.size();
    }

    public synchronized void addDevice(BluetoothDevice device) {
        // BluetoothDevice equality compares hardware addresses, so a device that is reported twice
        // is listed once. The list is redrawn even when nothing was added.
        if (!myClampDevices.contains(device)) {
            myClampDevices.add(device);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        // Removing the list's own elements from itself empties it.
        myClampDevices.removeAll(myClampDevices);
        notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(int position) {
        // Positions outside the list are dropped, such as -1 from a holder whose position is
        // unknown.
        if (position >= 0 && position < myClampDevices.size()) {
            deviceClickListener.onItemSelected(myClampDevices.get(position));
        }
    }
}
