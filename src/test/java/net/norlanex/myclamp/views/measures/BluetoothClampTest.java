/*
 * Robolectric tests that drive MainActivity against a FakeClamp standing in for the Bluetooth
 * clamp, from connect through live readings, battery warnings, saved measures, lost connections,
 * device scanning and permission prompts. Each test builds a new clamp and a fully set-up
 * activity, calls connect() where it needs a live link, and then feeds clamp events. After each
 * event it runs the main looper with idle() or Ui.wait before asserting on views, dialogs and the
 * application's service binding. The clamp is created on the application before the activity is
 * built and set up.
 */
package net.norlanex.myclamp.views.measures;

import static net.norlanex.myclamp.Ui.answer;
import static net.norlanex.myclamp.Ui.dialog;
import static net.norlanex.myclamp.Ui.idle;
import static net.norlanex.myclamp.Ui.row;
import static net.norlanex.myclamp.Ui.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.norlanex.myclamp.FakeClamp;
import net.norlanex.myclamp.MyClampApplication;
import net.norlanex.myclamp.R;
import net.norlanex.myclamp.Ui;
import net.norlanex.myclamp.views.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BluetoothClampTest {

    /**
     * Fake peripheral that the tests push readings, battery levels and connection events through;
     * rebuilt for every test.
     */
    private FakeClamp clamp;
    /**
     * Kept so tests can move the activity through pause, resume and other lifecycle steps after
     * setup.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        clamp = new FakeClamp(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /**
     * Hands the activity to the fake clamp so it performs the whole connection; most tests call
     * this before sending any data.
     */
    private void connect() {
        clamp.connect(activity);
    }

    @Test
    public void connectShowsLiveReading() {
        connect();
        // Connecting must have written the standard notification-enable bytes to a descriptor,
        // which is what makes the clamp's pushes reach the app.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(clamp.gatt).getLatestWrittenBytes());
        // The two bytes read little-endian give 0x007B = 123, which the screen must show with two
        // decimals as 12.30 A.
        clamp.sendRms((byte) 0x7B, (byte) 0x00);
        idle();
        assertEquals("12.30 A", text(R.id.measure_data).getText().toString());
        assertFalse(text(R.id.measure_date).getText().toString().isEmpty());
        assertEquals(FakeClamp.NAME, activity.getTitle().toString());
        assertTrue(activity.findViewById(R.id.take_measure).isEnabled());
        assertTrue(activity.findViewById(R.id.camera_button).isEnabled());
    }

    @Test
    public void clampWithoutBatteryServiceStillShowsTheReading() {
        // Turning off the battery service shows that a missing battery service neither blocks the
        // reading nor disables the measure button.
        clamp.batteryService = false;
        connect();
        clamp.sendRms((byte) 0x7B, (byte) 0x00);
        idle();
        assertEquals("12.30 A", text(R.id.measure_data).getText().toString());
        // A pause and resume with the link still up, followed by a wait, must leave the
        // take-measure button enabled.
        controller.pause().resume();
        Ui.wait(3);
        assertTrue(activity.findViewById(R.id.take_measure).isEnabled());
    }

    @Test
    public void lowBatteryShowsSnackbarOnceThenBanner() {
        connect();
        // A level of 10 counts as low: a snackbar with "BATERÍA BAJA" must appear, and tapping its
        // action swaps it for the persistent banner.
        clamp.sendBatteryLevel(10);
        Ui.wait(1);
        TextView message = snackbar().findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(message.getText().toString().contains("BATERÍA BAJA"));
        tap(snackbar().findViewById(com.google.android.material.R.id.snackbar_action));
        Ui.wait(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.low_battery_container).getVisibility());
        assertNull(snackbar());
        // A repeated low level after the banner is shown must not raise the snackbar again, so the
        // warning pops up once per low state.
        clamp.sendBatteryLevel(10);
        Ui.wait(1);
        assertNull(snackbar());
    }

    @Test
    public void otherBatteryLevelDismissesTheSnackbar() {
        connect();
        clamp.sendBatteryLevel(10);
        Ui.wait(1);
        assertNotNull(snackbar());
        // A normal level such as 80 must clear a pending low-battery snackbar and must not show
        // the banner.
        clamp.sendBatteryLevel(80);
        Ui.wait(1);
        assertNull(snackbar());
        assertEquals(View.GONE, activity.findViewById(R.id.low_battery_container).getVisibility());
    }

    /**
     * Returns the first Snackbar layout inside the activity's snackbar container, or null when
     * none is attached, which is how the tests assert that it was dismissed.
     */
    private View snackbar() {
        ViewGroup container = activity.findViewById(R.id.snack_bar_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void takeMeasurePutsNewestFirst() {
        // With no saved measures the list card shows its empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.measure_list_card_empty_view).getVisibility());
        connect();
        clamp.sendRms((byte) 0x7B, (byte) 0x00);
        idle();
        tap(activity.findViewById(R.id.take_measure));
        // 0x64 = 100 is shown as 10.00 A; being taken second, it must sit in measure_1 with the
        // earlier 12.30 A pushed to measure_2.
        clamp.sendRms((byte) 0x64, (byte) 0x00);
        idle();
        tap(activity.findViewById(R.id.take_measure));
        assertEquals(View.GONE, activity.findViewById(R.id.measure_list_card_empty_view).getVisibility());
        assertEquals("10.00 A", cardValue(R.id.measure_1));
        assertEquals("12.30 A", cardValue(R.id.measure_2));
        // Only two measures exist, so the third card slot stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.measure_3).getVisibility());
    }

    /**
     * Reads the value text inside one card of the measure list on the main screen.
     */
    private String cardValue(int row) {
        return ((TextView) activity.findViewById(row).findViewById(R.id.measure_data)).getText().toString();
    }

    @Test
    public void lostConnectionReconnectsOnOk() {
        connect();
        // A dropped link must raise the confirmation dialog and disable measuring until the link
        // is back.
        clamp.dropConnection();
        DialogFragment reconnect = dialog(activity, "ConfirmationDialogWithoutInterfaceFragment");
        assertFalse(activity.findViewById(R.id.take_measure).isEnabled());
        // Accepting starts a reconnect; the clamp must then advertise and accept before the button
        // is enabled again and the title shows the clamp name.
        answer(reconnect, DialogInterface.BUTTON_POSITIVE);
        clamp.advertise();
        idle();
        clamp.acceptConnection();
        idle();
        assertTrue(activity.findViewById(R.id.take_measure).isEnabled());
        assertEquals(FakeClamp.NAME, activity.getTitle().toString());
    }

    @Test
    public void lostConnectionCancelUnbinds() {
        connect();
        clamp.dropConnection();
        // Refusing the reconnect must leave the application's Bluetooth service unbound.
        answer(dialog(activity, "ConfirmationDialogWithoutInterfaceFragment"), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(((MyClampApplication) activity.getApplication()).isServiceBounded());
    }

    @Test
    public void reconnectScanTimingOutCannotConnect() {
        connect();
        clamp.dropConnection();
        answer(dialog(activity, "ConfirmationDialogWithoutInterfaceFragment"), DialogInterface.BUTTON_POSITIVE);
        // The reconnect scan runs with no advertising clamp long enough for it to give up, which
        // must show the cannot-connect dialog and unbind the service.
        Ui.wait(11);
        DialogFragment cannotConnect = dialog(activity, "ConfirmationDialogWithoutInterfaceFragment");
        TextView message = cannotConnect.getDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_cannot_connect_to_MyClamp), message.getText().toString());
        assertFalse(((MyClampApplication) activity.getApplication()).isServiceBounded());
    }

    @Test
    public void newConnectionAfterTheServiceWasLost() {
        connect();
        MyClampApplication app = (MyClampApplication) activity.getApplication();
        // Calls the first bound connection's onServiceDisconnected as if the system had dropped
        // the service, then checks that the new-connection menu still opens the scanner while
        // nothing is bound.
        shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
        shadowOf(activity).clickMenuItem(R.id.menu_new_connection);
        assertFalse(app.isServiceBounded());
        assertNotNull(dialog(activity, "DeviceScannerDialogFragment"));
    }

    @Test
    public void newConnectionMenuAndRefreshScanAgain() {
        shadowOf(activity).clickMenuItem(R.id.menu_new_connection);
        DialogFragment scanner = dialog(activity, "DeviceScannerDialogFragment");
        // After the scan is left to run out, the refresh button appears; tapping it hides the
        // button and rescans, so one advertising clamp fills one row.
        Ui.wait(11);
        View refresh = scanner.getDialog().findViewById(R.id.refresh_button);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        tap(refresh);
        assertEquals(View.GONE, refresh.getVisibility());
        clamp.advertise();
        RecyclerView list = scanner.getDialog().findViewById(R.id.my_clamp_list);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void connectAsksForBluetoothAndPermissions() {
        // With the adapter off, the connect button must ask the system to turn Bluetooth on
        // instead of scanning.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tap(activity.findViewById(R.id.my_clamp_connection_button));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        tap(activity.findViewById(R.id.my_clamp_connection_button));
        DialogFragment scanner = dialog(activity, "DeviceScannerDialogFragment");
        clamp.advertise();
        // BLUETOOTH_CONNECT is denied before a device is picked, so choosing the row must request
        // both Bluetooth permissions and must not bind the service.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        tap(row(scanner.getDialog().findViewById(R.id.my_clamp_list), 0));
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(((MyClampApplication) activity.getApplication()).isServiceBounded());

        // Each later tap on the connect button asks for the same two permissions again while they
        // are still missing.
        tap(activity.findViewById(R.id.my_clamp_connection_button));
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // A freshly started activity asks for the missing permissions during its own setup,
        // without any tap.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                shadowOf(restarted).getLastRequestedPermission().requestedPermissions);
    }
}
