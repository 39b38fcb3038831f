package net.norlanex.myclamp.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.norlanex.myclamp.MyClampApplication;
import net.norlanex.myclamp.R;
import net.norlanex.myclamp.control.MyClampListAdapter;
import net.norlanex.myclamp.service.BluetoothDevicesScanner;
import net.norlanex.myclamp.views.BaseDialogFragment;
import net.norlanex.myclamp.views.interfaces.DeviceScannerCallback;
import net.norlanex.myclamp.views.interfaces.MyClampListOnClickListener;
import net.norlanex.myclamp.views.measures.MeasureViewFragment;

/**
 * Class to scan for bluetooth devices and display the list of detected devices
 */
public class DeviceScannerDialogFragment extends BaseDialogFragment implements MyClampListOnClickListener.ViewListener {

    public static final String TAG = "DeviceScannerDialogFragment";
    protected RecyclerView myClampListRv;
    protected ProgressBar progressBar;
    protected ImageView refreshButton;
    private BluetoothDevicesScanner bluetoothDevicesScanner;
    private List<BluetoothDevice> myClampList;
    private MyClampListAdapter myClampListAdapter;

    /**
     * Creates an instance of the DeviceScannerDialogFragment class
     */
    public DeviceScannerDialogFragment() {
    }

    /**
     * This method is called when the fragment is attached to its context.
     *
     * @param context (Context) to be associated with this fragment
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * This method is called for configuring
     * the Dialog object (this case, an AlertDialog)
     *
     * @param savedInstanceState (Bundle) that contains the goal value of this activity
     * @return (Dialog) dialog shown by this Dialog fragment
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflate view
        final LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog hosts the view through setView
        // below.
        final View rootView = inflater.inflate(R.layout.dialog_fragment_device_scanner, null);

        myClampListRv = rootView.findViewById(R.id.my_clamp_list);
        progressBar = rootView.findViewById(R.id.scanning_progress_bar);
        refreshButton = rootView.findViewById(R.id.refresh_button);
        // The button starts a new scan. refreshList hides it and onStopScanning shows it again, so
        // a second scan can't be started from it while one runs.
        refreshButton.setOnClickListener((view) -> refreshList());

        // The adapter has to exist before the scan starts, since the scanner callback adds found
        // devices to it.
        setRecyclerView();
        setDeviceScanner(requireActivity());

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_devices)
                .setView(rootView)
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> dismiss())
                .create();
    }

    /**
     * Hides the refresh button and shows the progress bar until onStopScanning swaps them back.
     */
    protected void refreshList() {
        refreshButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        bluetoothDevicesScanner.scanLeDevice(true);

    }

    private void setRecyclerView() {
        myClampList = new ArrayList<>();
        myClampListRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        myClampListAdapter = new MyClampListAdapter(myClampList, this);
        myClampListRv.setAdapter(myClampListAdapter);
    }

    /**
     * Builds the scanner with a callback that filters what is listed, then starts scanning
     * straight away.
     */
    private void setDeviceScanner(FragmentActivity fragmentActivity) {
        DeviceScannerCallback deviceScannerCallback = new DeviceScannerCallback() {
            @Override
            public void onDeviceDiscovered(BluetoothDevice device) {

                // Only devices whose advertised name contains "MyClamp" are listed. Each one is
                // also stored in the application as the last connected device.
                if (device.getName() != null && device.getName().contains("MyClamp")) {
                    myClampListAdapter.addDevice(device);
                    MyClampApplication application = (MyClampApplication) fragmentActivity.getApplication();
                    application.setLastDeviceConnected(device);
                }

                // A device without name is listed when it is the last connected one
                if (fragmentActivity != null) {
                    MyClampApplication myClampApplication =
                            (MyClampApplication) fragmentActivity.getApplication();
                    if (myClampApplication != null) {
                        BluetoothDevice lastDeviceConnected = myClampApplication.getLastDevice();
                        // A nameless device is matched to the stored last device by address, and
                        // the stored instance is added instead of the one just found.
                        if (lastDeviceConnected != null && device.getName() == null
                                && device.getAddress().contentEquals(lastDeviceConnected.getAddress())) {
                            myClampListAdapter.addDevice(lastDeviceConnected);
                        }
                    }
                }

            }

            // Ends the scanning state in the UI so the user can refresh again.
            @Override
            public void onStopScanning(boolean isTimedOut) {
                progressBar.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }
        };
        bluetoothDevicesScanner = new BluetoothDevicesScanner(deviceScannerCallback);
        bluetoothDevicesScanner.scanLeDevice(true);
    }

    /**
     * This method is called when we touch an item from the list of bluetooth devices,
     * it stops the scan and returns the selected device to the target fragment
     *
     * @param device (BluetoothDevice) where the user wants to connect
     */
    @Override
    public void onItemSelected(BluetoothDevice device) {
        // The scan is stopped before dismissing, so later discoveries no longer reach this
        // dialog's list.
        bluetoothDevicesScanner.scanLeDevice(false);
        Intent intent = new Intent();
        // A result is sent only when a target fragment is set, and the dialog closes either way.
        intent.putExtra(MeasureViewFragment.EXTRA_BLUETOOTH_DEVICE, device);
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                    intent);
        }
        dismiss();
    }
}
