/*
 * Checks the settings screen reached from the navigation drawer. Saved values must reach stored
 * preferences, the measure view's user name and the form when it is reopened. Leaving a screen
 * with unsaved edits asks for confirmation: the negative answer keeps the current screen and its
 * drawer item, and the positive one moves on without saving.
 */
package net.norlanex.myclamp.views.settings;

import static net.norlanex.myclamp.Ui.answer;
import static net.norlanex.myclamp.Ui.dialog;
import static net.norlanex.myclamp.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.norlanex.myclamp.R;
import net.norlanex.myclamp.Ui;
import net.norlanex.myclamp.domain.model.Settings;
import net.norlanex.myclamp.utils.SharedPreferencesUtils;
import net.norlanex.myclamp.views.main.MainActivity;
import net.norlanex.myclamp.views.reportsList.ReportsListFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.drawer(activity, R.id.nav_settings);
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void savedSettingsAreShownWhereTheyAreRead() {
        // After saving, the username must reach both the stored settings and the measure view, and
        // reopening settings must show the stored values again.
        assertEquals("Ajustes", activity.getTitle().toString());
        field(R.id.username).setText("Ana Pérez");
        field(R.id.email).setText("ana@example.com");
        tap(activity.findViewById(R.id.save_settings_button));
        Settings stored = SharedPreferencesUtils.getStoredSettingsPreferences(activity);
        assertEquals("Ana Pérez", stored.getUsername());
        assertEquals("ana@example.com", stored.getEmail());

        Ui.drawer(activity, R.id.nav_measure_view);
        assertEquals("Ana Pérez", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        Ui.drawer(activity, R.id.nav_settings);
        assertEquals("Ana Pérez", field(R.id.username).getText().toString());
        assertEquals("ana@example.com", field(R.id.email).getText().toString());
    }

    @Test
    public void leavingUnsavedSettingsAsksFirst() {
        // A typed CUPS counts as an unsaved edit on the measure view, so opening settings first
        // asks, and the positive answer goes on.
        Ui.drawer(activity, R.id.nav_measure_view);
        field(R.id.cups).setText("ES001");
        Ui.drawer(activity, R.id.nav_settings);
        answer(dialog(activity, "CONFIRMATION"), DialogInterface.BUTTON_POSITIVE);
        field(R.id.username).setText("Ana");
        Ui.drawer(activity, R.id.nav_report_list);
        // Declining keeps the settings fragment in the container and its drawer item checked.
        answer(dialog(activity, "CONFIRMATION"), DialogInterface.BUTTON_NEGATIVE);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        assertTrue(navigationView.getMenu().findItem(R.id.nav_settings).isChecked());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SettingsScreenFragment);

        Ui.drawer(activity, R.id.nav_report_list);
        // Accepting opens the reports list and drops the unsaved username, so the stored one stays
        // empty.
        answer(dialog(activity, "CONFIRMATION"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ReportsListFragment);
        assertEquals("", SharedPreferencesUtils.getStoredSettingsPreferences(activity).getUsername());
    }
}
