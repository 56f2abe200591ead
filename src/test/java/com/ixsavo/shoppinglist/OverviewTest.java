/*
 * Drives MainActivity under Robolectric on the list overview. It covers the first-start defaults
 * and user name, the grid of stored lists and each list's options popup, creating a list from the
 * fab, and rename, delete and details. Setup seeds two lists before the activity starts. Each test
 * acts through views and popups and idles the main looper through AppHost. It then checks the
 * screen, and where data changes, the reopened ShoppingDatabase.
 */
package com.ixsavo.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.Category;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingListMin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start, the list overview, create, rename, delete and details of a list. */
@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShoppingDatabase db;

    /** A local list with 1 of 3 items bought and a shared list are stored, then the app starts. */
    @Before
    public void start() throws Exception {
        db = new ShoppingDatabase(RuntimeEnvironment.getApplication()).open();
        // Weekend gets three items with only Milk bought, which the details ring later shows as
        // 1/3.
        db.createList(new AllList.ListInfo(0, "Weekend", "WEEKENDX", null, 0, false, null, null), true);
        for (String name : new String[]{"Milk", "Bread", "Eggs"}) {
            // Each item's name doubles as its random id.
            db.insertItem(new ShoppingListMin.Item(name, name.equals("Milk") ? "bought" : "init", 0, name, "1", ""), "WEEKENDX");
        }
        // Party is stored with the code ABCDEFGH, which the overview row must show.
        db.createList(new AllList.ListInfo(0, "Party", "PARTYXXX", "ABCDEFGH", 7, true, null, null), true);
        db.close();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        AppHost.idle();
    }

    /** The overview's row showing the list name, or null. */
    private View row(String name) {
        GridView grid = activity.findViewById(R.id.grid_view_lists);
        // Looks only at the grid's current children and compares the name text exactly.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.textView_shopplist_name);
            if (text.getText().toString().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void firstStartStoresTheDefaultsOnceAndAUserName() throws Exception {
        String userName = PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.settings_username_key), "");
        // The generated user name is User_ followed by one or more digits.
        assertTrue(userName, userName.matches("User_\\d+"));
        // A second start must neither insert the default categories again nor replace the user
        // name.
        Robolectric.buildActivity(MainActivity.class).setup();
        db.open();
        List<String> names = new ArrayList<>();
        for (Category category : db.getCategories()) {
            names.add(category.getName());
        }
        db.close();
        // Exactly the defaults, once each; a second insert would have doubled them.
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.default_categories)), names);
        assertEquals(userName, PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.settings_username_key), ""));
    }

    @Test
    public void overviewShowsEveryListAndOpensOneOrItsOptions() {
        // Two children, one for each seeded list.
        assertEquals(2, ((GridView) activity.findViewById(R.id.grid_view_lists)).getChildCount());
        assertEquals("ABCDEFGH", ((TextView) row("Party").findViewById(R.id.textView_shopplist_random_server_name)).getText().toString());
        // The row's frame opens the options popup rather than the list. For Weekend its share
        // entry reads the sync text.
        row("Weekend").findViewById(R.id.frame_lay_grid_view).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(activity.getString(R.string.sync), ((TextView) popup.getContentView().findViewById(R.id.textView_popup_share)).getText().toString());
        popup.dismiss();
        // A tap on the row itself opens the list screen.
        row("Weekend").performClick();
        AppHost.idle();
        assertEquals("tag_fragment_shop_list", activity.getVisibleFragmentTag());
    }

    @Test
    public void createFromTheFabShowsTheNewListAndAnEmptyNameIsRefused() throws Exception {
        activity.findViewById(R.id.fab).performClick();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_dialog_new_list_enter).performClick();
        // The first click moves the dialog to its name form. Enter with an empty name shows the
        // correct_list_name toast and keeps the dialog open.
        dialog.findViewById(R.id.button_enter).performClick();
        assertEquals(activity.getString(R.string.correct_list_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.editText_dialog_new_list_name)).setText("Groceries");
        // A named list closes the dialog, appears in the grid and brings the stored lists to
        // three.
        dialog.findViewById(R.id.button_enter).performClick();
        AppHost.idle();
        assertFalse(dialog.isShowing());
        assertNotNull(row("Groceries"));
        db.open();
        assertEquals(3, db.getAllLists().getListInfos().size());
        db.close();
    }

    @Test
    public void renameFromTheOptionsShowsTheNewName() throws Exception {
        row("Weekend").findViewById(R.id.frame_lay_grid_view).performClick();
        // Rename in the popup opens the name dialog prefilled with the list's current name.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_popup_rename).performClick();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView name = dialog.findViewById(R.id.editText_dialog_new_list_name);
        assertEquals("Weekend", name.getText().toString());
        name.setText("Sunday");
        // This button confirms the rename. The list keeps its code WEEKENDX, so the stored name is
        // looked up by that code.
        dialog.findViewById(R.id.button_dialog_new_list_enter_code).performClick();
        AppHost.idle();
        assertNull(row("Weekend"));
        assertNotNull(row("Sunday"));
        db.open();
        assertEquals("Sunday", db.getListInfo("WEEKENDX").getName());
        db.close();
    }

    @Test
    public void rotatingWithTheNewOrRenameDialogOpenClosesIt() {
        activity.findViewById(R.id.fab).performClick();
        AppHost.idle();
        // Neither the new-or-participate dialog nor the rename dialog survives re-creation, and
        // the overview stays the visible screen.
        activity = AppHost.recreate(controller);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_fragment_new_or_participate"));
        row("Weekend").findViewById(R.id.frame_lay_grid_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_popup_rename).performClick();
        AppHost.idle();
        activity = AppHost.recreate(controller);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_fragment_new_list"));
        assertEquals("tag_fragment_choose_list", activity.getVisibleFragmentTag());
    }

    @Test
    public void deleteAfterConfirmationDropsTheListAndItsTable() throws Exception {
        row("Weekend").findViewById(R.id.frame_lay_grid_view).performClick();
        // The first delete tap only opens a confirmation popup while the row stays. The same
        // button id in that popup confirms.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_popup_delete).performClick();
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(row("Weekend"));
        confirm.getContentView().findViewById(R.id.button_popup_delete).performClick();
        AppHost.idle();
        assertNull(row("Weekend"));
        assertNotNull(row("Party"));
        db.open();
        assertEquals(1, db.getAllLists().getListInfos().size());
        // With the list's item table dropped, counting its items fails with SQLiteException.
        assertThrows(SQLiteException.class, () -> db.countItems("WEEKENDX"));
        db.close();
    }

    @Test
    public void detailsShowNameRingAndNotShared() {
        row("Weekend").findViewById(R.id.frame_lay_grid_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_popup_details).performClick();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Weekend", ((TextView) dialog.findViewById(R.id.text_listname)).getText().toString());
        View ring = dialog.findViewById(R.id.circleView);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        // Drawing the ring on a canvas records its text. The first text drawn is bought over
        // total: 1 of Milk, Bread and Eggs gives 1/3.
        ring.draw(canvas);
        assertEquals("1/3", shadowOf(canvas).getDrawnTextEvent(0).text);
        LinearLayout participants = dialog.findViewById(R.id.lin_lay_details_participants);
        // A list that was never shared shows list_not_shared as its only participant row.
        assertEquals(activity.getString(R.string.list_not_shared), ((TextView) participants.getChildAt(0)).getText().toString());
    }
}
