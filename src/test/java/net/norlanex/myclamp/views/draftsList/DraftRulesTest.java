/*
 * Checks two draft rules below the screens: the draft list round-trips through
 * SharedPreferencesUtils with its photo measure intact, and the adapter's selection toggles by
 * position.
 */
package net.norlanex.myclamp.views.draftsList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.norlanex.myclamp.control.BaseReportDraftAdapter;
import net.norlanex.myclamp.domain.model.Draft;
import net.norlanex.myclamp.domain.model.PhotoMeasure;
import net.norlanex.myclamp.utils.SharedPreferencesUtils;

@RunWith(RobolectricTestRunner.class)
public class DraftRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void draftListSurvivesStorageAndBadValuesReadAsEmpty() {
        Draft draft = new Draft();
        draft.setName("Portal 3");
        PhotoMeasure photo = new PhotoMeasure();
        photo.setManualMeasure("10,5 A");
        draft.setMeasureList(new ArrayList<>(Arrays.asList(photo)));
        SharedPreferencesUtils.storeDraftList(app, new ArrayList<>(Arrays.asList(draft)));
        List<Draft> read = SharedPreferencesUtils.getDraftList(app);
        assertEquals("Portal 3", read.get(0).getName());
        // The element is cast back to PhotoMeasure, so storage must keep the subtype and not only
        // the base Measure fields.
        assertEquals("10,5 A", ((PhotoMeasure) read.get(0).getMeasureList().get(0)).getManualMeasure());

        // An arbitrary string is written straight under the key that the utility reads. commit
        // makes the write synchronous, so the read below sees it and must return an empty list
        // rather than throw.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefDraftList", "bm90IGEgbGlzdA==").commit();
        assertTrue(SharedPreferencesUtils.getDraftList(app).isEmpty());
    }

    @Test
    public void selectionTogglesByPosition() {
        // An empty item list with null collaborators is enough, since the selection checked here
        // depends only on positions.
        BaseReportDraftAdapter adapter = new BaseReportDraftAdapter(app, new ArrayList<>(), null, null, null);
        adapter.toogleSelection(2);
        adapter.toogleSelection(0);
        // Position 2 is toggled twice and ends unselected. Position 0 is toggled once and stays
        // selected, so the count is 1.
        adapter.toogleSelection(2);
        assertEquals(1, adapter.getSelectedCount());
        assertTrue(adapter.getSelectedIDs().get(0));
        assertFalse(adapter.getSelectedIDs().get(2));
        adapter.removeSelection();
        assertEquals(0, adapter.getSelectedCount());
    }
}
