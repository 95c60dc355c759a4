/*
 * Robolectric tests that start HomeActivity the way the launcher does, then act as the user and
 * the hardware: they fake BLE scan results through the callbacks the activity registered on the
 * shadow adapter, seed groups straight into lights.db, and tap views and the dial. The
 * LightManager singleton and the database are shared with the activity, so the tests check both
 * the screen and the stored and in-memory lights. The dial tests also fake each light's GATT
 * connection and then read the bytes the activity wrote to it.
 */
package com.android.hiparker.lierda_light;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.android.hiparker.lierda_light.dao.DaoMaster;
import com.android.hiparker.lierda_light.dao.DaoSession;
import com.android.hiparker.lierda_light.dao.Groups;
import com.android.hiparker.lierda_light.pojo.LightManager;
import com.android.hiparker.lierda_light.view.LightControlView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * These two addresses differ only in the last byte; they serve as LightManager keys and,
     * joined by a comma, as a group's light list.
     */
    static final String LAMP = "00:11:22:33:44:55";
    static final String DESK = "00:11:22:33:44:66";

    @Before
    public void forgetLights() {
        // LightManager is a process-wide singleton, so without this, lights found in one test
        // would still be there in the next.
        LightManager.getInstance().getLights().clear();
    }

    /** Starts the activity that the launcher starts. */
    static HomeActivity startHome() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if the manifest's launcher entry stops pointing at HomeActivity.
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before the test reads them.
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    /** A light answers the running scan. */
    static BluetoothDevice scan(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Only scans the activity has started have callbacks here, so calling this while no scan
        // runs adds nothing.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // RSSI -40 and an empty scan record; a null name is passed through as given.
            callback.onLeScan(device, -40, new byte[0]);
        }
        return device;
    }

    /** lights.db, opened as the app opens it. */
    static DaoSession lightsDb() {
        // Uses the same file name as the app, so rows inserted here are seen by the activity, and
        // rows the activity writes can be read back.
        return new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "lights.db", null)
                .getWritableDatabase()).newSession();
    }

    static Groups storeGroup(String name, String lights) {
        // A null id lets the DAO assign the key; lights is the comma-separated address list, and
        // the colour is fixed to red.
        Groups groups = new Groups(null, name, lights, Color.RED);
        lightsDb().getGroupsDao().insert(groups);
        return groups;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ViewGroup grid(HomeActivity home, int id) {
        return (ViewGroup) home.findViewById(id);
    }

    @Test
    public void startShowsTheDialAndAMenuOfStoredGroups() {
        storeGroup("Living", LAMP);
        HomeActivity home = startHome();
        View menu = home.findViewById(R.id.menu_frame);
        assertEquals(home.getString(R.string.app_name), text(home, R.id.title_text));
        assertFalse(home.findViewById(R.id.light_control_view).isEnabled());
        assertEquals(View.GONE, menu.getVisibility());

        home.findViewById(R.id.title_left).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // One stored group gives two children in the group grid, and the first of them shows the
        // group's name.
        assertEquals(2, grid(home, R.id.grid_groups).getChildCount());
        assertEquals("Living", ((TextView) grid(home, R.id.grid_groups).getChildAt(0)).getText().toString());
        // toggle() closes the menu that the title-left click opened.
        home.toggle();
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void scanAddsEachNewLightOnceAndStopsByItself() {
        HomeActivity home = startHome();
        // 100 ms is less than SCAN_PERIOD, so the scan started on launch must still be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, home.findViewById(R.id.refresh_progress).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.base_id_refresh).getVisibility());

        scan(LAMP, "Lamp");
        // A second report from the same address must not add a second light.
        scan(LAMP, "Lamp");
        scan(DESK, null);
        assertEquals(2, LightManager.getInstance().getLights().size());
        // A device that reports no name is named by its address.
        assertEquals(DESK, LightManager.getInstance().getLight(DESK).name);
        assertEquals(2, grid(home, R.id.grid_lights).getChildCount());
        assertEquals("Lamp", lightsDb().getLightDao().load(LAMP).getName());

        // Moving the clock on by a full SCAN_PERIOD passes the timeout: no callbacks remain
        // registered and the progress indicator is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HomeActivity.SCAN_PERIOD));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertEquals(View.GONE, home.findViewById(R.id.refresh_progress).getVisibility());
        home.findViewById(R.id.base_id_refresh).performClick();
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void lightTileControlsThatLightAndClosesTheMenu() {
        HomeActivity home = startHome();
        scan(LAMP, "Lamp");
        // The menu starts hidden, so this toggle opens it.
        home.toggle();
        grid(home, R.id.grid_lights).getChildAt(0).performClick();
        assertEquals("Lamp", text(home, R.id.title_text));
        assertTrue(home.findViewById(R.id.light_control_view).isEnabled());
        // The right title button stays hidden for a single light; for a group it is shown, as the
        // next test checks.
        assertEquals(View.GONE, home.findViewById(R.id.title_right).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.menu_frame).getVisibility());
    }

    @Test
    public void groupTileControlsTheGroupAndOffersItsEditor() {
        storeGroup("Living", LAMP + "," + DESK);
        HomeActivity home = startHome();
        home.toggle();
        grid(home, R.id.grid_groups).getChildAt(0).performClick();
        assertEquals("Living", text(home, R.id.title_text));
        assertEquals(View.VISIBLE, home.findViewById(R.id.title_right).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.menu_frame).getVisibility());
    }

    @Test
    public void dialWritesSwitchAndProgressToEachLightOfTheGroup() {
        storeGroup("Living", LAMP + "," + DESK);
        HomeActivity home = startHome();
        // Both lights must be scanned before the group is chosen, so the activity can open a GATT
        // connection to each; get(0) is the first one opened.
        BluetoothDevice[] devices = {scan(LAMP, "Lamp"), scan(DESK, "Desk")};
        home.toggle();
        grid(home, R.id.grid_groups).getChildAt(0).performClick();

        View dial = home.findViewById(R.id.light_control_view);
        // Integer division, so for odd sizes the centre is rounded down before conversion to
        // float.
        float x = dial.getWidth() / 2;
        float y = dial.getHeight() / 2;
        touch(dial, x, y); // the switch in the centre
        for (BluetoothDevice device : devices) {
            BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
            // The service and characteristic carry the activity's own UUIDs, so its service
            // discovery finds where to write.
            BluetoothGattService service = new BluetoothGattService(HomeActivity.SERVICE_UUID, 0);
            service.addCharacteristic(new BluetoothGattCharacteristic(HomeActivity.CHARACTERISTIC_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            // The write only arrives once the connection succeeds; the test expects switch on (1)
            // and progress 0.
            assertArrayEquals(new byte[] {1, 0}, shadowOf(gatt).getLatestWrittenBytes());
        }

        // 105 px left of centre is where this test expects the drag to end on the ring; the test
        // expects progress 25, a quarter of 100.
        touch(dial, x - 105, y); // a drag that ends on the left of the ring: a quarter turn
        for (BluetoothDevice device : devices) {
            BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
            assertArrayEquals(new byte[] {1, 25}, shadowOf(gatt).getLatestWrittenBytes());
        }

        // A parent that takes the gesture cancels it: no click on the switch.
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, y, 0));
        // The status is still 1 from the first tap, so ACTION_CANCEL did not count as a click.
        assertEquals(1, ((LightControlView) dial).getSwitchStatus());
    }

    @Test
    public void dialMadeInCodeWorksAsTheInflatedOne() {
        HomeActivity home = startHome();
        // Built with the constructor instead of inflated, then given a parent, laid out at 300 by
        // 330 and drawn once, as the framework would do.
        LightControlView dial = new LightControlView(home);
        new FrameLayout(home).addView(dial);
        dial.layout(0, 0, 300, 330);
        dial.draw(new Canvas(Bitmap.createBitmap(300, 330, Bitmap.Config.ARGB_8888)));
        touch(dial, 150, 165);
        // A tap at the centre (150, 165) must turn the switch on, as it does on the inflated dial.
        assertEquals(1, dial.getSwitchStatus());
    }

    /**
     * A tap with no movement: DOWN and UP at the same point, both with event time 0.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
