/*
 * Checks the reports list screen opened from the navigation drawer. setUp writes three empty files
 * into the app's MyClamp cache folder and stores a dated Report entry for each, in the same order
 * as the files list, so deletions can be checked on disk by index. The tests cover sorting by date
 * or by name through the options menu, opening a report with and without a PDF viewer installed,
 * sending one by e-mail to the address in settings, and deleting one report from its popup menu
 * and the rest through multi-selection.
 */
package net.norlanex.myclamp.views.reportsList;

import static net.norlanex.myclamp.Ui.answer;
import static net.norlanex.myclamp.Ui.dialog;
import static net.norlanex.myclamp.Ui.row;
import static net.norlanex.myclamp.Ui.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.Menu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.Ui;
import net.norlanex.myclamp.domain.model.Draft;
import net.norlanex.myclamp.domain.model.Report;
import net.norlanex.myclamp.domain.model.Settings;
import net.norlanex.myclamp.utils.SharedPreferencesUtils;
import net.norlanex.myclamp.views.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ReportsListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private RecyclerView list;
    private final List<File> files = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Ui.forgetFileProviderRoots();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Settings settings = new Settings();
        // The e-mail stored here is what sendAReportByEmail expects as the only recipient.
        settings.setEmail("oficina@example.com");
        SharedPreferencesUtils.setStoredSettingsPreferences(app, settings);
        File folder = new File(app.getExternalCacheDir(), "MyClamp");
        folder.mkdirs();
        List<Draft> reports = new ArrayList<>();
        // Newest first, the order is C, B, A, while by name it is AOF_A, AOF_C, NO_AOF_B. The two
        // orders differ at every position, so each sort is visible in the rows.
        String[][] stored = {{"NO_AOF_B.pdf", "Fecha: 17/12/2026 09:00:00"}, {"AOF_C.pdf", "Fecha: 17/12/2026 10:00:00"},
                {"AOF_A.pdf", "Fecha: 29/11/2026 10:00:00"}};
        for (String[] nameAndDate : stored) {
            File file = new File(folder, nameAndDate[0]);
            assertTrue(file.createNewFile());
            files.add(file);
            Report report = new Report();
            report.setName(nameAndDate[0]);
            report.setDate(nameAndDate[1]);
            report.setUri(file.getPath());
            reports.add(report);
        }
        SharedPreferencesUtils.storeReportList(app, reports);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.drawer(activity, R.id.nav_report_list);
        list = activity.findViewById(R.id.report_recycler_view);
    }

    /**
     * Reads the report name shown in the row at this adapter position.
     */
    private String name(int position) {
        return ((TextView) row(list, position).findViewById(R.id.list_item_report_name_text_view)).getText().toString();
    }

    @Test
    public void sortedByDateOrByName() {
        assertEquals("Informes", activity.getTitle().toString());
        assertEquals("AOF_C.pdf", name(0));
        assertEquals("AOF_A.pdf", name(2));
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertFalse(menu.findItem(R.id.sort_date).isVisible());
        shadowOf(activity).clickMenuItem(R.id.sort_alphabetically);
        Ui.idle();
        assertEquals("AOF_A.pdf", name(0));
        assertEquals("NO_AOF_B.pdf", name(2));
        assertTrue(menu.findItem(R.id.sort_date).isVisible());
        assertFalse(menu.findItem(R.id.sort_alphabetically).isVisible());
        shadowOf(activity).clickMenuItem(R.id.sort_date);
        Ui.idle();
        assertEquals("AOF_C.pdf", name(0));
    }

    /**
     * Registers an activity whose filter matches this action and MIME type in the default
     * category, so intent resolution finds a handler. Without it, opening a report only shows the
     * no-viewer toast.
     */
    private void installApp(String action, String type) {
        ComponentName component = new ComponentName("org.example.reader", "org.example.reader.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception; the types passed here are fixed, so it is
            // turned into a test failure.
            filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void openAReport() {
        // No app handles PDFs yet, so tapping row 0 only shows a toast.
        tap(row(list, 0).findViewById(R.id.list_item_report_name_text_view));
        assertEquals("No hay lector de PDF", ShadowToast.getTextOfLatestToast());

        installApp(Intent.ACTION_VIEW, "application/pdf");
        tap(row(list, 0).findViewById(R.id.list_item_report_name_text_view));
        // Row 0 is AOF_C.pdf in date order; the started activity is a chooser whose EXTRA_INTENT
        // views that file through the provider's cached_reports path.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("content://net.norlanex.myclamp.provider/cached_reports/AOF_C.pdf"), view.getData());
    }

    @Test
    public void sendAReportByEmail() {
        installApp(Intent.ACTION_SEND, "message/rfc822");
        // Row 1 in date order is NO_AOF_B.pdf; the send intent carries it as its stream and its
        // name as the subject.
        tap(row(list, 1).findViewById(R.id.list_item_report_options_image_view));
        Ui.popupItem(R.id.menu_item_send_report);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", send.getType());
        assertArrayEquals(new String[]{"oficina@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("NO_AOF_B.pdf", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("content://net.norlanex.myclamp.provider/cached_reports/NO_AOF_B.pdf"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteOneReportThenSeveral() {
        // Row 1 is NO_AOF_B.pdf, the first file created, so files.get(0) must be gone after
        // confirming.
        tap(row(list, 1).findViewById(R.id.list_item_report_options_image_view));
        Ui.popupItem(R.id.menu_item_delete_report);
        answer(dialog(activity, "CONFIRMATION"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(files.get(0).exists());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, SharedPreferencesUtils.getReportList(app).size());

        row(list, 0);
        // Both remaining rows are selected, AOF_C and AOF_A, which are files 1 and 2, and the
        // action-mode delete removes them after confirmation.
        Ui.touch(list, 0, true);
        Ui.touch(list, 1, false);
        Ui.actionItem(activity, R.id.action_delete);
        answer(dialog(activity, "CONFIRMATION"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(files.get(1).exists());
        assertFalse(files.get(2).exists());
        assertTrue(SharedPreferencesUtils.getReportList(app).isEmpty());
        // With no reports left, the empty-state layout is shown.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.empty_view_layout).getVisibility());
    }
}
