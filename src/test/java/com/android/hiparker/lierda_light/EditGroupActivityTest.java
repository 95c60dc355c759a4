/*
 * Robolectric tests of the group editor, driven through the home screen. Helpers from
 * HomeActivityTest start HomeActivity, fake scans, store groups and read views and the database.
 * The editor is built from the intent the home screen started for a result, and its result is
 * handed back through receiveResult, so HomeActivity's onActivityResult runs as in the app.
 */
package com.android.hiparker.lierda_light;

import static com.android.hiparker.lierda_light.HomeActivityTest.DESK;
import static com.android.hiparker.lierda_light.HomeActivityTest.LAMP;
import static com.android.hiparker.lierda_light.HomeActivityTest.grid;
import static com.android.hiparker.lierda_light.HomeActivityTest.lightsDb;
import static com.android.hiparker.lierda_light.HomeActivityTest.scan;
import static com.android.hiparker.lierda_light.HomeActivityTest.startHome;
import static com.android.hiparker.lierda_light.HomeActivityTest.storeGroup;
import static com.android.hiparker.lierda_light.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.android.hiparker.lierda_light.dao.Groups;
import com.android.hiparker.lierda_light.pojo.LightManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditGroupActivityTest {
    private HomeActivity home;

    @Before
    public void forgetLights() {
        // The LightManager singleton outlives each activity, so lights from an earlier test would
        // otherwise stay in the list and change the counts.
        LightManager.getInstance().getLights().clear();
    }

    /** Starts the app, which finds two lights, and opens its menu. */
    private void start() {
        home = startHome();
        scan(LAMP, "Lamp");
        scan(DESK, "Desk");
        home.toggle();
    }

    /** Opens the editor that the home screen asked for. */
    private EditGroupActivity openEditor() {
        // getNextStartedActivityForResult removes the intent it returns, so each call needs a new
        // start before it.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditGroupActivity.class, intent).setup().get();
    }

    /** Hands the editor's result back to the home screen. */
    private void returnResult(EditGroupActivity editor) {
        assertTrue(editor.isFinishing());
        // The editor's own intent lets Robolectric match the result to the request that started
        // it, so the original request code is delivered.
        shadowOf(home).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
    }

    @Test
    public void createStoresANewGroupAndTheMenuShowsIt() {
        start();
        home.findViewById(R.id.add).performClick();
        EditGroupActivity editor = openEditor();
        ViewGroup tiles = (ViewGroup) editor.findViewById(R.id.light_layout);
        ViewGroup members = (ViewGroup) editor.findViewById(R.id.light_group_view);
        assertEquals("创建组", text(editor, R.id.title_text));
        assertEquals("保存", text(editor, R.id.title_right));
        // One tile for each of the two scanned lights.
        assertEquals(2, tiles.getChildCount());

        // Clicking a tile moves that light into the group: tiles drop to 1 and Lamp becomes the
        // first member; clicking the member moves it back.
        tiles.getChildAt(0).performClick();
        assertEquals(1, tiles.getChildCount());
        assertEquals("Lamp", ((TextView) members.getChildAt(0)).getText().toString());
        members.getChildAt(0).performClick();
        assertEquals(0, members.getChildCount());
        assertEquals(2, tiles.getChildCount());
        // addLight posts the new light on EventBus, and the open editor is expected to add a third
        // tile for it.
        scan("00:11:22:33:44:77", "Porch");
        assertEquals(3, tiles.getChildCount());

        // Index 2 is the Porch tile, so the saved group holds only that address, with no comma.
        tiles.getChildAt(2).performClick();
        ((EditText) editor.findViewById(R.id.group_name_edit)).setText("Kitchen");
        editor.findViewById(R.id.title_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Groups stored = lightsDb().getGroupsDao().loadAll().get(0);
        assertEquals("Kitchen", stored.getName());
        assertEquals("00:11:22:33:44:77", stored.getLights());
        // Saving a new group must give it a non-zero colour.
        assertTrue(stored.getValue1() != 0);

        returnResult(editor);
        // The create request came from the menu, so HomeActivity passes it through super and the
        // menu shows the new group first.
        assertEquals("Kitchen", ((TextView) grid(home, R.id.grid_groups).getChildAt(0)).getText().toString());
    }

    @Test
    public void saveWithoutNameOrMembersShowsIncompleteAndStays() {
        start();
        home.findViewById(R.id.add).performClick();
        EditGroupActivity editor = openEditor();
        ((ViewGroup) editor.findViewById(R.id.light_layout)).getChildAt(0).performClick();
        editor.findViewById(R.id.title_right).performClick();
        assertEquals("数据不完整", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.group_name_edit)).setText("Kitchen");
        ((ViewGroup) editor.findViewById(R.id.light_group_view)).getChildAt(0).performClick();
        // Clearing the toasts makes sure the next check sees a toast from the second save, not the
        // first.
        ShadowToast.reset();
        editor.findViewById(R.id.title_right).performClick();
        assertEquals("数据不完整", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(lightsDb().getGroupsDao().loadAll().isEmpty());
    }

    /** Opens the editor of the stored group through the home screen's edit button. */
    private EditGroupActivity editStoredGroup() {
        // The group is stored before the home screen starts, so the menu shows it when it first
        // loads.
        storeGroup("Living", LAMP);
        start();
        // Selecting the group runs setControlGroup, which shows the edit button clicked next.
        grid(home, R.id.grid_groups).getChildAt(0).performClick();
        home.findViewById(R.id.title_right).performClick();
        EditGroupActivity editor = openEditor();
        assertEquals("Living", text(editor, R.id.title_text));
        assertEquals("Living", text(editor, R.id.group_name_edit));
        // Lamp is the member, so Desk is the only tile left.
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.light_group_view)).getChildCount());
        assertEquals(1, ((ViewGroup) editor.findViewById(R.id.light_layout)).getChildCount());
        // An unchanged group shows delete on the right button; any change turns it into save.
        assertEquals("删除", text(editor, R.id.title_right));
        return editor;
    }

    @Test
    public void editUpdatesTheGroupAndTheMenu() {
        EditGroupActivity editor = editStoredGroup();
        ((ViewGroup) editor.findViewById(R.id.light_layout)).getChildAt(0).performClick();
        assertEquals("保存", text(editor, R.id.title_right));
        ((EditText) editor.findViewById(R.id.group_name_edit)).setText("Bedroom");
        editor.findViewById(R.id.title_right).performClick();
        Groups stored = lightsDb().getGroupsDao().loadAll().get(0);
        assertEquals("Bedroom", stored.getName());
        // Members are kept in the order they were added, Lamp then Desk, and editing must keep the
        // stored colour, expected here to be Color.RED.
        assertEquals(LAMP + "," + DESK, stored.getLights());
        assertEquals(Color.RED, stored.getValue1());

        returnResult(editor);
        assertEquals("Bedroom", ((TextView) grid(home, R.id.grid_groups).getChildAt(0)).getText().toString());
        // setControlGroup in onActivityResult makes the home title follow the new name.
        assertEquals("Bedroom", text(home, R.id.title_text));
    }

    @Test
    public void deleteRemovesTheGroupAndControlFallsBackToTheFirstLight() {
        EditGroupActivity editor = editStoredGroup();
        // With nothing changed, the right button deletes the group.
        editor.findViewById(R.id.title_right).performClick();
        assertEquals(EditGroupActivity.RESULT_DELETE, shadowOf(editor).getResultCode());
        assertTrue(lightsDb().getGroupsDao().loadAll().isEmpty());

        returnResult(editor);
        // After RESULT_DELETE the menu drops the group's view; the grid is expected to keep one
        // child, and the title to show the first scanned light, Lamp.
        assertEquals(1, grid(home, R.id.grid_groups).getChildCount());
        assertEquals("Lamp", text(home, R.id.title_text));
    }
}
