/*
 * Runs the screen that creates, edits or deletes one light group, with groups and lights stored
 * through greenDAO in the "lights.db" SQLite database. onCreate reads an optional Groups passed in
 * the intent and opens the DAOs. It fills a grid with the lights that are not yet in the group,
 * and shows the group's members in a LightGroupView. Tapping a grid item moves that light into the
 * group, and tapping a member moves it back. mLightAddress holds the current member addresses: it
 * decides what the grid leaves out and is what gets saved. changeStatus switches the title-bar
 * button between delete and save, and any change to the name or members switches it to save.
 */
package com.android.hiparker.lierda_light;

import android.content.Intent;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.android.hiparker.lierda_light.base.BaseTitleActivity;
import com.android.hiparker.lierda_light.dao.DaoMaster;
import com.android.hiparker.lierda_light.dao.DaoSession;
import com.android.hiparker.lierda_light.dao.Groups;
import com.android.hiparker.lierda_light.dao.GroupsDao;
import com.android.hiparker.lierda_light.dao.LightDao;
import com.android.hiparker.lierda_light.dao.LightTemp;
import com.android.hiparker.lierda_light.pojo.Light;
import com.android.hiparker.lierda_light.pojo.LightManager;
import com.android.hiparker.lierda_light.utils.AppUtil;
import com.android.hiparker.lierda_light.utils.ScreenUtil;
import com.android.hiparker.lierda_light.utils.StringUtil;
import com.android.hiparker.lierda_light.view.LightGroupView;
import com.android.hiparker.lierda_light.view.LightTextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EditGroupActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Modes of the title-bar right button. mStatus starts at 0, so the first changeStatus call
     * always applies.
     */
    private static final int STATUS_CREATE = 1;
    private static final int STATUS_DELETE = 2;
    private static final int STATUS_EDIT = 3;

    /**
     * Result code sent back with the deleted group; a save returns RESULT_OK instead.
     */
    public static final int RESULT_DELETE = 120;

    private Groups mGroups;
    private GroupsDao mGroupsDao;
    private EditText mNameEdit;
    private LightGroupView mLightGroupView;
    private GridLayout mLightLayout;
    private View addBtn;
    private List<Light> mAllLights;
    /**
     * Stored rows of the members present when the screen opened, handed to mLightGroupView once.
     */
    private List<LightTemp> mLightTemps;
    /**
     * Member addresses in the order they were added; joined with commas when saving.
     */
    private List<String> mLightAddress;
    private LightDao mLightDao;
    private DaoMaster.DevOpenHelper mHelper;


    private TypedArray colors;

    private int mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Without a "group" extra a new empty group is made in create mode; a passed group starts
        // in delete mode until something is edited.
        mGroups = (Groups) getIntent().getSerializableExtra("group");
        if (mGroups == null) {
            mGroups = new Groups();
            changeStatus(STATUS_CREATE);
        } else {
            changeStatus(STATUS_DELETE);
        }
        mHelper = new DaoMaster.DevOpenHelper(this, "lights.db", null);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();

        mGroupsDao = daoSession.getGroupsDao();
        mLightDao = daoSession.getLightDao();
        setContentView(R.layout.activity_edit_group);
        mLightLayout = (GridLayout) findViewById(R.id.light_layout);
        mLightGroupView = (LightGroupView) findViewById(R.id.light_group_view);
        mLightGroupView.setOnItemClickListener(new LightGroupView.LightGroupViewListener() {
            @Override
            public void onItemClick(int position, LightTemp lightTemp) {
                // Moves a tapped member back to the grid, but only if LightManager still knows its
                // address.
                mLightGroupView.deleteLight(lightTemp);
                mLightAddress.remove(lightTemp.getAddress());
                Light light = LightManager.getInstance().getLight(lightTemp.getAddress());
                if (light != null) {
                    mAllLights.add(light);
                    loadLightView(light);
                }
            }

            @Override
            public void onValueChange() {
                changeStatus(STATUS_EDIT);
            }
        });
        mNameEdit = (EditText) findViewById(R.id.group_name_edit);
        addBtn = findViewById(R.id.add);
        // addBtn is taken out of the grid, but loadLightView still reads its layout params to get
        // the column spec.
        mLightLayout.removeView(addBtn);
        enableBack(true);
        mAllLights = new ArrayList<>();
        mAllLights.addAll(LightManager.getInstance().getLights());
        mLightAddress = new ArrayList<>();
        mLightTemps = new ArrayList<>();
        // The group's lights field is a comma-separated address list, e.g. "A,B" gives two
        // members. Each member's stored row is loaded and takes the live name when LightManager
        // knows the light.
        String lights = mGroups.getLights();
        if (lights != null) {
            String[] addresses = lights.split(",");
            for (String address : addresses) {
                mLightAddress.add(address);
                Light light = LightManager.getInstance().getLight(address);
                LightTemp temp = mLightDao.load(address);
                if (light != null) {
                    temp.setName(light.name);
                }
                mLightTemps.add(temp);
            }
        }
        // The grid is built after mLightAddress is filled, so current members are left out of it.
        List<Light> allLights = LightManager.getInstance().getLights();
        loadLightView(allLights.toArray(new Light[0]));
        // Only a group that was already saved (id not null) gets its name filled in. The cursor is
        // placed at the end of the name.
        if (mGroups.getId() != null) {
            mNameEdit.setText(mGroups.getName());
            mNameEdit.setSelection(mNameEdit.getText().length());
            mLightGroupView.setLights(mLightTemps);
        }
        // The listener is attached after setText, so the filled-in name does not switch the screen
        // into edit mode.
        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changeStatus(STATUS_EDIT);
            }
        });
        // Read by saveGroupValue when it picks a color for the group.
        colors = getResources().obtainTypedArray(R.array.light_color_list);
    }

    /**
     * Refuses to save with a toast when the name is empty or there are no members. Otherwise it
     * writes the group and returns it under "group" with RESULT_OK.
     */
    private void saveGroupValue() {
        String name = mNameEdit.getText().toString();
        String lights = StringUtil.strImplode(",", mLightAddress.toArray(new String[0]));
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(lights)) {
            AppUtil.showToast(this, "数据不完整");
        } else {
            mGroups.setName(name);
            mGroups.setLights(lights);
            // A color is picked only once, while value1 is still 0 (opaque colors are negative). It
            // is a random entry among indexes 0 to 5 of the color list, with gray as the fallback.
            if (mGroups.getValue1() == 0) {
                int position = new Random().nextInt(6);
                int color = colors.getColor(position, Color.GRAY);
                mGroups.setValue1(color);
            }
            // insert returns the new row id. It is kept so that a group saved again is updated
            // rather than inserted twice.
            if (mGroups.getId() == null) {
                long id = mGroupsDao.insert(mGroups);
                mGroups.setId(id);
            } else {
                mGroupsDao.update(mGroups);
            }
            Intent intent = new Intent();
            intent.putExtra("group", mGroups);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Removes the group row and returns the group to the caller with RESULT_DELETE.
     */
    private void deleteGroup() {
        mGroupsDao.delete(mGroups);
        Intent intent = new Intent();
        intent.putExtra("group", mGroups);
        setResult(RESULT_DELETE, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus first so that no light event reaches this screen after the
        // database helper is closed.
        EventBus.getDefault().unregister(this);
        mHelper.close();
        super.onDestroy();
    }

    /**
     * EventBus delivers posted Light objects on the main thread. A light already known by equals
     * is ignored. Any other light is added to the grid, and loadLightView still skips it if it is
     * already a member.
     */
    public void onEventMainThread(Light light) {
        if (mAllLights.contains(light)) {
            return;
        }
        mAllLights.add(light);
        loadLightView(light);
    }

    /**
     * Lights without a device or an address are skipped, and so are members. Each inflated item is
     * tagged with its Light for onClick and is 80dp wide, with a top and bottom margin of
     * grid_item_margin.
     */
    private void loadLightView(Light... lights) {
        if (lights != null) {
            for (Light light : lights) {
                if (light.device != null && light.device.getAddress() != null) {
                    if (!mLightAddress.contains(light.device.getAddress())) {
                        LightTextView view = (LightTextView) LinearLayout.inflate(this, R.layout.item_light, null);
                        view.setText(light.name);
                        view.setTextColor(light.mColor);
                        view.setTag(light);
                        view.setOnClickListener(this);
                        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                        GridLayout.LayoutParams p = (GridLayout.LayoutParams) addBtn.getLayoutParams();
                        params.columnSpec = p.columnSpec;
                        params.topMargin = getResources().getDimensionPixelSize(R.dimen.grid_item_margin);
                        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.grid_item_margin);
                        params.width = ScreenUtil.dip2px(80);
                        mLightLayout.addView(view, params);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only grid items carry a Light tag. A tap adds the address to the members, shows its
        // stored LightTemp in the group view and removes the item from the grid.
        Object o = v.getTag();
        if (o instanceof Light) {
            Light light = (Light) o;
            String address = light.device.getAddress();
            mLightAddress.add(address);
            LightTemp temp = mLightDao.load(address);
            mLightGroupView.addLight(temp);
            mLightLayout.removeView(v);
        }
    }

    /**
     * Sets the title and the right button for the mode; repeated calls with the same mode do
     * nothing. Create and edit mode both save, and delete mode removes the group.
     */
    private void changeStatus(int status) {
        if (mStatus == status) {
            return;
        }
        mStatus = status;
        switch (mStatus) {
            case STATUS_CREATE:
                setTopTitle("创建组");
                enableRightBtn("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveGroupValue();
                    }
                });
                break;
            case STATUS_DELETE:
                setTopTitle(mGroups.getName());
                enableRightBtn("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteGroup();
                    }
                });
                break;
            case STATUS_EDIT:
                setTopTitle(mGroups.getName());
                enableRightBtn("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveGroupValue();
                    }
                });
                break;
        }
    }
}
