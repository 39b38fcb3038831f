/*
 * Shows a preview of a field report built from a record card and a list of measures, then turns it
 * into a PDF, stores it in the report list and opens it in a viewer. The card and measures arrive
 * as intent extras. The card's typed address is sent to FetchAddressIntentService, and the
 * geocoded result comes back through the address callbacks, at times after the user picks one of
 * several matches. The map and the resolved coordinates arrive in either order, and showMap draws
 * the map only once both are present. The fraud and not-fraud buttons check storage permission,
 * ask for confirmation and hand the fraud flag to the PDF builder.
 */
package net.norlanex.myclamp.views.reportPreviewActivity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.hendrix.pdfmyxml.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.control.AddressResultReceiver;
import net.norlanex.myclamp.control.OnMapAndViewReadyListener;
import net.norlanex.myclamp.domain.model.Draft;
import net.norlanex.myclamp.domain.model.Measure;
import net.norlanex.myclamp.domain.model.PhotoMeasure;
import net.norlanex.myclamp.domain.model.RecordCard;
import net.norlanex.myclamp.domain.model.Report;
import net.norlanex.myclamp.service.FetchAddressIntentService;
import net.norlanex.myclamp.utils.ConnectivityUtils;
import net.norlanex.myclamp.utils.Constants;
import net.norlanex.myclamp.utils.DateUtils;
import net.norlanex.myclamp.utils.GeolocationUtils;
import net.norlanex.myclamp.utils.GlideUtils;
import net.norlanex.myclamp.utils.PdfCreatorUtils;
import net.norlanex.myclamp.utils.SharedPreferencesUtils;
import net.norlanex.myclamp.views.VerticalBaseActivity;
import net.norlanex.myclamp.views.interfaces.AddressCommunicator;
import net.norlanex.myclamp.views.interfaces.AddressResultReceiverListener;
import net.norlanex.myclamp.views.interfaces.OnConfirmationDialogFragmentClikedListener;
import net.norlanex.myclamp.views.interfaces.OnOKClikedListener;

/**
 * Serves as the listener for the PDF builder, the address receiver, the address choice dialog, the
 * confirmation dialog and the map, so every asynchronous result comes back into this one
 * instance's fields.
 */
public class ReportPreviewActivity extends VerticalBaseActivity
        implements PdfDocument.Callback, AddressResultReceiverListener, AddressCommunicator, OnOKClikedListener,
        OnConfirmationDialogFragmentClikedListener, OnMapAndViewReadyListener.OnGlobalLayoutAndMapReadyListener,
        GoogleMap.OnMapLoadedCallback {

    private static final String TAG = "ReportPreviewActivity";

    TextView userName;
    TextView cups;
    TextView serialNumber;
    TextView workSheetNumber;
    TextView workSheetAddress;
    TextView coordinatesTextView;
    TextView reportDate;
    TextView notes;
    LinearLayout measuresContainer;
    LinearLayout mapLinearLayout;

    public static final String EXTRA_MEASURE_LIST = "extraMeasureList";
    public static final String EXTRA_RECORD_CARD = "extraReportCard";

    private List<Measure> measureList;
    private RecordCard recordCard;
    private Bitmap googleMapBitmap;
    private boolean fraud;

    private List<Address> addresses;
    /**
     * Holds latitude at index 0 and longitude at index 1, set either by the geocoding result or by
     * the user's pick from several addresses.
     */
    private double[] coordinates = new double[2];
    private GoogleMap googleMap;
    /**
     * This flag and coordinatesReceived are the two gates checked by showMap; each is only ever
     * set to true.
     */
    private boolean googleMapReceived;
    private boolean coordinatesReceived;
    private AddressResultReceiver addressResultReceiver;

    /**
     * Records which button asked for storage permission, so that onResume can repeat that click
     * once the user returns from the permission prompt.
     */
    private boolean fraudPermission = false;
    private boolean notFraudPermission = false;

    private static final int PDF_APPLICATION_REQUEST = 111;
    private static final int STORAGE_PERMISSION = 1000;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_preview);
        userName = findViewById(R.id.user_name);
        cups = findViewById(R.id.cups);
        serialNumber = findViewById(R.id.serial_number);
        workSheetNumber = findViewById(R.id.work_sheet_number);
        workSheetAddress = findViewById(R.id.work_sheet_address);
        coordinatesTextView = findViewById(R.id.coordinates);
        reportDate = findViewById(R.id.report_date);
        notes = findViewById(R.id.notes);
        measuresContainer = findViewById(R.id.measures_container);
        mapLinearLayout = findViewById(R.id.map_view_linear_layout);
        Button fraudButton = findViewById(R.id.fraud_button);
        Button notFraudButton = findViewById(R.id.not_fraud_button);
        fraudButton.setOnClickListener(view -> fraudButtonClicked());
        notFraudButton.setOnClickListener(view -> notFraudButtonClicked());
        initToolbar();
        setTitle(getString(R.string.title_report_preview_activity));
        // The receiver is given a Handler made on the main thread and this activity as its
        // listener, so its address callbacks can touch views directly.
        addressResultReceiver = new AddressResultReceiver(new Handler(), this);
        measureList = (List<Measure>) getIntent().getSerializableExtra(EXTRA_MEASURE_LIST);
        recordCard = (RecordCard) getIntent().getSerializableExtra(EXTRA_RECORD_CARD);
        // An empty address skips geocoding, so coordinatesReceived stays false and the map is
        // never drawn.
        if (recordCard != null && !recordCard.getAddress().equals("")) {
            startIntentService();
        }
        setUserName();
        setRecordCard();
        setMeasureList();
        hideMapIfOffline();
        isMeasuresEmpty();
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapView);
        if (supportMapFragment != null) {
            // Registers this activity to be told once both the map fragment's layout and its
            // GoogleMap are ready; that call arrives as onMapReady.
            new OnMapAndViewReadyListener(supportMapFragment, this);
        }
    }

    private void isMeasuresEmpty() {
        // Only switches visibility; setMeasureList has already added a row per measure, so an
        // empty list leaves the container with no children.
        if (measureList.isEmpty()) {
            measuresContainer.setVisibility(View.GONE);
        } else {
            measuresContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When permission is still refused, both flags stay set, so the toast appears again on
        // every later resume until permission is granted.
        if (fraudPermission || notFraudPermission) {
            if (checkStoragePermission()) {
                if (fraudPermission) {
                    // The flag is cleared before the click is repeated; otherwise every later
                    // resume would open the confirmation dialog again.
                    fraudPermission = false;
                    fraudButtonClicked();
                } else {
                    notFraudPermission = false;
                    notFraudButtonClicked();
                }
            } else {
                Toast.makeText(this, R.string.accept_permissions, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void hideMapIfOffline() {
        if (!ConnectivityUtils.hasInternetConnection(this)) {
            // showMap sets this layout back to VISIBLE if coordinates and map still arrive.
            mapLinearLayout.setVisibility(View.GONE);
            Toast.makeText(this, R.string.not_internet_no_map, Toast.LENGTH_SHORT).show();
        }
    }

    private void setUserName() {
        userName.setText(String.format(getString(R.string.user),
                SharedPreferencesUtils.getStoredSettingsPreferences(this).getUsername()));
        reportDate.setText(String.format(getString(R.string.date), DateUtils.getCurrentDate()));
    }

    private void setRecordCard() {
        cups.setText(String.format(getString(R.string.cups), recordCard.getCUPS()));
        serialNumber.setText(String.format(getString(R.string.num_serie), recordCard.getnSerie()));
        workSheetNumber.setText(String.format(getString(R.string.work_sheet), recordCard.getWorkOrder()));
        workSheetAddress.setText(String.format(getString(R.string.address), recordCard.getAddress()));
        // The coordinates label starts with an empty value and is filled by showMap, or reset by
        // the error and dialog-cancel paths.
        coordinatesTextView.setText(String.format(getString(R.string.coordenates), ""));
        notes.setText(String.format(getString(R.string.notes), recordCard.getNotes()));
    }

    private void createPDFFile() {
        // googleMapBitmap stays null until the snapshot in onMapLoaded completes, so a report
        // confirmed earlier, or with no map, receives null in its place. The current activity
        // serves as both the context and the callback that receives onComplete or onError.
        PdfCreatorUtils.createPdfFromReport(this, recordCard, measureList, DateUtils.getCurrentDate(), googleMapBitmap, this, fraud);
    }

    private void setMeasureList() {
        for (Measure measure : measureList) {
            // Photo measures get the richer row with photo, manual value and difference; every
            // other Measure gets the two-field simple row.
            if (measure instanceof PhotoMeasure) {
                inflatePhotoMeasure((PhotoMeasure) measure);
            } else {
                inflateMeasure(measure);
            }
        }
    }

    private void inflateMeasure(Measure measure) {
        // Inflating with attachToRoot false takes layout params from the container without
        // attaching, so the explicit addView below adds each row exactly once.
        View measureView = getLayoutInflater().inflate(R.layout.include_simple_measure, measuresContainer, false);
        TextView measureDate = measureView.findViewById(R.id.my_clamp_measure_date);
        TextView measureData = measureView.findViewById(R.id.my_clamp_measure_data);
        measureData.setText(measure.getMeasure());
        measureDate.setText(measure.getDate());
        measuresContainer.addView(measureView);
    }

    private void inflatePhotoMeasure(PhotoMeasure measure) {
        View measureView = getLayoutInflater().inflate(R.layout.include_photo_measure, measuresContainer, false);
        RelativeLayout measureDataRelative = measureView.findViewById(R.id.measure_photo_relative);
        // The photo row is shown read-only here: padding is removed and the erase icon is made
        // INVISIBLE rather than GONE, so it keeps its space and the row keeps the same layout.
        measureDataRelative.setPadding(0, 0, 0, 0);
        ImageView eraseIcon = measureDataRelative.findViewById(R.id.erase_icon);
        eraseIcon.setVisibility(View.INVISIBLE);
        TextView measureData = measureView.findViewById(R.id.measure_data);
        ImageView measurePhoto = measureView.findViewById(R.id.measure_photo);
        TextView measureDate = measureView.findViewById(R.id.measure_date);
        TextView manualMeasure = measureView.findViewById(R.id.manual_measure);
        TextView measureDifference = measureView.findViewById(R.id.measure_difference);
        measureData.setText(String.format(getString(R.string.my_clamp_measure), measure.getMeasure()));
        GlideUtils.showPhotoFromFile(this, new File(measure.getPhotoUri()), measurePhoto);
        manualMeasure.setText(String.format(getString(R.string.value), measure.getManualMeasure()));
        measureDate.setText(measure.getDate());
        measureDifference.setText(String.format(getString(R.string.difference), measure.getDifferenceMeasure()));
        turnRedMeasureDifference(measure, measureDifference);
        measuresContainer.addView(measureView);
    }

    private void turnRedMeasureDifference(PhotoMeasure measure, TextView measureDifference) {
        // Each row is freshly inflated, so only the red case needs a color set; otherwise the
        // layout's default color remains.
        if (measure.isRed()) {
            measureDifference.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routing up navigation through onBackPressed makes both exits return the current address
        // to the caller.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        // Removes the label produced by formatting the address string with an empty value,
        // recovering the bare address. For example, with a format like "Address: %s", the text
        // "Address: Main St 1" becomes "Main St 1". This includes any address replaced by
        // geocoding or by the user's pick.
        final String workSheetAddressString = this.workSheetAddress.getText().toString()
                .replace(String.format(getString(R.string.address), ""), "");
        // The caller reads it under the same key.
        intent.putExtra(Constants.WORK_SHEET_ADDRESS, workSheetAddressString);
        // RESULT_CANCELED marks a plain exit, as opposed to RESULT_OK, which onActivityResult sets
        // after a PDF was opened.
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    public void onComplete(final File file) {
        final Report report = new Report();
        report.setUri(file.getPath());
        // The stored date is the label text as displayed, format prefix included, not a bare date.
        report.setDate(reportDate.getText().toString());
        report.setName(file.getName());
        final List<Draft> reportList = SharedPreferencesUtils.getReportList(this);
        // Inserting at index 0 keeps the stored list newest first before it is written back.
        reportList.add(0, report);
        SharedPreferencesUtils.storeReportList(this, reportList);
        Log.i("PDF_MY_XML", "Complete");
        openReport(file);
    }

    private void openReport(File file) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            final Uri uri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(uri, Constants.APPLICATION_PDF);
            // The chooser result comes back to onActivityResult under PDF_APPLICATION_REQUEST.
            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.chooser_title_pdf)), PDF_APPLICATION_REQUEST);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_pdf_reader, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(final Exception exception) {
        Log.e(TAG, "Error creating pdf", exception);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Disabling the map toolbar removes the overlay buttons, which would otherwise also appear
        // in the snapshot.
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMapReceived = true;
        showMap();
    }

    /**
     * Called from onMapReady and from both address paths; whichever of the two results arrives
     * second runs the body. For example, if geocoding finishes first, coordinatesReceived is true
     * but nothing is drawn until onMapReady sets googleMapReceived and calls here again.
     */
    private synchronized void showMap() {
        if (googleMapReceived && coordinatesReceived) {
            final LatLng coordinates = new LatLng(this.coordinates[0], this.coordinates[1]);
            final String latitude = String.valueOf(this.coordinates[0]);
            final String longitude = String.valueOf(this.coordinates[1]);
            final String arg = String.format(getString(R.string.coordenates), latitude + ", " + longitude);
            coordinatesTextView.setText(arg);
            // The coordinates are written to the card as "lat, lon", which is the text later used
            // in the PDF.
            recordCard.setCoordinates(latitude + ", " + longitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(coordinates, 16));
            final MarkerOptions markerOptions = new MarkerOptions().position(coordinates);
            googleMap.addMarker(markerOptions);
            // The loaded callback is registered after the camera move and marker, so the snapshot
            // taken in onMapLoaded shows the marker at zoom 16.
            googleMap.setOnMapLoadedCallback(this);
            mapLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void fraudButtonClicked() {
        if (checkStoragePermission()) {
            // The fraud flag is set before the dialog opens and read only when the positive click
            // builds the PDF, so the last button pressed decides it.
            fraud = true;
            initConfirmationDialogFragment(getString(R.string.create_report_fraud));
        } else {
            fraudPermission = true;
            // Both buttons share STORAGE_PERMISSION; the fraudPermission and notFraudPermission
            // flags, not the request code, tell onResume which click to repeat.
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION);
        }
    }

    protected void notFraudButtonClicked() {
        if (checkStoragePermission()) {
            fraud = false;
            initConfirmationDialogFragment(getString(R.string.create_report_no_fraud));
        } else {
            notFraudPermission = true;
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION);
        }
    }

    private boolean checkStoragePermission() {
        final boolean isAllowPermission;
        // S_V2 is API 32, so the runtime check for WRITE_EXTERNAL_STORAGE applies only up to API
        // 32.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            int permissionCheck = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            isAllowPermission = permissionCheck == PackageManager.PERMISSION_GRANTED;
            Log.i(TAG, "checkStoragePermission() - isAllowPermissionApi28: " + isAllowPermission);
        } else {
            // Above API 32 the write permission is not required; the result is only logged
            Log.i(TAG, "checkStoragePermission() - isAllowPermissionApi33: " + Environment.isExternalStorageManager());
            isAllowPermission = true;
        }
        return isAllowPermission;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PDF_APPLICATION_REQUEST) {
            Log.d(TAG, "Returned from pdf " + resultCode);
            // Any result from the PDF viewer, whether the user viewed or backed out, counts as
            // success and closes the preview.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onMapLoaded() {
        // The snapshot is delivered asynchronously; until then googleMapBitmap keeps its previous
        // value, which starts as null.
        googleMap.snapshot(snapshot -> {
            googleMapBitmap = snapshot;
            Log.d(TAG, "Snapshot Ready");
        });
    }

    private void startIntentService() {
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra(Constants.RECEIVER, addressResultReceiver);
        intent.putExtra(Constants.ADDRESS_DATA_EXTRA,
                recordCard.getAddress());
        startService(intent);
    }

    @Override
    public void getAddress(double[] coordinates, List<Address> addressList) {
        addresses = addressList;
        // Several matches hand the choice to the list dialog, which reports back through
        // getAddressListPosition or onConfirmationDialogFragmentNegativeClick. Zero or one match
        // takes the coordinates as given.
        if (addressList.size() > 1) {
            initConfirmationDialogRecyclerViewFragment(addresses);
        } else {
            this.coordinates = coordinates;
            coordinatesReceived = true;
            final double latitude = coordinates[0];
            final double longitude = coordinates[1];
            try {
                // Reverse geocoding replaces the typed address with the geocoder's own lines, so
                // the card, the label and the returned address all use the canonical form.
                Address address = GeolocationUtils.getAddressFromLatLon(this, latitude, longitude);
                recordCard.setAddress(getAddress(address));
                recordCard.setCoordinates(latitude + ", " + longitude);
                workSheetAddress.setText(String.format(getString(R.string.address), getAddress(address)));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Without a reverse-geocoded address the typed one stays, and the map still shows the
            // received coordinates.
            showMap();
        }
    }

    @Override
    public void getAddress(String errorMessage, Location location) {
    }

    @Override
    public void getAddressListPosition(int position) {
        Address address = addresses.get(position);
        // Writes into the existing array rather than replacing it, then records that coordinates
        // are present so showMap can draw.
        coordinates[0] = address.getLatitude();
        coordinates[1] = address.getLongitude();
        coordinatesReceived = true;
        recordCard.setAddress(getAddress(address));
        workSheetAddress.setText(String.format(getString(R.string.address), getAddress(address)));
        showMap();
    }

    private String getAddress(Address address) {
        final List<String> lines = new ArrayList<>();
        // getMaxAddressLineIndex returns -1 when there are no lines, so the loop runs zero times
        // and the result is empty. With indexes 0 and 1, it runs for i = 0 and 1 and joins both
        // lines with a space.
        for (int i = 0; i < address.getMaxAddressLineIndex() + 1; i++) {
            lines.add(address.getAddressLine(i));
        }
        return TextUtils.join(" ", lines);
    }

    @Override
    public void errorReceivingAddress() {
        Toast.makeText(this, R.string.no_address_found, Toast.LENGTH_SHORT).show();
        final String emptyCoordinates = String.format(getString(R.string.coordenates), "");
        coordinatesTextView.setText(emptyCoordinates);
        // coordinatesReceived stays false here, so the map is not drawn and the PDF gets empty
        // coordinates.
        recordCard.setCoordinates("");
    }

    @Override
    public List<Address> getListAddress() {
        // Returns the list from the latest geocoding result, or null before any has arrived; the
        // address choice dialog is the caller that needs it.
        return addresses;
    }

    @Override
    public void onConfirmationDialogNegativeClick() {
    }

    @Override
    public void onConfirmationDialogPositiveClick() {
        // The PDF is built with the fraud flag set by whichever button opened this dialog.
        createPDFFile();
    }

    @Override
    public void onConfirmationDialogFragmentNegativeClick() {
        // Cancelling the address choice leaves coordinatesReceived false, so the map stays undrawn
        // and the card's coordinates are cleared.
        final String emptyCoordinates = String.format(getString(R.string.coordenates), "");
        coordinatesTextView.setText(emptyCoordinates);
        recordCard.setCoordinates("");
    }
}
