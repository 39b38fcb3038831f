/*
 * Drives the drafts flow end to end on a fresh MainActivity for each test. It covers saving the
 * work sheet as a draft, listing and opening drafts, deleting drafts one at a time or by
 * multi-select, and the confirmation before leaving an unsaved work sheet. Screen actions go
 * through Ui, and dialogs are found by their fragment tags. Each result is checked against what
 * SharedPreferencesUtils reads back, and FakeClamp is used only where a measurement is needed.
 */
package net.norlanex.myclamp.views.draftsList;

import static net.norlanex.myclamp.Ui.answer;
import static net.norlanex.myclamp.Ui.dialog;
import static net.norlanex.myclamp.Ui.idle;
import static net.norlanex.myclamp.Ui.row;
import static net.norlanex.myclamp.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.norlanex.myclamp.FakeClamp;
import net.norlanex.myclamp.R;
import net.norlanex.myclamp.Ui;
import net.norlanex.myclamp.domain.model.Draft;
import net.norlanex.myclamp.domain.model.Measure;
import net.norlanex.myclamp.domain.model.RecordCard;
import net.norlanex.myclamp.utils.SharedPreferencesUtils;
import net.norlanex.myclamp.views.draftDetail.DraftDetailActivity;
import net.norlanex.myclamp.views.main.MainActivity;
import net.norlanex.myclamp.views.measures.MeasureViewFragment;

@RunWith(RobolectricTestRunner.class)
public class DraftsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Address, work order and notes are set to empty strings, so every text field of the record
     * card has a value. One plain Measure is added.
     */
    private static Draft draft(String name, String cups) {
        RecordCard card = new RecordCard();
        card.setCUPS(cups);
        card.setnSerie("S-1");
        card.setAddress("");
        card.setWorkOrder("");
        card.setNotes("");
        Draft draft = new Draft();
        draft.setName(name);
        draft.setDate("01/12/2026 10:00:00");
        draft.setRecordCard(card);
        draft.setMeasureList(new ArrayList<>(Arrays.asList(new Measure())));
        return draft;
    }

    /**
     * The first confirm, with an empty name, must show the error and keep the dialog open. Only
     * the second confirm, after the name is typed, saves.
     */
    private void saveDraftAs(String name) {
        DialogFragment nameDialog = dialog(activity, "DRAFT_NAME");
        answer(nameDialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, nameDialog.getDialog().findViewById(R.id.error_message).getVisibility());
        assertTrue(nameDialog.getDialog().isShowing());
        ((EditText) nameDialog.getDialog().findViewById(R.id.draft_name_edit_text)).setText(name);
        answer(nameDialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void saveNewDraft() {
        FakeClamp clamp = new FakeClamp(app);
        clamp.connect(activity);
        // 0x7B, 0x00 read little-endian is 123 tenths of an ampere, which the stored measure below
        // reads back as "12.30 A".
        clamp.sendRms((byte) 0x7B, (byte) 0x00);
        idle();
        tap(activity.findViewById(R.id.take_measure));
        ((EditText) activity.findViewById(R.id.cups)).setText("ES001");

        shadowOf(activity).clickMenuItem(R.id.menu_save_draft);
        DialogFragment confirmation = dialog(activity, "CONFIRMATION");
        // Ticks the first CheckBox in the confirmation. After this tick, the test expects the
        // second save below to skip the CONFIRMATION dialog.
        Ui.find(confirmation.getDialog().getWindow().getDecorView(), CheckBox.class).setChecked(true);
        answer(confirmation, DialogInterface.BUTTON_POSITIVE);
        saveDraftAs("Portal 3");

        Draft stored = SharedPreferencesUtils.getDraftList(app).get(0);
        assertEquals("Portal 3", stored.getName());
        assertEquals("ES001", stored.getRecordCard().getCUPS());
        assertEquals("12.30 A", stored.getMeasureList().get(0).getMeasure());
        // Only the date's shape is checked, day/month/year then time, because the value comes from
        // the clock at save time.
        assertTrue(stored.getDate().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // Saving also resets the work sheet: the CUPS field is empty and the measure list shows
        // its empty view.
        assertEquals("", ((EditText) activity.findViewById(R.id.cups)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.measure_list_card_empty_view).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_save_draft);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CONFIRMATION"));
        saveDraftAs("Portal 4");
        // The newer draft is at index 0 and both drafts are kept, so a new draft goes to the front
        // of the stored list.
        assertEquals("Portal 4", SharedPreferencesUtils.getDraftList(app).get(0).getName());
        assertEquals(2, SharedPreferencesUtils.getDraftList(app).size());
    }

    private RecyclerView openDraftList() {
        Ui.drawer(activity, R.id.nav_draft_list);
        assertEquals("Borradores", activity.getTitle().toString());
        return activity.findViewById(R.id.report_recycler_view);
    }

    private String rowName(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.list_item_report_name_text_view)).getText().toString();
    }

    @Test
    public void openAndSaveDraft() {
        assertEquals(View.VISIBLE, openDraftList().getRootView().findViewById(R.id.empty_view_layout).getVisibility());
        SharedPreferencesUtils.storeDraftList(app, new ArrayList<>(Arrays.asList(draft("First", "C1"), draft("Second", "C2"))));
        // Leaving and reopening makes the list read the drafts just stored; the list opened above
        // was built while storage was empty.
        Ui.drawer(activity, R.id.nav_measure_view);
        RecyclerView list = openDraftList();
        assertEquals("Second", rowName(list, 1));
        assertEquals("01/12/2026 10:00:00",
                ((TextView) row(list, 1).findViewById(R.id.list_item_report_date_text_view)).getText().toString());

        tap(row(list, 1).findViewById(R.id.list_item_report_name_text_view));
        // The tap starts DraftDetailActivity for a result. Robolectric only records the intent, so
        // the test builds the activity from it.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        DraftDetailActivity detail = Robolectric.buildActivity(DraftDetailActivity.class, intent).setup().get();
        idle();
        assertEquals("Second", detail.getTitle().toString());
        EditText cups = detail.findViewById(R.id.cups);
        assertEquals("C2", cups.getText().toString());

        cups.setText("C2-bis");
        // Home with an unsaved edit opens CONFIRMATION. The negative answer keeps the detail
        // screen open, so the edit can still be saved.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        DialogFragment leave = dialog(detail, "CONFIRMATION");
        answer(leave, DialogInterface.BUTTON_NEGATIVE);
        shadowOf(detail).clickMenuItem(R.id.menu_save_draft);
        idle();
        List<Draft> drafts = SharedPreferencesUtils.getDraftList(app);
        // The saved draft keeps its name, takes the new CUPS, and moves to index 0.
        assertEquals("Second", drafts.get(0).getName());
        assertEquals("C2-bis", drafts.get(0).getRecordCard().getCUPS());
        // After the save, home finishes the screen with no dialog.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());

        // The canceled result is delivered by hand. The list then shows the saved draft first, so
        // it picks up the change even though the result carries no data.
        shadowOf(activity).receiveResult(intent, android.app.Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("Second", rowName(list, 0));
    }

    @Test
    public void deleteOneDraftThenSeveral() {
        SharedPreferencesUtils.storeDraftList(app, new ArrayList<>(Arrays.asList(
                draft("A", "1"), draft("B", "2"), draft("C", "3"), draft("D", "4"))));
        RecyclerView list = openDraftList();
        tap(row(list, 3).findViewById(R.id.list_item_report_options_image_view));
        Ui.popupItem(R.id.menu_item_delete_report);
        answer(dialog(activity, "CONFIRMATION"), DialogInterface.BUTTON_NEGATIVE);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // After the delete is declined, the drafts entry stays checked and no draft is removed; D
        // is still present in the next check.
        assertTrue(navigationView.getMenu().findItem(R.id.nav_draft_list).isChecked());
        tap(row(list, 1).findViewById(R.id.list_item_report_options_image_view));
        Ui.popupItem(R.id.menu_item_delete_report);
        answer(dialog(activity, "CONFIRMATION"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("A", "C", "D"), names(SharedPreferencesUtils.getDraftList(app)));

        // Lays the list out first, because Ui.touch reads view holders and row bounds without
        // measuring.
        row(list, 0);
        // A long press on A starts the action mode. A plain tap on position 2, which now holds D,
        // adds it to the selection.
        Ui.touch(list, 0, true);
        Ui.touch(list, 2, false);
        assertEquals("2 seleccionados", actionModeTitle());
        Ui.actionItem(activity, R.id.action_delete);
        answer(dialog(activity, "CONFIRMATION"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("C"), names(SharedPreferencesUtils.getDraftList(app)));
        // Only C is left, both in storage and in the adapter.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Finds the action mode title by its Spanish suffix among every text view in the window, and
     * returns null if none is shown.
     */
    private String actionModeTitle() {
        for (TextView text : Ui.findAll(activity.getWindow().getDecorView(), TextView.class)) {
            if (text.getText().toString().endsWith("seleccionados")) {
                return text.getText().toString();
            }
        }
        return null;
    }

    private static List<String> names(List<Draft> drafts) {
        List<String> names = new ArrayList<>();
        for (Draft draft : drafts) {
            names.add(draft.getName());
        }
        return names;
    }

    @Test
    public void leavingUnsavedWorkSheetAsksFirst() {
        ((EditText) activity.findViewById(R.id.cups)).setText("ES001");
        // Back with an unsaved CUPS asks first, and the negative answer keeps the activity open.
        activity.onBackPressed();
        answer(dialog(activity, "CONFIRMATION"), DialogInterface.BUTTON_NEGATIVE);
        Ui.drawer(activity, R.id.nav_draft_list);
        answer(dialog(activity, "CONFIRMATION"), DialogInterface.BUTTON_NEGATIVE);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Declining the drawer switch keeps the work sheet entry checked and the work sheet
        // fragment shown.
        assertTrue(navigationView.getMenu().findItem(R.id.nav_measure_view).isChecked());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MeasureViewFragment);

        Ui.drawer(activity, R.id.nav_draft_list);
        answer(dialog(activity, "CONFIRMATION"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DraftsListFragment);
        // Confirming a drawer switch replaces the fragment but does not finish the activity;
        // confirming Back does, as the end of the test checks.
        assertFalse(activity.isFinishing());

        Ui.drawer(activity, R.id.nav_measure_view);
        ((EditText) activity.findViewById(R.id.cups)).setText("ES002");
        activity.onBackPressed();
        answer(dialog(activity, "CONFIRMATION"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
