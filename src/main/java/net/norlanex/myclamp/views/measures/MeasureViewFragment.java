/*
 * Runs a work-sheet screen that connects to a Bluetooth LE clamp, shows its live RMS current and
 * battery state, and collects readings and photo readings into a newest-first list next to a form
 * of work-sheet fields. A device picked in the scanner dialog goes through initBluetooth, which
 * makes a presenter and asks the application to bind the service; the service comes back through
 * onBluetoothServiceConnected. GATT broadcasts then reach mGattUpdateReceiver, which is registered
 * in onResume and unregistered in onPause, and drive displayData and the button state. The form
 * and the list can be saved as drafts in shared preferences or sent to the report preview. Every
 * edit or list change clears the host's measure flag, and every save or clear sets it again.
 */
package net.norlanex.myclamp.views.measures;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.norlanex.myclamp.MyClampApplication;
import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.Draft;
import net.norlanex.myclamp.domain.model.Measure;
import net.norlanex.myclamp.domain.model.MyClampDevice;
import net.norlanex.myclamp.domain.model.PhotoMeasure;
import net.norlanex.myclamp.domain.model.RecordCard;
import net.norlanex.myclamp.service.BluetoothDevicesScanner;
import net.norlanex.myclamp.service.BluetoothLeService;
import net.norlanex.myclamp.utils.BluetoothUtils;
import net.norlanex.myclamp.utils.ConnectivityUtils;
import net.norlanex.myclamp.utils.Constants;
import net.norlanex.myclamp.utils.DateUtils;
import net.norlanex.myclamp.utils.GeolocationUtils;
import net.norlanex.myclamp.utils.GlideUtils;
import net.norlanex.myclamp.utils.SharedPreferencesUtils;
import net.norlanex.myclamp.views.BaseActivity;
import net.norlanex.myclamp.views.dialog.ConfirmationDialogWithoutInterfaceFragment;
import net.norlanex.myclamp.views.dialog.ConfirmationWithCheckboxDialogFragment;
import net.norlanex.myclamp.views.dialog.DeviceScannerDialogFragment;
import net.norlanex.myclamp.views.dialog.DraftNameDialogFragment;
import net.norlanex.myclamp.views.interfaces.BaseActivityFragmentCommunication;
import net.norlanex.myclamp.views.interfaces.DeviceScannerCallback;
import net.norlanex.myclamp.views.interfaces.MeasureFlagCommunication;
import net.norlanex.myclamp.views.measureList.MeasureListActivity;
import net.norlanex.myclamp.views.photoMeasures.PhotoPreviewActivity;
import net.norlanex.myclamp.views.reportPreviewActivity.ReportPreviewActivity;

public class MeasureViewFragment extends Fragment implements BluetoothContract.View, MyClampApplication.PresenterCreated {

    /**
     * Request codes passed to startActivityForResult or setTargetFragment, and onActivityResult
     * switches on them, so each must stay distinct. The Bluetooth-enable request has no case
     * there; its outcome is picked up through bluetoothRequest in onResume instead.
     */
    private static final int REQUEST_DEVICE_SCANNER = 888;
    private static final int CAMERA_ACTIVITY_REQUEST_CODE = 222;
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int MEASURE_LIST_ACTIVITY_REQUEST_CODE = 111;
    private static final int CANCELLABLE_PROGRESS_DIALOG_REQUEST_CODE = 555;
    private static final int REQUEST_IMAGE_CAPTURE = 83;
    private static final int SAVE_DRAFT_REQUEST = 333;
    private static final int CREATE_REPORT_REQUEST = 777;
    private static final int RECONNECT_CONFIRMATION_REQUEST_CODE = 666;
    private static final int DRAFT_NAME_REQUEST = 444;
    private static final String TAG = "MeasureViewFragment";
    /**
     * Extra keys shared with the screens that return results here: the photo preview returns a
     * PhotoMeasure, the draft-name dialog returns a name, the scanner returns a device, and camera
     * or preview results may carry a disconnection flag.
     */
    public static final String EXTRA_MEASURE = "extraMeasure";
    public static final String EXTRA_DRAFT_NAME = "extraDraftName";
    public static final String EXTRA_BLUETOOTH_DEVICE = "extraBluetoothDevice";
    public static final String EXTRA_DISCONNECTED = "extraDisconnected";
    /**
     * Bundle keys for onSaveInstanceState, read back in onViewCreated when the fragment is
     * recreated.
     */
    private static final String SAVED_MEASURE_LIST = "savedMeasureList";
    private static final String SAVED_RECORD_CARD = "savedRecordCard";

    private BaseActivityFragmentCommunication fragmentBaseActivityMeasureViewCommunications;
    private TextView measureData;
    private TextView measureDate;
    private EditText cups;
    private EditText serialNumber;
    private EditText workSheetAddress;
    private EditText workSheet;
    private EditText notes;
    private LinearLayout measureLayout1;
    private LinearLayout measureLayout2;
    private LinearLayout measureLayout3;
    private TextView showMoreMeasures;
    private LinearLayout measureListCardContainer;
    private LinearLayout measureListCardEmptyView;
    private CoordinatorLayout snackBarContainer;
    private Snackbar snackbar;
    private LinearLayout lowBatteryContainer;
    private Button takeMeasureButton;
    private LinearLayout connectionProgressBar;
    private Button myClampConnectionButton;
    private RelativeLayout myClampCardContainer;
    private Button takePhotoMeasureButton;
    private Button createPdfButton;
    private ImageView locationRequest;
    private ProgressBar locationProgressBar;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevicesScanner bluetoothDevicesScanner;
    private BluetoothLeService mBluetoothLeService;
    private MyClampDevice myClampDevice;
    /**
     * Set true only by the GATT connected broadcast and false only in disconnectBluetoothService.
     * It picks the toolbar title and decides whether a scan timeout or a cancelled progress dialog
     * counts as a failed connection.
     */
    private boolean mConnected = false;
    private TextView userName;
    private BluetoothPresenterImpl bluetoothPresenter;
    /**
     * Newest entry first: takeSingleMeasure and the photo result insert at index 0, and
     * updateMeasureList shows indices 0 to 2. It is replaced whole on restore, on draft load and
     * when the list screen returns a list of a different size.
     */
    private List<Measure> measureList;
    private BaseActivity activity;
    /**
     * Recomputed from the list by checkPhotoMeasuresNumber on every updateMeasureList call. The
     * photo button refuses once it reaches 3.
     */
    private int photoMeasureCount = 0;
    /**
     * Last raw RMS string from the device, without the display format, handed to the photo preview
     * so a photo carries the reading of that moment.
     */
    private String rmsValue = "";
    /**
     * Taken from the EXTRA_DISCONNECTED flag of a cancelled camera or preview result. While true,
     * onResume neither rebinds the service nor shows the reading card.
     */
    private boolean disconnected = false;
    /**
     * Set just before the enable-Bluetooth prompt starts. onResume consumes it once and then
     * resumes the scan only if the adapter was really turned on.
     */
    private boolean bluetoothRequest = false;
    /**
     * Never reset, so the low-battery snackbar appears at most once for each instance of this
     * fragment.
     */
    private boolean snackBarShowed = false;
    /**
     * Both fixes stay null until getLocation runs. createRecordCard picks the better of the two
     * for the coordinates, so a form saved before any location request has none.
     */
    private Location locationGps;
    private Location locationWifi;
    private LocationManager locationManager;
    /**
     * Becomes true only when checkPermission finds the camera permission granted. From then on, a
     * missing camera permission is reported as false without asking again.
     */
    private boolean permissionRequested = false;

    /**
     * All callbacks are empty. Registered GPS updates only keep the provider producing fixes for
     * getLastKnownLocation in getLocation, and onDestroy removes the listener.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location loc) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private MeasureFlagCommunication measureFlagCommunication;
    /**
     * draftId -1 means a new work sheet. Any other value is an index into the stored draft list,
     * and draft then holds the entry loaded from that index.
     */
    private Draft draft;
    private int draftId;
    /**
     * Shown through fromHtml as the snackbar text after a leading battery icon.
     */
    private static final String LOW_BATTERY_HTML = "<font color=\"#FABE00\">BATERÍA BAJA! POR FAVOR, CÁMBIELA</font>";

    /**
     * The position is stored under "extraDraftPosition" and read back in onCreate. Pass -1 for a
     * new sheet or a draft-list index to edit that draft.
     */
    public static MeasureViewFragment newInstance(int draftPosition) {
        MeasureViewFragment fragment = new MeasureViewFragment();
        Bundle args = new Bundle();
        args.putInt("extraDraftPosition", draftPosition);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each callback is kept only if the host implements it. Later code calls all three without
     * null checks, so the host must implement BaseActivityFragmentCommunication, BaseActivity and
     * MeasureFlagCommunication.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivityFragmentCommunication) {
            fragmentBaseActivityMeasureViewCommunications = (BaseActivityFragmentCommunication) context;
        }
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
        if (context instanceof MeasureFlagCommunication) {
            measureFlagCommunication = (MeasureFlagCommunication) context;
        }
    }

    /**
     * newInstance always sets the draft argument; -1 is also the fallback when that key is absent.
     * The device scanner is built here and not in the view methods, so it outlives view recreation
     * and is ready for reconnect scans.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            draftId = getArguments().getInt("extraDraftPosition", -1);
        }
        locationManager = (LocationManager) requireActivity().getSystemService(Context.LOCATION_SERVICE);
        setDeviceScanner();
        measureList = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up before the listeners are attached, because setOnClickListeners
        // dereferences every field that getViews fills.
        View root = inflater.inflate(R.layout.fragment_measure_view, container, false);
        getViews(root);
        setOnClickListeners();
        setHasOptionsMenu(true);
        return root;
    }

    /**
     * No output URI is given, so the camera app returns only a thumbnail bitmap in the "data"
     * extra. The REQUEST_IMAGE_CAPTURE branch reads and stores that bitmap.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
    }

    private void setOnClickListeners() {
        myClampConnectionButton.setOnClickListener(v -> initMyClampDeviceScanner());
        takeMeasureButton.setOnClickListener(v -> takeSingleMeasure());
        // A work sheet holds at most three photo readings. With three PhotoMeasure entries in the
        // list a toast is shown, and below three the camera opens only once checkPermission
        // reports the camera permission granted.
        takePhotoMeasureButton.setOnClickListener(v -> {
            if (photoMeasureCount < 3) {
                if (checkPermission()) {
                    dispatchTakePictureIntent();
                }
            } else {
                Toast.makeText(activity, R.string.error_photo_measure_count_reached, Toast.LENGTH_LONG).show();
            }
        });
        createPdfButton.setOnClickListener(v -> openReportPreview());

        locationRequest.setOnClickListener(v -> getLocation());

        // Any change to the five form fields marks the sheet as modified. setText calls also fire
        // these watchers, so loading a record card clears the flag too; onViewCreated sets it back
        // to true after a draft load for that reason.
        cups.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                measureFlagCommunication.setMeasureFlag(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        serialNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                measureFlagCommunication.setMeasureFlag(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        workSheetAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                measureFlagCommunication.setMeasureFlag(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        workSheet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                measureFlagCommunication.setMeasureFlag(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        notes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                measureFlagCommunication.setMeasureFlag(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Measuring stays disabled until the GATT connected broadcast calls
        // setButtonsEnabled(true).
        setButtonsEnabled(false);
        if (savedInstanceState != null) {

            // Restore path: the saved list and form replace whatever onCreate set up. The measure
            // flag is left as the watchers leave it, which is false after setRecordCard.
            measureList = (List<Measure>) savedInstanceState.getSerializable(SAVED_MEASURE_LIST);
            updateMeasureList();
            setRecordCard((RecordCard) savedInstanceState.getSerializable(SAVED_RECORD_CARD));
        } else {
            // Fresh start with a draft index: the draft's name, fields and readings are loaded.
            // Setting the flag to true comes last, so the loaded draft counts as unmodified
            // although setRecordCard fired the watchers.
            if (draftId != -1) {
                draft = SharedPreferencesUtils.getDraftList(activity).get(draftId);
                fragmentBaseActivityMeasureViewCommunications.changeToolbarTitle(draft.getName());
                setRecordCard(draft.getRecordCard());
                measureList = draft.getMeasureList();
                updateMeasureList();
            }
            measureFlagCommunication.setMeasureFlag(true);
        }

        setToolbarTitle();
        setViewsListeners();
        initUserName();

        // Location and both Bluetooth permissions go in one request with PERMISSION_REQUEST_LOCATION,
        // listing only
        // those not yet granted. If all are granted, nothing is asked. Because
        // checkBluetoothPermission passes below API 31, the Bluetooth pair is only requested from
        // API 31 on.
        List<String> permissions = new ArrayList<>();

        if (!checkLocationPermission()) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!checkBluetoothPermission()) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            permissions.add(Manifest.permission.BLUETOOTH_SCAN);
        }

        String[] permissionList = permissions.toArray(new String[permissions.size()]);

        if (permissionList.length != 0) {
            ActivityCompat.requestPermissions(requireActivity(), permissionList, Constants.PERMISSION_REQUEST_LOCATION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on the application context so it pairs with the unregister in onPause. The
        // presenter listener lets the application deliver onBluetoothServiceConnected to this
        // fragment.
        activity.getApplication().registerReceiver(mGattUpdateReceiver, BluetoothUtils.makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        ((MyClampApplication) activity.getApplication()).setBluetoothPresenterListener(this);
        // With a device chosen, no binding and no reported disconnection, the service is bound
        // again. Otherwise an existing presenter is handed the current service and gets back the
        // notifications that onPause turned off, in the same spaced order as
        // enableBluetoothNotifications: battery at once, RMS after 1 s, battery read after 2 s.
        if (!((MyClampApplication) activity.getApplication()).isServiceBounded() && myClampDevice != null && !disconnected) {
            initBluetooth();
        } else if (bluetoothPresenter != null) {
            mBluetoothLeService = ((MyClampApplication) activity.getApplication()).getBluetoothService();
            bluetoothPresenter.setBluetoothService(mBluetoothLeService);
            Handler handler = new Handler();
            bluetoothPresenter.enableBatteryNotifications();
            handler.postDelayed(() -> bluetoothPresenter.enableRMSNotifications(), 1000L);
            handler.postDelayed(() -> bluetoothPresenter.readBatteryLevel(), 2000L);
        }

        // A disconnection reported by the camera or preview screens hides the stale reading card
        // and offers the connect button again.
        if (disconnected) {
            myClampConnectionButton.setVisibility(View.VISIBLE);
            myClampCardContainer.setAlpha(0.0F);
        }
        // Runs once after the enable-Bluetooth prompt returns. bluetoothAdapter was already set by
        // checkBluetoothSupported before the prompt was launched, so it is not null here.
        if (bluetoothRequest) {
            bluetoothRequest = false;
            if (bluetoothAdapter.isEnabled()) {
                initMyClampDeviceScanner();
            } else {
                Toast.makeText(getActivity(), R.string.error_bluetooth_disabled, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Readings are neither received nor streamed while the fragment is paused. onResume
        // re-registers the receiver and enables notifications again.
        activity.getApplication().unregisterReceiver(mGattUpdateReceiver);
        if (bluetoothPresenter != null) {
            bluetoothPresenter.disableBatteryNotifications();
            bluetoothPresenter.disableRMSNotifications();
        }
    }

    // Handles various Bluetooth events.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // On connection the buttons are enabled. Notifications are enabled here only if
            // services were already discovered; otherwise the SERVICES_DISCOVERED branch enables
            // them.
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                mConnected = true;
                Log.i(TAG, "Connected to GATT server.");
                setButtonsEnabled(true);
                if (bluetoothPresenter != null && bluetoothPresenter.gatServices != null) {
                    enableBluetoothNotifications();
                }
                setToolbarTitle();
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                disconnectBluetoothService();
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
                Log.i(TAG, "Gatt services discovered");
                // The service reference arrives through onBluetoothServiceConnected, and
                // initBluetooth creates the presenter before binding, so the presenter exists
                // whenever the service does.
                if (mBluetoothLeService != null) {
                    bluetoothPresenter.setBluetoothGattServices(mBluetoothLeService.getSupportedGattServices());
                    enableBluetoothNotifications();
                }

            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                // The characteristic UUID string decides in displayData whether the value is an
                // RMS reading or a battery level. Data without one is ignored.
                String broadcastString = intent.getStringExtra(BluetoothLeService.EXTRA_CHARACTERISTIC);
                if (broadcastString != null) {
                    displayData(intent.getStringExtra(BluetoothLeService.EXTRA_DATA), broadcastString);
                }
            }
        }
    };

    /**
     * Clears the live reading, disables measuring and brings back the connect button. The dialog
     * it raises returns on RECONNECT_CONFIRMATION_REQUEST_CODE, where OK starts a reconnect scan
     * and cancel unbinds the service.
     */
    private void disconnectBluetoothService() {
        Log.i(TAG, "Disconnected from GATT server.");
        mConnected = false;
        connectionProgressBar.setVisibility(View.GONE);
        showConfirmationDialog(getString(R.string.error_connection_lost));
        measureData.setText(R.string.empty_rms_value);
        measureDate.setText("");
        setButtonsEnabled(false);
        myClampConnectionButton.setVisibility(View.VISIBLE);
        myClampCardContainer.setAlpha(0.0F);
        setToolbarTitle();
    }

    /**
     * The Handler is created on the calling thread's looper, the main thread for the receiver and
     * onResume. The three presenter calls are spread over two seconds instead of being issued
     * together.
     */
    private void enableBluetoothNotifications() {
        Handler handler = new Handler();
        bluetoothPresenter.enableBatteryNotifications();
        handler.postDelayed(() -> bluetoothPresenter.enableRMSNotifications(), 1000L);
        handler.postDelayed(() -> bluetoothPresenter.readBatteryLevel(), 2000L);
    }

    private void setDeviceScanner() {
        bluetoothDevicesScanner = new BluetoothDevicesScanner(new DeviceScannerCallback() {
            @Override
            public void onDeviceDiscovered(BluetoothDevice device) {
                // Reconnect scan. It matches on the remembered clamp's address and stops scanning
                // before binding. The binding kept from the lost connection is released first,
                // since a bind while bound is ignored.
                if (device.getAddress().equals(myClampDevice.getDeviceAddress())) {
                    bluetoothDevicesScanner.scanLeDevice(false);
                    ((MyClampApplication) activity.getApplication()).unbindBluetoothService();
                    initBluetooth();
                }
            }

            @Override
            public void onStopScanning(boolean isTimedOut) {
                if (isTimedOut) {
                    if (!mConnected) {
                        if (measureData != null) {
                            measureData.setText(R.string.empty_rms_value);
                            ((MyClampApplication) activity.getApplication()).unbindBluetoothService();
                        }
                    }
                    connectionProgressBar.setVisibility(View.GONE);
                    if (!mConnected) {
                        showConfirmationDialog(getString(R.string.error_cannot_connect_to_MyClamp));
                    }
                }
            }
        });
    }

    /**
     * Also caches the adapter in bluetoothAdapter as a side effect, which initMyClampDeviceScanner
     * and onResume then use.
     */
    private boolean checkBluetoothSupported() {
        if (getActivity() != null) {
            BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        return bluetoothAdapter != null;
    }

    /**
     * Checks run in this order: Bluetooth permissions, BLE hardware, adapter on, GPS provider on,
     * fine-location permission. Only when all pass is the scanner dialog shown; each failure ends
     * in a toast, a prompt or a permission request.
     */
    private void initMyClampDeviceScanner() {
        hideSoftKeyBoard();
        if (checkBluetoothPermission()) {
            if (checkBluetoothService() && checkBluetoothSupported()) {
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    bluetoothRequest = true;
                } else {
                    if (isLocationDisabledInMobileSettings()) {
                        Toast.makeText(getContext(), R.string.error_location_disabled, Toast.LENGTH_LONG).show();
                    } else if (checkLocationPermission()) {
                        showDeviceScannerDialog();
                    } else {
                        activity.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, Constants.PERMISSION_REQUEST_LOCATION_DEVICES);
                    }
                }
            } else {
                Toast.makeText(getContext(), R.string.error_no_bluetooth_service, Toast.LENGTH_LONG).show();
            }
        } else {
            activity.requestPermission(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, Constants.PERMISSION_REQUEST_REQUEST_BLUETOOTH);
        }
    }

    private boolean checkBluetoothService() {
        // Both classic Bluetooth and Bluetooth LE features are required.
        return requireContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) && requireContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private boolean checkLocationPermission() {
        return ActivityCompat
                .checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * && binds tighter than ||, so this reads SDK < 31 OR (CONNECT granted AND SCAN granted).
     * Below Android 12 it is always true, because those runtime permissions do not exist there.
     */
    private boolean checkBluetoothPermission() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ContextCompat
                .checkSelfPermission(requireActivity(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                && ContextCompat
                .checkSelfPermission(requireActivity(), Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The picked device comes back in onActivityResult under REQUEST_DEVICE_SCANNER, carried in
     * EXTRA_BLUETOOTH_DEVICE.
     */
    private void showDeviceScannerDialog() {
        if (checkBluetoothPermission()) {
            DeviceScannerDialogFragment deviceScannerDialogFragment = new DeviceScannerDialogFragment();
            deviceScannerDialogFragment.setTargetFragment(this, REQUEST_DEVICE_SCANNER);
            if (getFragmentManager() != null) {
                deviceScannerDialogFragment.show(getFragmentManager(), DeviceScannerDialogFragment.TAG);
            }
        } else {
            activity.requestPermission(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, Constants.PERMISSION_REQUEST_REQUEST_BLUETOOTH);
        }
    }

    /**
     * myClampDevice must already hold the address. Each call replaces the presenter, and the
     * service reaches it later through onBluetoothServiceConnected once the application finishes
     * binding.
     */
    private synchronized void initBluetooth() {
        bluetoothPresenter = new BluetoothPresenterImpl(myClampDevice.getDeviceAddress(), activity);
        ((MyClampApplication) activity.getApplication()).bindBluetoothService(myClampDevice);
    }

    /**
     * Setting these fields fires the text watchers, so it clears the measure flag as a side
     * effect.
     */
    private void setRecordCard(RecordCard recordCard) {
        cups.setText(recordCard.getCUPS());
        serialNumber.setText(recordCard.getnSerie());
        workSheet.setText(recordCard.getWorkOrder());
        workSheetAddress.setText(recordCard.getAddress());
        notes.setText(recordCard.getNotes());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_measure_view_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A new sheet goes through confirmation and naming before it is stored; an existing draft
        // is overwritten at once. The new-connection item releases the current binding before the
        // picker opens.
        if (item.getItemId() == R.id.menu_save_draft) {
            if (draftId == -1) {
                beginDraftCreation();
            } else {
                saveDraft();
            }
        }
        if (item.getItemId() == R.id.menu_new_connection) {
            if (checkBluetoothPermission()) {
                ((MyClampApplication) activity.getApplication()).unbindBluetoothService();
                showDeviceScannerDialog();
            } else {
                activity.requestPermission(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, Constants.PERMISSION_REQUEST_REQUEST_BLUETOOTH);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * First step of the new-draft chain: confirmation returns on SAVE_DRAFT_REQUEST, which opens
     * the name dialog, whose DRAFT_NAME_REQUEST result calls createDraft. The confirmation is
     * skipped once the user has ticked never-show-again.
     */
    private void beginDraftCreation() {
        hideSoftKeyBoard();
        if (!SharedPreferencesUtils.getNeverShowAgainBoolean(activity)) {
            ConfirmationWithCheckboxDialogFragment confirmationDialogFragment = ConfirmationWithCheckboxDialogFragment.newInstance(getString(R.string.confirmation_message_save_draft));
            confirmationDialogFragment.setTargetFragment(this, SAVE_DRAFT_REQUEST);
            if (getFragmentManager() != null) {
                confirmationDialogFragment.show(getFragmentManager(), Constants.CONFIRMATION_TAG);
            }
        } else {
            showDraftNameDialogFragment();
        }
    }

    /**
     * Moves the edited draft to the front. Example: stored [A, B, C] with draftId 2 removes C by
     * index, inserts C' at 0 to give [C', A, B], and sets draftId to 0 so the next save finds it
     * there. remove takes an int here, so it removes by position.
     */
    private void saveDraft() {
        hideSoftKeyBoard();
        draft.setRecordCard(createRecordCard());
        draft.setMeasureList(measureList);
        draft.setDate(DateUtils.getCurrentDate());
        List<Draft> drafts = SharedPreferencesUtils.getDraftList(activity);
        drafts.remove(draftId);
        drafts.add(0, draft);
        SharedPreferencesUtils.storeDraftList(activity, drafts);
        draftId = 0;
        measureFlagCommunication.setMeasureFlag(true);
        Toast.makeText(getActivity(), getText(R.string.draft_saved_correctly), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown only while the fragment is visible, and not cancellable, so the user must answer with
     * OK or cancel and the RECONNECT_CONFIRMATION_REQUEST_CODE branch always gets one of them.
     */
    private void showConfirmationDialog(String message) {
        if (isVisible()) {
            ConfirmationDialogWithoutInterfaceFragment dialogFragment = ConfirmationDialogWithoutInterfaceFragment.newInstance(message);
            dialogFragment.setTargetFragment(this, RECONNECT_CONFIRMATION_REQUEST_CODE);
            dialogFragment.setCancelable(false);
            if (getFragmentManager() != null) {
                dialogFragment.show(getFragmentManager(), "ConfirmationDialogWithoutInterfaceFragment");
            }
        }
    }

    /**
     * A draft always shows its own name. A new sheet shows the device name only while connected,
     * and the generic work-sheet title otherwise.
     */
    private void setToolbarTitle() {
        if (draftId == -1 && (myClampDevice == null || !mConnected)) {
            fragmentBaseActivityMeasureViewCommunications.changeToolbarTitle(getString(R.string.title_work_sheet));
        } else if (draftId == -1) {
            fragmentBaseActivityMeasureViewCommunications.changeToolbarTitle(myClampDevice.getName());
        } else {
            fragmentBaseActivityMeasureViewCommunications.changeToolbarTitle(draft.getName());
        }
    }

    private void setViewsListeners() {
        // The address and notes fields grow to two lines while focused. On losing focus they
        // shrink back to one line and move the cursor to the start, so the start of the text stays
        // visible.
        workSheetAddress.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (workSheetAddress != null) {
                    workSheetAddress.setMaxLines(2);
                }
            } else {
                if (workSheetAddress != null) {
                    workSheetAddress.setMaxLines(1);
                    workSheetAddress.setSelection(0);
                }
            }
        });
        notes.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (notes != null) {
                    notes.setMaxLines(2);
                }
            } else {
                if (notes != null) {
                    notes.setMaxLines(1);
                    notes.setSelection(0);
                }
            }
        });

        // The full list goes to the list screen, which may delete entries. Its result returns on
        // MEASURE_LIST_ACTIVITY_REQUEST_CODE.
        showMoreMeasures.setOnClickListener(v -> {
            Intent intent = new Intent(activity, MeasureListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(MeasureListActivity.EXTRA_MEASURE_LIST, (Serializable) measureList);
            intent.putExtras(bundle);
            startActivityForResult(intent, MEASURE_LIST_ACTIVITY_REQUEST_CODE);
        });
    }

    private void initUserName() {
        String fullName = SharedPreferencesUtils.getStoredSettingsPreferences(activity).getUsername();
        userName.setText(fullName);
    }

    /**
     * Any characteristic other than RMS current is handled as a battery level. An RMS value also
     * hides the progress bar and connect button and shows the card, so the first reading completes
     * the connection on screen.
     */
    private synchronized void displayData(String data, String uuid) {
        if (uuid.equals(Constants.UUID_RMS_CURRENT)) {
            rmsValue = data;
            measureData.setText(String.format(Constants.STRING_FORMAT_A, data));
            measureDate.setText(DateUtils.getCurrentDate());
            connectionProgressBar.setVisibility(View.GONE);
            myClampConnectionButton.setVisibility(View.GONE);
            myClampCardContainer.setAlpha(1.0F);
        } else {
            // Commas become dots before the comparison, so a level sent with a decimal comma still
            // matches the resource value. An exact match raises the snackbar the first time; any
            // other level dismisses a visible snackbar and hides the persistent warning.
            if (data.replace(",", ".").equals(getString(R.string.battery_low_level_value))) {
                if (!snackBarShowed) {
                    snackBarShowed = true;
                    showSnackBar();
                }
            } else if ((snackbar != null) && (snackbar.isShown())) {
                snackbar.dismiss();
                lowBatteryContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both measuring buttons move together. They are enabled on GATT connection and disabled on
     * start, on disconnect and on a cancelled connection.
     */
    private void setButtonsEnabled(boolean isEnabled) {
        takeMeasureButton.setEnabled(isEnabled);
        takePhotoMeasureButton.setEnabled(isEnabled);
    }

    private void showSnackBar() {
        // The text starts with two spaces, and the ImageSpan covering range 0 to 1 turns the first
        // into the battery icon, leaving one space before the warning. The snackbar is indefinite,
        // and its OK action swaps it for the persistent in-layout warning.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("  ").append(fromHtml(LOW_BATTERY_HTML));
        builder.setSpan(new ImageSpan(activity, R.drawable.ic_batteria), 0, 1, 0);
        snackbar = Snackbar
                .make(snackBarContainer, builder, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.snackBar_ok), v -> {
            lowBatteryContainer.setVisibility(View.VISIBLE);
            snackbar.dismiss();
        });
        snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.snackBarActionColor));
        snackbar.show();
    }

    /**
     * FROM_HTML_OPTION_USE_CSS_COLORS lets the font color in the markup take effect in the
     * resulting spans.
     */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_OPTION_USE_CSS_COLORS);
    }

    /**
     * The BluetoothContract.View callbacks have empty bodies here; the screen reacts to broadcasts
     * and to onBluetoothServiceConnected instead.
     */
    @Override
    public void setPresenter(BluetoothContract.Presenter presenter) {
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void showProgressBar(boolean shouldShow) {
    }

    @Override
    public void showList(boolean shouldShow) {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // createRecordCard also captures the current coordinates, so a restored form keeps them.
        outState.putSerializable(SAVED_MEASURE_LIST, (Serializable) measureList);
        outState.putSerializable(SAVED_RECORD_CARD, createRecordCard());
        super.onSaveInstanceState(outState);
    }

    /**
     * Records whatever text the reading view shows at that moment, already formatted. The button
     * is enabled only while connected. The new reading goes to index 0, so it appears in the first
     * row.
     */
    private void takeSingleMeasure() {
        hideSoftKeyBoard();
        measureFlagCommunication.setMeasureFlag(false);
        Measure measure = new Measure();
        measure.setDate(DateUtils.getCurrentDate());
        measure.setMeasure(measureData.getText().toString());
        measureList.add(0, measure);
        updateMeasureList();
    }

    /**
     * Shows at most the three newest entries. Example: with two entries, rows 1 and 2 are filled
     * and row 3 is hidden; with none, the whole card gives way to the empty view. The photo count
     * is refreshed first so the three-photo limit matches the list.
     */
    private void updateMeasureList() {
        checkPhotoMeasuresNumber();
        if (measureList.size() > 0) {
            measureListCardContainer.setVisibility(View.VISIBLE);
            measureListCardEmptyView.setVisibility(View.GONE);
            for (int i = 0; i < 3; i++) {
                switch (i) {
                    case 0:
                        setMeasureView(measureList.get(i), measureLayout1);
                        break;
                    case 1:
                        if (measureList.size() >= 2) {
                            setMeasureView(measureList.get(i), measureLayout2);
                        } else {
                            measureLayout2.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (measureList.size() >= 3) {
                            setMeasureView(measureList.get(i), measureLayout3);
                        } else {
                            measureLayout3.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        } else {
            measureListCardContainer.setVisibility(View.GONE);
            measureListCardEmptyView.setVisibility(View.VISIBLE);
            clearMeasureLayout();
        }
    }

    private void checkPhotoMeasuresNumber() {
        photoMeasureCount = 0;
        for (Measure measure : measureList) {
            if (measure instanceof PhotoMeasure) {
                photoMeasureCount = photoMeasureCount + 1;
            }
        }
    }

    private void clearMeasureLayout() {
        measureLayout1.setVisibility(View.GONE);
        measureLayout2.setVisibility(View.GONE);
        measureLayout3.setVisibility(View.GONE);
    }

    /**
     * The rows are reused, so a plain reading must clear any photo left there from an earlier
     * photo reading. The ids are looked up inside the given row layout.
     */
    private void setMeasureView(Measure measure, LinearLayout layout) {
        TextView value = layout.findViewById(R.id.measure_data);
        value.setText(measure.getMeasure());
        TextView date = layout.findViewById(R.id.measure_date);
        date.setText(measure.getDate());
        ImageView photo = layout.findViewById(R.id.measure_photo);
        if (measure instanceof PhotoMeasure) {
            File imagePath = new File(((PhotoMeasure) measure).getPhotoUri());
            GlideUtils.showPhotoFromFile(activity, imagePath, photo);
        } else {
            photo.setImageDrawable(null);
        }
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses a folder under external storage when it is mounted and the app files folder otherwise.
     * It returns null if the folder cannot be created, and the name gets a timestamp so photos
     * taken in different seconds do not collide.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory(), Constants.PICTURES + File.separator + Constants.MY_CLAMP);
        } else if (getContext() != null) {
            mediaStorageDir = new File(getContext().getFilesDir(), Constants.PICTURES);
        }
        assert mediaStorageDir != null;
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat(Constants.YMD_HMS_PATTERN, Locale.getDefault()).format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + Constants.IMG + timeStamp + Constants.JPG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Extras can be absent. Several branches below read bundle without a null check and rely
        // on those results always carrying extras.
        Bundle bundle = null;
        if (data != null) {
            bundle = data.getExtras();
        }
        switch (requestCode) {
            case CREATE_REPORT_REQUEST:
                // A finished report clears a new sheet, or deletes the draft it came from and
                // leaves the screen. Any other result writes back the address the report screen
                // returned.
                if (resultCode == Activity.RESULT_OK) {
                    if (draftId == -1) {
                        clearUI();
                    } else {
                        eraseDraft();
                        activity.onBackPressed();
                    }
                } else {
                    if (data != null) {
                        workSheetAddress.setText(bundle.getString(Constants.WORK_SHEET_ADDRESS));
                    }
                }
                break;
            case DRAFT_NAME_REQUEST:
                // createDraft runs before clearUI, so the stored draft is built from the form and
                // list before they are emptied.
                if (resultCode == Activity.RESULT_OK) {
                    createDraft(data);
                    clearUI();
                    Toast.makeText(getContext(), R.string.draft_saved_correctly, Toast.LENGTH_SHORT).show();
                    measureFlagCommunication.setMeasureFlag(true);
                }
                break;
            case REQUEST_DEVICE_SCANNER:
                if (resultCode == Activity.RESULT_OK) {
                    // From Android 12 on, missing BLUETOOTH_CONNECT leads to a permission request,
                    // and no connection is started in that branch. Otherwise the name and address
                    // are copied and binding starts, with the progress bar already showing.
                    connectionProgressBar.setVisibility(View.VISIBLE);
                    BluetoothDevice device = data.getExtras().getParcelable(EXTRA_BLUETOOTH_DEVICE);
                    myClampDevice = new MyClampDevice();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                            ActivityCompat.checkSelfPermission(requireContext(),
                                    Manifest.permission.BLUETOOTH_CONNECT)
                                    != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat
                                .requestPermissions(requireActivity(),
                                        new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                                        Constants.PERMISSION_REQUEST_REQUEST_BLUETOOTH);
                    } else {
                        myClampDevice.setName(device.getName());
                        myClampDevice.setDeviceAddress(device.getAddress());
                        initBluetooth();
                    }
                }
                break;
            case MEASURE_LIST_ACTIVITY_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned list replaces the current one only when its size differs.
                    // Example: 5 entries sent and 4 returned means it is replaced and the sheet
                    // marked modified; 5 returned means it is kept.
                    List<Measure> returnedMeasureList = (List<Measure>) data.getSerializableExtra(MeasureListActivity.EXTRA_MEASURE_LIST);
                    if (returnedMeasureList != null) {
                        if (returnedMeasureList.size() != measureList.size()) {
                            measureList = returnedMeasureList;
                            updateMeasureList();
                            measureFlagCommunication.setMeasureFlag(false);
                        }
                    }
                }
                break;
            case REQUEST_IMAGE_CAPTURE:
                // The thumbnail is compressed to PNG, written to the new file and recycled, and
                // its path goes to the preview together with the reading date and the last RMS
                // value. A cancelled capture only updates the disconnection flag.
                if (resultCode == Activity.RESULT_OK) {
                    File pictureFile = getOutputMediaFile();
                    if (pictureFile == null) {
                        Log.d(TAG, "Error creating media file, check storage permissions: ");
                        return;
                    }
                    Bitmap imageBitmap = (Bitmap) bundle.get("data");
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    imageBitmap.recycle();
                    try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
                        fos.write(byteArray);
                    } catch (FileNotFoundException e) {
                        Log.d(TAG, "File not found: " + e.getMessage());
                        return;
                    } catch (IOException e) {
                        Log.d(TAG, "Error accessing file: " + e.getMessage());
                        return;
                    }
                    String date = DateUtils.getCurrentDate();
                    String previewImage = pictureFile.getAbsolutePath();
                    Intent myIntent = new Intent(getContext(), PhotoPreviewActivity.class);
                    myIntent.putExtra(PhotoPreviewActivity.MEASURE_DATE, date);
                    myIntent.putExtra(PhotoPreviewActivity.PREVIEW_IMAGE_URI, previewImage);
                    myIntent.putExtra(PhotoPreviewActivity.MY_CLAMP_MEASURE, rmsValue);
                    startActivityForResult(myIntent, CAMERA_ACTIVITY_REQUEST_CODE);
                } else {
                    if (bundle == null) {
                        disconnected = false;
                    } else {
                        disconnected = bundle
                                .getBoolean(EXTRA_DISCONNECTED, false);
                    }
                }
                break;
            case CAMERA_ACTIVITY_REQUEST_CODE:
                // The preview returns the finished PhotoMeasure, which goes first in the list like
                // a plain reading.
                if (resultCode == Activity.RESULT_OK) {
                    PhotoMeasure photoMeasure = (PhotoMeasure) bundle.getSerializable(EXTRA_MEASURE);
                    measureList.add(0, photoMeasure);
                    updateMeasureList();
                    measureFlagCommunication.setMeasureFlag(false);
                } else {
                    if (bundle == null) {
                        disconnected = false;
                    } else {
                        disconnected = bundle.getBoolean(EXTRA_DISCONNECTED, false);
                    }
                }
                break;
            case SAVE_DRAFT_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    showDraftNameDialogFragment();
                }
                break;
            case CANCELLABLE_PROGRESS_DIALOG_REQUEST_CODE:
                // Only a cancellation before any connection counts as a failure; it clears the
                // value, releases the binding and tells the user.
                if (resultCode == Activity.RESULT_CANCELED && !mConnected) {
                    measureData.setText(R.string.empty_rms_value);
                    ((MyClampApplication) activity.getApplication()).unbindBluetoothService();
                    setButtonsEnabled(false);
                    showConfirmationDialog(getString(R.string.error_cannot_connect_to_MyClamp));
                }
                break;
            case RECONNECT_CONFIRMATION_REQUEST_CODE:
                // OK rescans for the remembered address; the scanner callback rebinds once that
                // device is seen again.
                if (resultCode == Activity.RESULT_OK) {
                    connectionProgressBar.setVisibility(View.VISIBLE);
                    bluetoothDevicesScanner.scanLeDevice(true);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    ((MyClampApplication) activity.getApplication()).unbindBluetoothService();
                }
                break;
        }
    }

    /**
     * Removes by index, so draftId must still point at the loaded draft, as saveDraft keeps it.
     */
    private void eraseDraft() {
        List<Draft> drafts = SharedPreferencesUtils.getDraftList(activity);
        drafts.remove(draftId);
        SharedPreferencesUtils.storeDraftList(activity, drafts);
    }

    private void showDraftNameDialogFragment() {
        DraftNameDialogFragment draftNameDialogFragment = new DraftNameDialogFragment();
        draftNameDialogFragment.setTargetFragment(this, DRAFT_NAME_REQUEST);
        if (getFragmentManager() != null) {
            draftNameDialogFragment.show(getFragmentManager(), Constants.DRAFT_NAME_TAG);
        }
    }

    /**
     * The list is emptied in place before updateMeasureList, so the empty view shows and the photo
     * count drops to zero. The flag is set last because clearRecordCard fires the watchers.
     */
    private void clearUI() {
        measureList.clear();
        updateMeasureList();
        clearRecordCard();
        photoMeasureCount = 0;
        measureFlagCommunication.setMeasureFlag(true);
    }

    private void clearRecordCard() {
        cups.setText("");
        workSheet.setText("");
        serialNumber.setText("");
        workSheetAddress.setText("");
        notes.setText("");
    }

    /**
     * A missing stored list starts a new one. The new draft goes in at index 0, which shifts every
     * older draft index by one.
     */
    private void createDraft(Intent data) {
        Draft draft = createDraft(data.getStringExtra(EXTRA_DRAFT_NAME));
        draft.setDate(DateUtils.getCurrentDate());
        List<Draft> drafts = SharedPreferencesUtils.getDraftList(activity);
        if (drafts == null) {
            drafts = new ArrayList<>();
        }
        drafts.add(0, draft);
        SharedPreferencesUtils.storeDraftList(activity, drafts);
    }

    /**
     * Shares the current form and list with the new draft.
     */
    private Draft createDraft(String draftName) {
        Draft draft = new Draft();
        draft.setName(draftName);
        draft.setRecordCard(createRecordCard());
        draft.setMeasureList(measureList);
        return draft;
    }

    /**
     * Coordinates are added only when getLocation has produced a fix, formatted as latitude,
     * comma, space, longitude; for example 12.5 and -7.25 give "12.5, -7.25".
     */
    private RecordCard createRecordCard() {
        RecordCard recordCard = new RecordCard();
        recordCard.setCUPS(cups.getText().toString());
        recordCard.setAddress(workSheetAddress.getText().toString());
        recordCard.setWorkOrder(workSheet.getText().toString());
        recordCard.setnSerie(serialNumber.getText().toString());
        recordCard.setNotes(notes.getText().toString());
        Location location = GeolocationUtils.getBetterLocation(locationGps, locationWifi);
        if (location != null) {
            recordCard.setCoordinates(location.getLatitude() + ", " + location.getLongitude());
        }
        return recordCard;
    }

    @Override
    public void onDestroy() {
        // Releases the binding, drops the service reference and stops the GPS updates started in
        // getLocation.
        super.onDestroy();
        ((MyClampApplication) activity.getApplication()).unbindBluetoothService();
        mBluetoothLeService = null;
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Returns true only when the camera permission is granted. When it is missing, the camera and
     * storage permissions are requested unless permissionRequested is already true, and false is
     * returned, so the user must press again after granting.
     */
    private boolean checkPermission() {
        if (isCameraPermissionMissing()) {
            if (!permissionRequested) {
                activity.requestPermission(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.PERMISSION_REQUEST_REQUEST_CAMERA);
            }

            return false;
        } else {
            permissionRequested = true;
            return true;
        }
    }

    private boolean isCameraPermissionMissing() {
        return activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * The intent is built first, but it is started only after these checks in order: CUPS, serial
     * number and user name must be non-empty, and at least one reading or some notes must exist.
     * Real-time streaming is stopped before the report opens.
     */
    protected void openReportPreview() {
        Intent myIntent = new Intent(activity, ReportPreviewActivity.class);
        myIntent.putExtra(ReportPreviewActivity.EXTRA_RECORD_CARD, createRecordCard());
        myIntent.putExtra(ReportPreviewActivity.EXTRA_MEASURE_LIST, (Serializable) measureList);

        if (cups.getText().toString().equals("")) {
            Toast.makeText(getActivity(), R.string.cups_not_found, Toast.LENGTH_SHORT).show();
        } else if (serialNumber.getText().toString().equals("")) {
            Toast.makeText(getActivity(), R.string.serial_number_not_found, Toast.LENGTH_SHORT).show();
        } else if (userName.getText().equals("")) {
            Toast.makeText(getActivity(), R.string.user_name_not_found, Toast.LENGTH_SHORT).show();
        } else if (!cups.getText().toString().equals("") &&
                !serialNumber.getText().toString().equals("") && !userName.getText().equals("")) {
            if (getMeasureList().isEmpty() && notes.getText().toString().equals("")) {
                Toast.makeText(getActivity(), R.string.no_measure_taken, Toast.LENGTH_SHORT).show();
            } else {
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.stopRealTime();
                }
                startActivityForResult(myIntent, CREATE_REPORT_REQUEST);
            }
        }
    }

    public void getLocation() {
        // The internet check comes before the geocoder lookup. Without it the method returns with
        // a toast and does not request location updates.
        if (checkLocationPermission()) {
            if (!ConnectivityUtils.hasInternetConnection(requireContext())) {
                Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
                return;
            }
            // Interval and distance 0 ask for every GPS fix. The listener ignores them, but
            // keeping the provider active lets later getLastKnownLocation calls return a newer
            // position, until onDestroy removes the listener.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            locationGps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            locationWifi = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            try {
                // The better of the GPS and network fixes is turned into an address, and the full
                // address fills the address field. A failing lookup throws IOException and shows a
                // toast instead.
                Location location = GeolocationUtils.getBetterLocation(locationGps, locationWifi);
                if (location != null) {
                    setAddress(GeolocationUtils.getGeoLocationDto(GeolocationUtils.getAddressFromLatLon(requireContext(),
                            location.getLatitude(), location.getLongitude())).getFullAddress());
                }
            } catch (IOException e) {
                Log.d(TAG, "Could not get an address");
                Toast.makeText(activity, R.string.no_address_found, Toast.LENGTH_SHORT).show();
            }
        } else {
            // A missing location permission is requested with PERMISSION_REQUEST_LOCATION.
            activity.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, Constants.PERMISSION_REQUEST_LOCATION);
        }
    }

    /**
     * Only the GPS provider is checked, so location counts as disabled even when the network
     * provider is on.
     */
    private boolean isLocationDisabledInMobileSettings() {
        return !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showLocationImageView() {
        locationProgressBar.setVisibility(View.GONE);
        locationRequest.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the live list, not a copy; openReportPreview uses it to check for readings.
     */
    public List<Measure> getMeasureList() {
        return measureList;
    }

    /**
     * Also restores the location icon in place of its progress bar.
     */
    private void setAddress(String address) {
        Toast.makeText(activity, R.string.address_found, Toast.LENGTH_SHORT).show();
        showLocationImageView();
        workSheetAddress.setText(address);
    }

    @Override
    public void onBluetoothServiceConnected(BluetoothLeService bluetoothLeService) {
        mBluetoothLeService = bluetoothLeService;
        bluetoothPresenter.setBluetoothService(bluetoothLeService);
    }

    private void hideSoftKeyBoard() {
        // Does nothing before the view exists or after the fragment is detached.
        if (getActivity() != null && getView() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Every field used by the listeners and by updateMeasureList is filled here. The three measure
     * rows are included layouts whose own children setMeasureView looks up.
     */
    private void getViews(View view) {
        measureData = view.findViewById(R.id.measure_data);
        measureDate = view.findViewById(R.id.measure_date);
        userName = view.findViewById(R.id.user_name);
        cups = view.findViewById(R.id.cups);
        serialNumber = view.findViewById(R.id.serial_number);
        workSheetAddress = view.findViewById(R.id.work_sheet_address);
        workSheet = view.findViewById(R.id.work_sheet);
        notes = view.findViewById(R.id.notes);
        measureLayout1 = view.findViewById(R.id.measure_1);
        measureLayout2 = view.findViewById(R.id.measure_2);
        measureLayout3 = view.findViewById(R.id.measure_3);
        showMoreMeasures = view.findViewById(R.id.measure_list_card_show_more);
        measureListCardContainer = view.findViewById(R.id.measure_list_card_container);
        measureListCardEmptyView = view.findViewById(R.id.measure_list_card_empty_view);
        snackBarContainer = view.findViewById(R.id.snack_bar_container);
        lowBatteryContainer = view.findViewById(R.id.low_battery_container);
        takeMeasureButton = view.findViewById(R.id.take_measure);
        takePhotoMeasureButton = view.findViewById(R.id.camera_button);
        createPdfButton = view.findViewById(R.id.create_pdf_button);
        locationRequest = view.findViewById(R.id.location_request);
        locationProgressBar = view.findViewById(R.id.location_progress_bar);
        connectionProgressBar = view.findViewById(R.id.connectionProgressBar);
        myClampConnectionButton = view.findViewById(R.id.my_clamp_connection_button);
        myClampCardContainer = view.findViewById(R.id.my_clamp_card_container);
    }
}
