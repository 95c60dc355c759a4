/*
 * Builds the sliding-menu page that lists saved light groups and known lights as tappable tiles in
 * two grids. onCreateView opens the "lights.db" helper (closed again in onDestroyView), loads
 * every stored group into mGroups and creates a tile for each group and each light from
 * LightManager. Each tile carries its Groups or Light object as its view tag. onClick reads that
 * tag to pick what the HomeActivity controls, then toggles the menu. Later additions, deletions
 * and renames arrive through onActivityResult, deleteGroupView and refrshView, which keep mGroups
 * and the group grid in step.
 */
package com.android.hiparker.lierda_light;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.hiparker.lierda_light.dao.DaoMaster;
import com.android.hiparker.lierda_light.dao.DaoSession;
import com.android.hiparker.lierda_light.dao.Groups;
import com.android.hiparker.lierda_light.dao.GroupsDao;
import com.android.hiparker.lierda_light.pojo.Light;
import com.android.hiparker.lierda_light.pojo.LightManager;
import com.android.hiparker.lierda_light.utils.ScreenUtil;
import com.android.hiparker.lierda_light.view.ColorTextView;
import com.android.hiparker.lierda_light.view.LightTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 落地主菜单
 */
public class HomeMenuFragment extends Fragment implements View.OnClickListener {

    private GridLayout groupsLayout;
    private GridLayout lightLayout;
    private View addBtn;
    /**
     * Cast from getActivity() in onCreateView, so the fragment must be attached to a HomeActivity.
     */
    private HomeActivity mActivity;
    private GroupsDao groupsDao;
    private DaoMaster.DevOpenHelper devOpenHelper;
    public static final int REQUEST_CODE_EDIT_GROUP = 1;
    /**
     * Groups currently shown as tiles; deleteGroupView looks up the shown instance here by id.
     */
    private List<Groups> mGroups;
    private ProgressBar mRefreshProgress;
    private View mRlRefresh;
    /**
     * Created with the fragment, so enableRefreshProgress can retry on it before any view exists.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (HomeActivity) getActivity();
        mGroups = new ArrayList<Groups>();
        View view = inflater.inflate(R.layout.activity_main, null);
        mRlRefresh = view.findViewById(R.id.base_id_refresh);
        mRlRefresh.setVisibility(View.VISIBLE);
        mRlRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startScanLight(true);

            }
        });
        mRefreshProgress = (ProgressBar) view.findViewById(R.id.refresh_progress);

        groupsLayout = (GridLayout) view.findViewById(R.id.grid_groups);
        lightLayout = (GridLayout) view.findViewById(R.id.grid_lights);
        addBtn = view.findViewById(R.id.add);
        addBtn.setOnClickListener(this);
        // Opened here and closed in onDestroyView, so each view creation gets its own helper for
        // the fragment's view lifetime.
        devOpenHelper = new DaoMaster.DevOpenHelper(mActivity, "lights.db", null);
        SQLiteDatabase db = devOpenHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        groupsDao = daoSession.getGroupsDao();
        List<Groups> groups = groupsDao.loadAll();
        mGroups.addAll(groups);
        // Both grids are filled only after addBtn is looked up, because the tile layout params
        // copy its column spec.
        loadGroupView(groups.toArray(new Groups[0]));
        loadLightView(LightManager.getInstance().getLights().toArray(new Light[0]));
        return view;
    }

    @Override
    public void onDestroyView() {
        devOpenHelper.close();
        super.onDestroyView();
    }


    /**
     * 是否显示刷新控件
     * @param enabled
     */
    public void enableRefreshProgress(final boolean enabled) {
        // Called before onCreateView has assigned the views, it re-posts itself every 100 ms until
        // both exist.
        if(mRlRefresh==null || mRefreshProgress==null){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enableRefreshProgress(enabled);
                }
            },100);
        }else{
            // True shows the spinner in place of the refresh button; false swaps them back.
            if(enabled){
                mRlRefresh.setVisibility(View.GONE);
                mRefreshProgress.setVisibility(View.VISIBLE);
            }else{
                mRlRefresh.setVisibility(View.VISIBLE);
                mRefreshProgress.setVisibility(View.GONE);
            }
        }


    }

    /**
     * 删除一个小组
     *
     * @param groups
     */
    public void deleteGroupView(Groups groups) {
        // Tiles are matched by reference in the loop below, so the caller's object is first
        // swapped for the instance in mGroups with the same id; if none matches, neither list nor
        // grid changes.
        for (Groups group : mGroups) {
            if (group.getId().equals(groups.getId())) {
                groups = group;
                break;
            }
        }
        mGroups.remove(groups);
        int num = groupsLayout.getChildCount();
        for (int i = 0; i < num; i++) {
            View childAt = groupsLayout.getChildAt(i);
            if (childAt.getTag() == groups) {
                groupsLayout.removeViewAt(i);
                break;
            }
        }


        // After a delete, control falls back to the first known light's device address, or to the
        // empty state when there is no light or no address.
        List<Light> lights = LightManager.getInstance().getLights();
        if (lights.isEmpty() || lights.get(0).device == null || lights.get(0).device.getAddress() == null) {
            mActivity.setControlEmtpy();
        } else {
            mActivity.setControlLight(lights.get(0).device.getAddress());
        }
    }

    /**
     * 添加显示小组
     *
     * @param groups
     */
    public void loadGroupView(Groups... groups) {
        for (Groups group : groups) {
            //布局控件
            ColorTextView textView = (ColorTextView) LinearLayout.inflate(mActivity, R.layout.item_group, null);
            textView.setText(group.getName());
            // The tile's count is the number of comma-separated entries in the stored light list,
            // for example "1,2,3" gives 3.
            String[] ls = group.getLights().split(",");
            //显示小组内灯的个数
            textView.setTextNumber(ls.length);
            //设置灯泡的颜色
            textView.setTextColor(group.getValue1());
            //控件保存当前组对象
            textView.setTag(group);
            //添加点击事件
            textView.setOnClickListener(this);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Column spec is borrowed from the add button's own grid params so every tile lines up
            // with it.
            GridLayout.LayoutParams p = (GridLayout.LayoutParams) addBtn.getLayoutParams();
            params.columnSpec = p.columnSpec;
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.grid_item_margin);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.grid_item_margin);
            // Fixed 80 dp tile width, converted to pixels.
            params.width = ScreenUtil.dip2px(80f);
            //会放在添加按钮的前面
            groupsLayout.addView(textView, 0, params);
        }
    }

    /**
     * 添加显示灯泡
     */
    public void loadLightView(Light... lights) {
        // A null varargs array is skipped; loadLightView() with no arguments just loops over
        // nothing.
        if (lights != null) {
            for (Light light : lights) {
                //布局控件
                LightTextView textView = (LightTextView) LinearLayout.inflate(mActivity, R.layout.item_light, null);
                textView.setText(light.name);
                //设置灯泡的颜色
                textView.setTextColor(light.mColor);
                //控件保存当前灯泡对象
                textView.setTag(light);
                //添加点击事件
                textView.setOnClickListener(this);

                // Like group tiles, each light tile goes in at index 0, so loading [A, B] shows B
                // before A.
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                GridLayout.LayoutParams p = (GridLayout.LayoutParams) addBtn.getLayoutParams();
                params.columnSpec = p.columnSpec;
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.grid_item_margin);
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.grid_item_margin);
                params.width = ScreenUtil.dip2px(80f);
                //会放在添加按钮的前面
                lightLayout.addView(textView, 0, params);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed EditGroupActivity result is handled; the returned Serializable "group"
        // extra is appended to the list and the grid.
        if (requestCode == REQUEST_CODE_EDIT_GROUP && resultCode == Activity.RESULT_OK) {
            Groups group = (Groups) data.getSerializableExtra("group");
            mGroups.add(group);
            loadGroupView(group);
        }

    }

    @Override
    public void onClick(View v) {
        // The add button launches the group editor; it has no tag, so the tag dispatch below does
        // nothing for it.
        switch (v.getId()) {
            case R.id.add: {
                Intent intent = new Intent(mActivity, EditGroupActivity.class);
                startActivityForResult(intent, REQUEST_CODE_EDIT_GROUP);
                break;
            }
        }
        Object tag = v.getTag();
        if (tag != null) {
            // A light without a device or address still closes the menu but clears the control
            // target.
            if (tag instanceof Light) {
                Light light = (Light) tag;
                //设置当前控制灯泡
                if (light.device == null || light.device.getAddress() == null) {
                    mActivity.setControlEmtpy();
                } else {
                    mActivity.setControlLight(light.device.getAddress());
                }
                //关闭菜单
                mActivity.toggle();
            } else if (tag instanceof Groups) {
                Groups groups = (Groups) tag;
                mActivity.setControlGroup(groups);
                //关闭菜单
                mActivity.toggle();
            }
        }


    }

    /**
     * 刷新显示
     */
    public void refrshView() {
        int num = groupsLayout.getChildCount();
        // The last child is skipped and never cast to ColorTextView; group tiles are always
        // inserted at index 0, so that position keeps the layout's original last child.
        int l = num - 1;
        for (int i = 0; i < l; i++) {
            ColorTextView childAt = (ColorTextView) groupsLayout.getChildAt(i);
            Groups groups = (Groups) childAt.getTag();
            childAt.setText(groups.getName());
        }

        num = lightLayout.getChildCount();
        // Every child of the light grid is treated as a LightTextView tagged with a Light.
        for (int i = 0; i < num; i++) {
            LightTextView childAt = (LightTextView) lightLayout.getChildAt(i);
            Light light = (Light) childAt.getTag();
            childAt.setText(light.name);
        }
    }
}
