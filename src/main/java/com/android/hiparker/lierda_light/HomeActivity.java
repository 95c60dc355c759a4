/*
 * Runs the main screen: a menu fragment that lists lights and groups, a title bar, and a
 * brightness and switch control that drives the selected lights over Bluetooth LE. onCreate opens
 * the lights database, adds the menu, disables the control and starts a scan that stops by itself
 * after SCAN_PERIOD. Each scan result is moved onto the UI thread, dropped if LightManager already
 * knows its address, and otherwise stored, shown and posted on EventBus. setControlLight,
 * setControlGroup and setControlEmtpy fill mControlLights; a finished drag or a switch click then
 * sends two bytes to each of those lights. Connections are opened lazily: mGatts keeps one GATT
 * per address, and the callback discovers services before writing the newest value kept in
 * mValues.
 */
package com.android.hiparker.lierda_light;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.hiparker.lierda_light.dao.DaoMaster;
import com.android.hiparker.lierda_light.dao.Groups;
import com.android.hiparker.lierda_light.dao.LightDao;
import com.android.hiparker.lierda_light.dao.LightTemp;
import com.android.hiparker.lierda_light.pojo.Light;
import com.android.hiparker.lierda_light.pojo.LightManager;
import com.android.hiparker.lierda_light.view.LightControlView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 主界面：标题栏、亮度转盘和灯泡菜单（HomeMenuFragment）
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener, LightControlView.LightControlListener {
    /**
     * 灯泡的服务和特征值。灯泡的协议未知：写入的是两个字节 [开关状态, 亮度0-100]
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * 扫描多久后自动停止
     */
    public static final long SCAN_PERIOD = 10000;
    /**
     * Request code for the group editor; onActivityResult hands every request to super first and
     * then ignores any other code.
     */
    private static final int REQUEST_CODE_EDIT_GROUP = 2;

    private HomeMenuFragment mMenuFragment;
    private View mMenuFrame;
    private TextView mTitle;
    private Button mEditBtn;
    private LightControlView mControlView;
    private BluetoothAdapter mBluetoothAdapter;
    private DaoMaster.DevOpenHelper mHelper;
    private LightDao mLightDao;
    /**
     * Colour palette for new lights: the light gets index (lights known so far % palette length),
     * so with four entries the fifth light wraps back to index 0; an entry that is not a colour
     * gives Color.GRAY.
     */
    private TypedArray colors;
    /**
     * Schedules mStopScan on the thread that built the activity.
     */
    private Handler mHandler = new Handler();
    /**
     * Group being controlled, or null when a single light or nothing is; the edit button, visible
     * only for a group, sends it to the editor.
     */
    private Groups mControlGroup;
    /**
     * Lights that writeLights sends to; each setControl* call clears and refills it.
     */
    private List<Light> mControlLights = new ArrayList<Light>();
    /**
     * One open connection per device address. It is a concurrent map because GATT callbacks can
     * arrive off the UI thread while writeLights runs on it.
     */
    private Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<String, BluetoothGatt>();
    /**
     * Latest value wanted per address. A connection still being set up reads it only once services
     * are found, so it writes the newest setting rather than the one current when it was opened.
     */
    private Map<String, byte[]> mValues = new ConcurrentHashMap<String, byte[]>();

    /**
     * Posted by startScanLight(true) and removed on every call, so an older timer cannot cut a
     * newer scan short.
     */
    private Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            startScanLight(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mMenuFrame = findViewById(R.id.menu_frame);
        mTitle = (TextView) findViewById(R.id.title_text);
        Button menuBtn = (Button) findViewById(R.id.title_left);
        menuBtn.setText("菜单");
        menuBtn.setOnClickListener(this);
        mEditBtn = (Button) findViewById(R.id.title_right);
        mEditBtn.setText("编辑");
        mEditBtn.setOnClickListener(this);
        mControlView = (LightControlView) findViewById(R.id.light_control_view);
        mControlView.setControlListener(this);
        colors = getResources().obtainTypedArray(R.array.light_color_list);

        mHelper = new DaoMaster.DevOpenHelper(this, "lights.db", null);
        mLightDao = new DaoMaster(mHelper.getWritableDatabase()).newSession().getLightDao();

        mMenuFragment = new HomeMenuFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.menu_frame, mMenuFragment).commit();
        // Nothing can be controlled until a light or group is picked, so the control view starts
        // disabled.
        setControlEmtpy();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // mMenuFragment and mBluetoothAdapter must both be set before this call, because
        // startScanLight uses both.
        startScanLight(true);
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending stop so it cannot run after teardown, then stops the scan and closes
        // every open connection and the database helper.
        mHandler.removeCallbacks(mStopScan);
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        for (BluetoothGatt gatt : mGatts.values()) {
            gatt.close();
        }
        mHelper.close();
        super.onDestroy();
    }

    /**
     * 打开或关闭菜单
     */
    public void toggle() {
        mMenuFrame.setVisibility(mMenuFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * 开始或停止扫描灯泡，开始后SCAN_PERIOD毫秒自动停止
     */
    public void startScanLight(boolean enable) {
        // Removing first makes each call restart the timer: a start at 0 s and another at 5 s stop
        // the scan at 15 s.
        mHandler.removeCallbacks(mStopScan);
        if (enable) {
            mHandler.postDelayed(mStopScan, SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        mMenuFragment.enableRefreshProgress(enable);
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results may arrive off the UI thread, while addLight touches views and
            // LightManager's plain list, so the work is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addLight(device);
                }
            });
        }
    };

    /**
     * 新发现的灯泡：加入LightManager、保存到数据库、显示在菜单里并通知其他界面
     */
    private void addLight(BluetoothDevice device) {
        LightManager manager = LightManager.getInstance();
        // The scanner reports the same device many times; a known address is ignored, so each
        // device is added once.
        if (manager.getLight(device.getAddress()) != null) {
            return;
        }
        String name = device.getName() != null ? device.getName() : device.getAddress();
        // For example, the first light finds 0 lights known and takes palette index 0.
        int color = colors.getColor(manager.getLights().size() % colors.length(), Color.GRAY);
        Light light = new Light(name, color, device);
        manager.addLight(light);
        // Rows are keyed by address, so a device found again in a later run replaces its row
        // instead of failing on the primary key.
        mLightDao.insertOrReplace(new LightTemp(device.getAddress(), name));
        mMenuFragment.loadLightView(light);
        EventBus.getDefault().post(light);
    }

    /**
     * 控制一个灯泡
     */
    public void setControlLight(String address) {
        // The address must be one LightManager knows; the light's name becomes the title.
        Light light = LightManager.getInstance().getLight(address);
        mControlGroup = null;
        mControlLights.clear();
        mControlLights.add(light);
        mTitle.setText(light.name);
        mEditBtn.setVisibility(View.GONE);
        mControlView.setEnabled(true);
    }

    /**
     * 控制组内每个已知的灯泡
     */
    public void setControlGroup(Groups groups) {
        mControlGroup = groups;
        mControlLights.clear();
        // Group addresses not found by a scan in this run are skipped. "A,B" with only A found
        // controls one light, and a group with none found still enables the control with nothing
        // to write to.
        for (String address : groups.getLights().split(",")) {
            Light light = LightManager.getInstance().getLight(address);
            if (light != null) {
                mControlLights.add(light);
            }
        }
        mTitle.setText(groups.getName());
        // Only a group can be edited, so the edit button is shown here and hidden in the other two
        // setters.
        mEditBtn.setVisibility(View.VISIBLE);
        mControlView.setEnabled(true);
    }

    /**
     * 没有可控制的灯泡
     */
    public void setControlEmtpy() {
        mControlGroup = null;
        mControlLights.clear();
        mTitle.setText(R.string.app_name);
        mEditBtn.setVisibility(View.GONE);
        mControlView.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                toggle();
                break;
            case R.id.title_right:
                Intent intent = new Intent(this, EditGroupActivity.class);
                // Groups is Serializable, so the group itself goes into the intent.
                intent.putExtra("group", mControlGroup);
                startActivityForResult(intent, REQUEST_CODE_EDIT_GROUP);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 菜单发出的请求由FragmentActivity转给HomeMenuFragment
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_EDIT_GROUP) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // The edited name and members are copied into the current group, then setControlGroup
            // runs again so the title and the controlled lights follow the new membership.
            Groups groups = (Groups) data.getSerializableExtra("group");
            mControlGroup.setName(groups.getName());
            mControlGroup.setLights(groups.getLights());
            mMenuFragment.refrshView();
            setControlGroup(mControlGroup);
        } else if (resultCode == EditGroupActivity.RESULT_DELETE) {
            mMenuFragment.deleteGroupView((Groups) data.getSerializableExtra("group"));
        }
    }

    /**
     * No write happens while the wheel is being dragged; only onEndProgressChange sends one.
     */
    @Override
    public void onBeginProgressChange(int progress) {
    }

    @Override
    public void onProgressChange(int progress) {
    }

    @Override
    public void onEndProgressChange(int progress) {
        writeLights();
    }

    @Override
    public void onSwitchClick(int status) {
        writeLights();
    }

    /**
     * 把开关状态和亮度写给每个被控制的灯泡，未连接的先连接，发现服务后再写
     */
    private void writeLights() {
        // Byte 0 is the switch status and byte 1 the progress. One array is shared by every
        // address in this round.
        byte[] value = {(byte) mControlView.getSwitchStatus(), (byte) mControlView.getProgress()};
        for (Light light : mControlLights) {
            String address = light.device.getAddress();
            // The value is stored before any connection is opened, so the callback finds it once
            // services are discovered.
            mValues.put(address, value);
            BluetoothGatt gatt = mGatts.get(address);
            if (gatt == null) {
                // The connection is stored at once, so a second write before it connects reuses it
                // rather than opening another; the write itself waits for onServicesDiscovered.
                mGatts.put(address, light.device.connectGatt(this, false, mGattCallback));
            } else {
                // If services are not yet discovered, writeValue finds no service and does
                // nothing; the pending discovery then writes the newest mValues entry.
                writeValue(gatt);
            }
        }
    }

    private void writeValue(BluetoothGatt gatt) {
        // getService returns null until discovery has finished for this connection.
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(CHARACTERISTIC_UUID);
            characteristic.setValue(mValues.get(gatt.getDevice().getAddress()));
            gatt.writeCharacteristic(characteristic);
        }
    }

    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services must be discovered before the characteristic can be found; the write
                // follows in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Dropping the entry makes the next writeLights open a fresh connection instead of
                // writing to a closed one.
                mGatts.remove(gatt.getDevice().getAddress());
                gatt.close();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            writeValue(gatt);
        }
    };
}
