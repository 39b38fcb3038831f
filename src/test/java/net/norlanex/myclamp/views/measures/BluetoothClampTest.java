package net.norlanex.myclamp.views.measures;

import static net.norlanex.myclamp.Ui.answer;
import static net.norlanex.myclamp.Ui.dialog;
import static net.norlanex.myclamp.Ui.idle;
import static net.norlanex.myclamp.Ui.row;
import static net.norlanex.myclamp.Ui.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattDescriptor;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.norlanex.myclamp.FakeClamp;
import net.norlanex.myclamp.R;
import net.norlanex.myclamp.Ui;
import net.norlanex.myclamp.views.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BluetoothClampTest {

    private FakeClamp clamp;
    private MainActivity activity;

    @Before
    public void setUp() {
        clamp = new FakeClamp(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    private void connect() {
        tap(activity.findViewById(R.id.my_clamp_connection_button));
        DialogFragment scanner = dialog(activity, "DeviceScannerDialogFragment");
        clamp.advertise();
        RecyclerView list = scanner.getDialog().findViewById(R.id.my_clamp_list);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = row(list, 0).findViewById(R.id.device_name);
        assertEquals(FakeClamp.NAME, name.getText().toString());
        tap(row(list, 0));
        clamp.acceptConnection();
        idle();
        Ui.wait(3);
    }

    @Test
    public void connectShowsLiveReading() {
        connect();
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(clamp.gatt).getLatestWrittenBytes());
        clamp.sendRms((byte) 0x7B, (byte) 0x00);
        idle();
        assertEquals("12.30 A", text(R.id.measure_data).getText().toString());
        assertFalse(text(R.id.measure_date).getText().toString().isEmpty());
        assertEquals(FakeClamp.NAME, activity.getTitle().toString());
        assertTrue(activity.findViewById(R.id.take_measure).isEnabled());
        assertTrue(activity.findViewById(R.id.camera_button).isEnabled());
    }
}
