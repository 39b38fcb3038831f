/*
 * Robolectric tests for measures taken with a photo and for the screens around them: camera
 * capture, the preview screen's validation of the typed value, the saved PhotoMeasure, the full
 * measure list with confirmed erasing, and the address lookup from the device location. The camera
 * and every child activity are simulated. The main activity's started-for-result intent is read,
 * the child activity is built from that intent, and its result code and intent are fed back
 * through returnResult. Address lookups go through the PhoneGeocoder shadow, whose static answer
 * list and unreachable flag the tests change, which is why setUp resets it first.
 */
package net.norlanex.myclamp.views.photoMeasures;

import static net.norlanex.myclamp.Ui.answer;
import static net.norlanex.myclamp.Ui.dialog;
import static net.norlanex.myclamp.Ui.idle;
import static net.norlanex.myclamp.Ui.row;
import static net.norlanex.myclamp.Ui.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import net.norlanex.myclamp.FakeClamp;
import net.norlanex.myclamp.PhoneGeocoder;
import net.norlanex.myclamp.R;
import net.norlanex.myclamp.domain.model.PhotoMeasure;
import net.norlanex.myclamp.views.main.MainActivity;
import net.norlanex.myclamp.views.measureList.MeasureListActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class PhotoMeasuresTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FakeClamp clamp;

    @Before
    public void setUp() {
        // The geocoder shadow keeps its state in static fields that tests change, so it is reset
        // before each test to keep one test's answers out of the next.
        PhoneGeocoder.reset();
        clamp = new FakeClamp(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Connects the fake clamp and pushes bytes 7B 00 so that 12.30 A is the current reading any
     * photo measure compares against.
     */
    private void connectWithReading() {
        clamp.connect(activity);
        clamp.sendRms((byte) 0x7B, (byte) 0x00);
        idle();
    }

    /** Camera button, the camera's picture, then the preview screen. */
    private PhotoPreviewActivity takePhoto() {
        // The main screen must launch the system image-capture action. The test answers it with a
        // small 8×6 bitmap in the "data" extra and then expects the preview screen to be started
        // next.
        tap(activity.findViewById(R.id.camera_button));
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        idle();
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup().get();
    }

    /**
     * Types a value and saves it through the menu, returning the field's error text or null when
     * it was accepted; the error is cleared first so a message left by an earlier call cannot be
     * read as this call's result.
     */
    private String save(PhotoPreviewActivity preview, String value) {
        EditText field = preview.findViewById(R.id.counter_measure);
        field.setText(value);
        field.setError(null);
        shadowOf(preview).clickMenuItem(R.id.menu_item_save_photo);
        return field.getError() == null ? null : field.getError().toString();
    }

    private void returnResult(Activity from, Intent started) {
        // Passes the finished child activity's result code and intent back to the main activity as
        // the answer to the given started intent, then lets the main looper run.
        shadowOf(activity).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /**
     * Runs a whole photo measure with an accepted value and returns the PhotoMeasure the preview
     * sent back under "extraMeasure"; the finishing check fails the test if the value was refused.
     */
    private PhotoMeasure photoMeasure(String value) {
        PhotoPreviewActivity preview = takePhoto();
        save(preview, value);
        assertTrue(preview.isFinishing());
        returnResult(preview, preview.getIntent());
        return (PhotoMeasure) shadowOf(preview).getResultIntent().getSerializableExtra("extraMeasure");
    }

    @Test
    public void photoMeasureComparesTheTypedValue() {
        connectWithReading();
        tap(activity.findViewById(R.id.camera_button));
        // Without camera permission the first tap must ask for camera and storage permissions
        // instead of opening the camera.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        clamp.sendBatteryLevel(47);
        idle();

        PhotoPreviewActivity preview = takePhoto();
        String photo = preview.getIntent().getStringExtra(PhotoPreviewActivity.PREVIEW_IMAGE_URI);
        // The saved photo must be a non-empty file named IMG_ followed by eight digits, an
        // underscore, six digits and .jpg.
        assertTrue(new File(photo).getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(new File(photo).length() > 0);
        assertEquals("Medida MyClamp: 12.30 A", ((TextView) preview.findViewById(R.id.my_clamp_measure)).getText().toString());
        // An empty value and a dot as decimal separator are both refused with their own messages,
        // while "10,5" with a comma is accepted.
        assertEquals("Introduzca un valor", save(preview, ""));
        assertEquals("Formato no válido (ej. 12,5)", save(preview, "12.5"));
        assertEquals(null, save(preview, "10,5"));
        returnResult(preview, preview.getIntent());

        PhotoMeasure measure = (PhotoMeasure) shadowOf(preview).getResultIntent().getSerializableExtra("extraMeasure");
        assertEquals("12.30 A", measure.getMeasure());
        assertEquals("10,5 A", measure.getManualMeasure());
        // 14.63 % agrees with the gap taken relative to the clamp reading: (12.30 − 10.5) / 12.30
        // = 0.1463. A gap this large must also mark the measure red.
        assertEquals("14.63 %", measure.getDifferenceMeasure());
        assertTrue(measure.isRed());
        assertEquals("12.30 A", ((TextView) activity.findViewById(R.id.measure_1).findViewById(R.id.measure_data)).getText().toString());
        assertNotNull(waitForImage(activity.findViewById(R.id.measure_1).findViewById(R.id.measure_photo)));

        // Two more photo measures bring the total to three, after which the camera button refuses
        // with the three-photo limit toast.
        photoMeasure("12");
        photoMeasure("11");
        tap(activity.findViewById(R.id.camera_button));
        assertEquals("Solo se permiten tres medidas con foto", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Polls up to 100 times, about two seconds, running the looper and sleeping 20 ms between
     * checks until the image view gets a drawable. It returns null if none arrives, so the
     * caller's assertNotNull fails.
     */
    private static Object waitForImage(ImageView image) {
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return image.getDrawable();
    }

    @Test
    public void leavingThePreviewDeletesThePhoto() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        connectWithReading();
        PhotoPreviewActivity preview = takePhoto();
        File photo = new File(preview.getIntent().getStringExtra(PhotoPreviewActivity.PREVIEW_IMAGE_URI));
        // Backing out of the preview must delete the photo file and return RESULT_CANCELED, so no
        // measure is added and the main list stays empty.
        preview.onBackPressed();
        assertFalse(photo.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        returnResult(preview, preview.getIntent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.measure_list_card_empty_view).getVisibility());
    }

    @Test
    public void measureListErasesWithConfirmation() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        connectWithReading();
        // Three plain measures followed by one photo measure give four rows, with the photo
        // measure first because newest rows come first.
        for (int i = 0; i < 3; i++) {
            tap(activity.findViewById(R.id.take_measure));
        }
        PhotoMeasure photoMeasure = photoMeasure("10,5");

        tap(activity.findViewById(R.id.measure_list_card_show_more));
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        MeasureListActivity list = Robolectric.buildActivity(MeasureListActivity.class, started).setup().get();
        RecyclerView rows = list.findViewById(R.id.measure_list_rv);
        assertEquals(4, rows.getAdapter().getItemCount());
        View photoRow = row(rows, 0);
        assertEquals("Valor: 10,5 A", ((TextView) photoRow.findViewById(R.id.manual_measure)).getText().toString());
        assertEquals("Diferencia: 14.63 %", ((TextView) photoRow.findViewById(R.id.measure_difference)).getText().toString());
        assertNotNull(waitForImage(photoRow.findViewById(R.id.measure_photo)));

        tap(photoRow.findViewById(R.id.erase_icon));
        // Refusing the confirmation keeps all four rows; accepting it removes the photo row and
        // must also delete its photo file.
        answer(dialog(list, "CONFIRMATION"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, rows.getAdapter().getItemCount());
        tap(row(rows, 0).findViewById(R.id.erase_icon));
        answer(dialog(list, "CONFIRMATION"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertFalse(new File(photoMeasure.getPhotoUri()).exists());

        list.onBackPressed();
        returnResult(list, started);
        // Back on the main screen the remaining three plain measures fill all three slots, and the
        // newest is again 12.30 A.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.measure_3).getVisibility());
        assertEquals("12.30 A", ((TextView) activity.findViewById(R.id.measure_1).findViewById(R.id.measure_data)).getText().toString());

        tap(activity.findViewById(R.id.measure_list_card_show_more));
        list = Robolectric.buildActivity(MeasureListActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        rows = list.findViewById(R.id.measure_list_rv);
        // Erasing the last three rows one by one, always from the top, must leave the list showing
        // its empty layout.
        for (int i = 0; i < 3; i++) {
            tap(row(rows, 0).findViewById(R.id.erase_icon));
            answer(dialog(list, "CONFIRMATION"), DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_view_layout).getVisibility());
    }

    @Test
    public void locationButtonFillsTheAddress() {
        EditText address = activity.findViewById(R.id.work_sheet_address);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.38);
        here.setLongitude(2.17);
        // Both the device's last known position and the geocoder's answer are set up front, so the
        // location button can fill the address field at once.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        PhoneGeocoder.answer.add(PhoneGeocoder.address("Carrer de Mallorca 401, Barcelona", 41.38, 2.17));

        tap(activity.findViewById(R.id.location_request));
        assertEquals("Carrer de Mallorca 401, Barcelona", address.getText().toString());
        assertEquals("Dirección encontrada", ShadowToast.getTextOfLatestToast());

        address.setText("Calle Mayor 1");
        // With an empty answer list the lookup reports that no address was found and leaves the
        // text already typed untouched.
        PhoneGeocoder.answer.clear();
        tap(activity.findViewById(R.id.location_request));
        assertEquals("No se ha encontrado la dirección", ShadowToast.getTextOfLatestToast());
        assertEquals("Calle Mayor 1", address.getText().toString());

        // The toast is reset before each of the following cases because they expect the same text,
        // which would otherwise still be there from the previous step.
        ShadowToast.reset();
        PhoneGeocoder.answer = null;
        tap(activity.findViewById(R.id.location_request));
        assertEquals("No se ha encontrado la dirección", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        address.setText("");
        // A geocoder that cannot be reached is reported with the same not-found toast.
        PhoneGeocoder.unreachable = true;
        tap(activity.findViewById(R.id.location_request));
        assertEquals("No se ha encontrado la dirección", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check fails before any lookup: a no-internet toast appears
        // and the empty field stays empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(activity.findViewById(R.id.location_request));
        assertEquals("Sin conexión a internet", ShadowToast.getTextOfLatestToast());
        assertEquals("", address.getText().toString());

        // The activity registers location update listeners, and destroying it must remove all of
        // them.
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void valuePatternAtItsEdges() throws Exception {
        // The preview is built directly from hand-made extras and a temporary file, so only its
        // value validation is exercised, without a camera.
        File photo = File.createTempFile("IMG_", ".jpg");
        Intent intent = new Intent(app, PhotoPreviewActivity.class)
                .putExtra(PhotoPreviewActivity.PREVIEW_IMAGE_URI, photo.getPath())
                .putExtra(PhotoPreviewActivity.MY_CLAMP_MEASURE, "12.30")
                .putExtra(PhotoPreviewActivity.MEASURE_DATE, "17/12/2026 10:00:00");
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        // Each of these must be refused: four integer digits, a trailing comma, three decimals, a
        // missing integer part, and an inner space.
        for (String refused : new String[]{"1234", "12,", "12,345", ",5", "1 2"}) {
            assertEquals(refused, "Formato no válido (ej. 12,5)", save(preview, refused));
        }
        // A three-digit whole number with no decimals is accepted, and the preview then finishes.
        assertEquals(null, save(preview, "230"));
        assertTrue(preview.isFinishing());
    }
}
