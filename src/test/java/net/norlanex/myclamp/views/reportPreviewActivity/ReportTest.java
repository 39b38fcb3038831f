/*
 * Drives the report flow under Robolectric, from a work sheet to a saved and shared PDF. A draft
 * screen or the main work sheet opens ReportPreviewActivity through create_pdf_button. The preview
 * geocodes the sheet's address with answers the test queues in the shadowed PhoneGeocoder, and the
 * fraud and not-fraud buttons write a PDF, store a Report and start a share chooser. The helpers
 * openDraft, preview and returnResult chain activities as the system would: each preview is built
 * from the intent its sheet started for result, and the preview's result code and intent are then
 * handed back to that sheet. Page counts are checked either by rasterizing the PDF with pdftoppm
 * or by reading the page-tree count from the raw bytes.
 */
package net.norlanex.myclamp.views.reportPreviewActivity;

import static net.norlanex.myclamp.Ui.answer;
import static net.norlanex.myclamp.Ui.dialog;
import static net.norlanex.myclamp.Ui.idle;
import static net.norlanex.myclamp.Ui.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.hendrix.pdfmyxml.PdfDocument;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.norlanex.myclamp.FakeClamp;
import net.norlanex.myclamp.PhoneGeocoder;
import net.norlanex.myclamp.R;
import net.norlanex.myclamp.Ui;
import net.norlanex.myclamp.domain.model.Draft;
import net.norlanex.myclamp.domain.model.Measure;
import net.norlanex.myclamp.domain.model.PhotoMeasure;
import net.norlanex.myclamp.domain.model.RecordCard;
import net.norlanex.myclamp.domain.model.Report;
import net.norlanex.myclamp.domain.model.Settings;
import net.norlanex.myclamp.service.AddressLookup;
import net.norlanex.myclamp.utils.PdfCreatorUtils;
import net.norlanex.myclamp.utils.SharedPreferencesUtils;
import net.norlanex.myclamp.views.draftDetail.DraftDetailActivity;
import net.norlanex.myclamp.views.main.MainActivity;

/**
 * PhoneGeocoder is installed as a shadow so every geocoding answer comes from lists the tests
 * fill. NATIVE graphics makes bitmaps real, so the photo file written in measures holds encoded
 * pixels and the map can be drawn into a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Ui.forgetFileProviderRoots();
        // PhoneGeocoder keeps static state, its answer list and the reverseUnreachable flag, which
        // an earlier test may have changed.
        PhoneGeocoder.reset();
        // Gives the app external storage, so getExternalCacheDir returns a folder; the PDFs are
        // expected under its MyClamp subfolder.
        ShadowEnvironment.addExternalDir("emulated");
        Settings settings = new Settings();
        settings.setUsername("Ana Pérez");
        // A stored username is needed before any preview can open; previewNeedsTheRequiredFields
        // shows the refusal toast when it is missing.
        SharedPreferencesUtils.setStoredSettingsPreferences(app, settings);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Builds count measures: the first is always a photo measure with a real image file and red,
     * manual and difference values, and the rest are plain measures numbered from 1. For example
     * count 3 gives the photo, then 1.00 A and 2.00 A, while 0 or 1 gives only the photo.
     */
    static List<Measure> measures(int count) throws Exception {
        List<Measure> measures = new ArrayList<>();
        PhotoMeasure photo = new PhotoMeasure();
        File file = File.createTempFile("IMG_", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are PNG in spite of the .jpg suffix; photoThatIsNoImageLeavesItsCellEmpty
            // later overwrites this same file with text.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo.setPhotoUri(file.getPath());
        photo.setMeasure("12.30 A");
        photo.setManualMeasure("10,5 A");
        photo.setDifferenceMeasure("14.63 %");
        photo.setDate("17/12/2026 10:00:00");
        photo.setRed(true);
        measures.add(photo);
        for (int i = 1; i < count; i++) {
            Measure measure = new Measure();
            measure.setMeasure(i + ".00 A");
            measure.setDate("17/12/2026 10:0" + i + ":00");
            measures.add(measure);
        }
        return measures;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens a stored draft holding these fields and measures, as the drafts list does. */
    private DraftDetailActivity openDraft(String address, List<Measure> measures) {
        RecordCard card = new RecordCard();
        card.setCUPS("ES0021");
        card.setnSerie("SN-77");
        card.setWorkOrder("OT-5");
        card.setAddress(address);
        card.setNotes("Contador precintado");
        Draft draft = new Draft();
        draft.setName("Portal 3");
        draft.setRecordCard(card);
        draft.setMeasureList(measures);
        // The draft is stored as the only one, so position 0 in the intent below picks it.
        SharedPreferencesUtils.storeDraftList(app, new ArrayList<>(Arrays.asList(draft)));
        Intent intent = new Intent(app, DraftDetailActivity.class).putExtra(DraftDetailActivity.EXTRA_DRAFT_POSITION, 0);
        DraftDetailActivity detail = Robolectric.buildActivity(DraftDetailActivity.class, intent).setup().get();
        // Lets work the activity posted during setup run before the test reads its views.
        idle();
        return detail;
    }

    /**
     * The sheet must already pass its field checks; if the tap is refused, no activity is started
     * for result and reading .intent throws a NullPointerException.
     */
    private static ReportPreviewActivity preview(Activity sheet) {
        tap(sheet.findViewById(R.id.create_pdf_button));
        Intent intent = shadowOf(sheet).getNextStartedActivityForResult().intent;
        ReportPreviewActivity preview = Robolectric.buildActivity(ReportPreviewActivity.class, intent).setup().get();
        idle();
        return preview;
    }

    /**
     * Call after the preview has set its result or finished; this delivers that result to the
     * sheet as onActivityResult would.
     */
    private static void returnResult(Activity sheet, ReportPreviewActivity preview) {
        shadowOf(sheet).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        idle();
    }

    /**
     * getMapAsync posts its callback, so map[0] is set only after idle() runs the main looper; the
     * one-element array lets the lambda store the map.
     */
    private static GoogleMap map(ReportPreviewActivity preview) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) preview.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(m -> map[0] = m);
        idle();
        return map[0];
    }

    @Test
    public void previewShowsTheSheetAndItsGeocodedAddress() throws Exception {
        DraftDetailActivity detail = openDraft("gran via 1", measures(2));
        // One forward-geocoding match is queued before the preview opens, so its lookup finds a
        // single address and applies it without asking.
        PhoneGeocoder.answer.add(PhoneGeocoder.address("Gran Vía 1, 28013 Madrid", 40.4196, -3.703));
        ReportPreviewActivity preview = preview(detail);
        assertEquals("Usuario: Ana Pérez", text(preview, R.id.user_name));
        assertEquals("CUPS: ES0021", text(preview, R.id.cups));
        assertEquals("Nº de serie: SN-77", text(preview, R.id.serial_number));
        assertEquals("Hoja de trabajo: OT-5", text(preview, R.id.work_sheet_number));
        assertEquals("Notas: Contador precintado", text(preview, R.id.notes));
        LinearLayout measures = preview.findViewById(R.id.measures_container);
        assertEquals(2, measures.getChildCount());
        assertEquals("Medida MyClamp: 12.30 A", ((TextView) measures.getChildAt(0).findViewById(R.id.measure_data)).getText().toString());
        assertEquals("1.00 A", ((TextView) measures.getChildAt(1).findViewById(R.id.my_clamp_measure_data)).getText().toString());

        // Runs the lookups the preview has started; before this call the address and coordinate
        // fields have not been filled.
        AddressLookup.runStarted();
        assertEquals("Dirección: Gran Vía 1, 28013 Madrid", text(preview, R.id.work_sheet_address));
        assertEquals("Coordenadas: 40.4196, -3.703", text(preview, R.id.coordinates));
        // The camera target and the single marker must match the coordinates of the queued match.
        CameraUpdate camera = map(preview).getCameraPosition();
        assertEquals(40.4196, camera.target.latitude, 1e-9);
        assertEquals(-3.703, map(preview).getMarkers().get(0).getPosition().longitude, 1e-9);

        // Going back hands the geocoded address to the draft screen, which then shows the full
        // form of the address instead of what was typed.
        preview.onBackPressed();
        returnResult(detail, preview);
        assertEquals("Gran Vía 1, 28013 Madrid", text(detail, R.id.work_sheet_address));

        // With reverse geocoding unreachable, reopening must still end with the same coordinates
        // and exactly one marker, not a second marker or empty coordinates.
        PhoneGeocoder.reverseUnreachable = true;
        preview = preview(detail);
        AddressLookup.runStarted();
        assertEquals("Coordenadas: 40.4196, -3.703", text(preview, R.id.coordinates));
        assertEquals(1, map(preview).getMarkers().size());
    }

    @Test
    public void severalMatchesAreChosenAndNoMatchIsSaid() throws Exception {
        DraftDetailActivity detail = openDraft("mayor 5", measures(1));
        // Three matches are queued, so the preview must ask the user to pick one.
        PhoneGeocoder.answer.addAll(Arrays.asList(PhoneGeocoder.address("Calle Mayor 5, Madrid", 40.41, -3.70),
                PhoneGeocoder.address("Calle Mayor 5, Alcalá", 40.48, -3.36),
                PhoneGeocoder.address("Calle Mayor 5, Getafe", 40.30, -3.73)));
        tap(detail.findViewById(R.id.create_pdf_button));
        ActivityController<ReportPreviewActivity> controller = Robolectric.buildActivity(ReportPreviewActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).create();
        // The lookup runs after create but before start and resume, so its three results arrive
        // while the preview is not yet resumed; the chooser dialog must still appear once it is.
        AddressLookup.runStarted();
        ReportPreviewActivity preview = controller.start().resume().visible().get();
        idle();
        // No coordinates are shown until a match is chosen.
        assertEquals("Coordenadas: ", text(preview, R.id.coordinates));
        DialogFragment chooser = dialog(preview, "confirmationDialogRecyclerView");
        RecyclerView list = Ui.find(chooser.getDialog().getWindow().getDecorView(), RecyclerView.class);
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 1 is the second queued match; picking it fills address, coordinates and one marker,
        // and closes the chooser.
        tap(Ui.row(list, 1).findViewById(R.id.address_text_view));
        assertEquals("Dirección: Calle Mayor 5, Alcalá", text(preview, R.id.work_sheet_address));
        assertEquals("Coordenadas: 40.48, -3.36", text(preview, R.id.coordinates));
        assertEquals(1, map(preview).getMarkers().size());
        assertNull(dialog(preview, "confirmationDialogRecyclerView"));

        // An empty answer list means no match: a toast says so and the coordinates stay blank.
        PhoneGeocoder.answer.clear();
        preview = preview(detail);
        AddressLookup.runStarted();
        assertEquals("No se ha encontrado la dirección", ShadowToast.getTextOfLatestToast());
        assertEquals("Coordenadas: ", text(preview, R.id.coordinates));
    }

    /**
     * The checks run in a fixed order, CUPS, then serial number, then at least one measure or a
     * note, and each refused tap toasts only the first missing item.
     */
    @Test
    public void previewNeedsTheRequiredFields() {
        FakeClamp clamp = new FakeClamp(app);
        clamp.connect(activity);
        tap(activity.findViewById(R.id.create_pdf_button));
        assertEquals("Introduzca el CUPS", ShadowToast.getTextOfLatestToast());
        type(R.id.cups, "ES0021");
        tap(activity.findViewById(R.id.create_pdf_button));
        assertEquals("Introduzca el número de serie", ShadowToast.getTextOfLatestToast());
        type(R.id.serial_number, "SN-77");
        tap(activity.findViewById(R.id.create_pdf_button));
        assertEquals("Tome una medida o escriba una nota", ShadowToast.getTextOfLatestToast());
        // The last bytes written to the clamp's GATT are still the notification-enable value, so
        // the refused taps wrote nothing to the clamp.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(clamp.gatt).getLatestWrittenBytes());
        // With empty settings and every field filled, the only missing item is the username, and
        // no preview may be started.
        SharedPreferencesUtils.setStoredSettingsPreferences(app, new Settings());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(R.id.cups, "ES0021");
        type(R.id.serial_number, "SN-77");
        type(R.id.notes, "Sin acceso");
        tap(activity.findViewById(R.id.create_pdf_button));
        assertEquals("Introduzca el nombre de usuario en ajustes", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * Needs pdftoppm on the PATH. It writes one low-resolution PNG per page into target/pdf-pages,
     * named after the PDF, and the count of images whose names start with that name is returned as
     * the page count.
     */
    private static int pdfPages(File pdf) throws Exception {
        File pages = new File("target/pdf-pages");
        pages.mkdirs();
        Process process = new ProcessBuilder("pdftoppm", "-r", "40", "-png", pdf.getPath(),
                new File(pages, pdf.getName()).getPath()).inheritIO().start();
        assertEquals(0, process.waitFor());
        File[] made = pages.listFiles((dir, name) -> name.startsWith(pdf.getName()));
        return made.length;
    }

    @Test
    public void notFraudReportFromADraft() throws Exception {
        // Nine measures with an empty address give two pages: six on the first page and the other
        // three on the second.
        DraftDetailActivity detail = openDraft("", measures(9));
        ReportPreviewActivity preview = preview(detail);
        tap(preview.findViewById(R.id.not_fraud_button));
        answer(dialog(preview, "CONFIRMATION"), DialogInterface.BUTTON_POSITIVE);

        // The not-fraud report is named NO_AOF_ followed by the serial number.
        File pdf = new File(new File(app.getExternalCacheDir(), "MyClamp"), "NO_AOF_SN-77.pdf");
        assertTrue(pdf.exists());
        assertEquals(2, pdfPages(pdf));
        Report report = (Report) SharedPreferencesUtils.getReportList(app).get(0);
        assertEquals("NO_AOF_SN-77.pdf", report.getName());
        assertEquals(pdf.getPath(), report.getUri());
        // The PDF is shared through a chooser that wraps a view intent whose data is a content
        // URI, not the file path.
        Intent chooser = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());

        // Cancelling the chooser still finishes the preview; once its result reaches the draft
        // screen, the draft is removed and that screen finishes too.
        shadowOf(preview).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue(preview.isFinishing());
        returnResult(detail, preview);
        assertTrue(SharedPreferencesUtils.getDraftList(app).isEmpty());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void fraudReportClearsTheWorkSheet() {
        type(R.id.cups, "ES0021");
        type(R.id.serial_number, "SN-78");
        type(R.id.notes, "Puente en el contador");
        ReportPreviewActivity preview = preview(activity);
        tap(preview.findViewById(R.id.fraud_button));
        answer(dialog(preview, "CONFIRMATION"), DialogInterface.BUTTON_POSITIVE);
        // The fraud button names the report AOF_ followed by the serial number.
        assertEquals("AOF_SN-78.pdf", SharedPreferencesUtils.getReportList(app).get(0).getName());
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // After a fraud report, the main work sheet is reset, so its CUPS and notes are empty.
        returnResult(activity, preview);
        assertEquals("", ((EditText) activity.findViewById(R.id.cups)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.notes)).getText().toString());
    }

    @Test
    public void photoThatIsNoImageLeavesItsCellEmpty() throws Exception {
        List<Measure> measures = measures(1);
        // The photo file now holds text that no image decoder can read; the PDF must still be
        // made, with a single page.
        java.nio.file.Files.write(new File(((PhotoMeasure) measures.get(0)).getPhotoUri()).toPath(), "no image".getBytes());
        RecordCard card = new RecordCard();
        card.setnSerie("SN-79");
        assertEquals(1, pdfPages(pdf(card, measures)));
    }

    /** Makes the report's PDF as the preview does, and returns its file. */
    private File pdf(RecordCard card, List<Measure> measures) {
        // The callback must run before createPdfFromReport returns, since made[0] is read right
        // after the call; onError turns any failure into a test failure.
        File[] made = new File[1];
        PdfCreatorUtils.createPdfFromReport(activity, card, measures, "", null, new PdfDocument.Callback() {
            @Override
            public void onComplete(File file) {
                made[0] = file;
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        }, false);
        return made[0];
    }

    @Test
    public void pagesSplitAfterSixThenEveryEight() throws Exception {
        // Pairs of measure count and expected pages: the first page takes six measures and each
        // later page takes eight. Thus 7 gives 2, 14 = 6 + 8 still gives 2, 15 gives 3, 22 = 6 +
        // 16 gives 3 and 23 gives 4.
        int[][] pagesFor = {{6, 1}, {7, 2}, {14, 2}, {15, 3}, {22, 3}, {23, 4}};
        RecordCard card = new RecordCard();
        card.setnSerie("");
        for (int[] expected : pagesFor) {
            File made = pdf(card, measures(expected[0]));
            // With an empty serial number, this path names the file NO_AOF_test_file.pdf.
            assertEquals("NO_AOF_test_file.pdf", made.getName());
            // ISO-8859-1 maps each byte to one char, so binary PDF content survives as a string,
            // and "/Count N " is the page total in the page tree.
            String pdf = new String(java.nio.file.Files.readAllBytes(made.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1);
            assertTrue(expected[0] + " measures", pdf.contains("/Count " + expected[1] + " "));
        }
    }
}
