/*
 * Drives the shop-list screen in Robolectric. Each test stores items in a fresh local list through
 * ShoppingDatabase, starts MainActivity, opens the list from the overview grid, then clicks, types
 * and drags on the real views. After each action the test runs pending work with AppHost.idle and
 * checks the screen and the database in one string built by rows(). open must run before rows,
 * because it sets the activity and table that rows reads. A later open call with the table already
 * set only reopens the list.
 */
package com.ixsavo.shoppinglist.shoplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsavo.shoppinglist.AppHost;
import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingList;
import com.ixsavo.shoppinglist.gcm.ChangeNotifier;
import com.ixsavo.shoppinglist.utils.AndroidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/**
 * The shop-list screen run as a user runs it: the app starts, a local list is opened from the
 * overview, and each job goes through the real views. Rows are written "name[:category][ bought]
 * [ marked]", the category left out when it is empty or General, both for the rows shown and the
 * rows stored (in their stored order).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ShopListScreenTest {

    /**
     * Kept so that a test can hand it to AppHost.recreate to rebuild the activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Random name of the list under test. It is null until the first open, and once set it makes
     * later open calls skip creating data and starting the app.
     */
    private String table;

    /** Stores a local list with the given items ("name" or "name:category"), starts the app and opens it. */
    private void open(String... items) throws Exception {
        // A new database helper is opened and closed on each call, so no connection stays open
        // between steps.
        ShoppingDatabase db = new ShoppingDatabase(RuntimeEnvironment.getApplication());
        db.open();
        // Only the first call creates the list, fills it and builds the activity. On a later call,
        // for example after back navigation, any items passed are ignored and the list is only
        // reopened.
        if (table == null) {
            db.createList(new AllList.ListInfo(), false);
            // Index 0 of getAllLists is taken as the list just created.
            table = db.getAllLists().getListInfos().get(0).getRand_name();
            for (String name : items) {
                ShoppingList.Item item = new ShoppingList.Item();
                // "pear:Dairy" gives name "pear" and comment "Dairy". "bread" gives comment "",
                // because the second part is read only when a colon is present.
                item.setItem_name(name.split(":")[0]);
                item.setItem_comment(name.contains(":") ? name.split(":")[1] : "");
                item.setItem_random_id(AndroidUtils.generateRandomId());
                db.insertItem(item, table);
            }
            // setup runs the activity through create, start and resume, so its views exist before
            // findViewById is called.
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            activity = controller.get();
        }
        db.close();
        // Idling first lets the overview grid lay out its first child before it is clicked.
        AppHost.idle();
        ((GridView) activity.findViewById(R.id.grid_view_lists)).getChildAt(0).performClick();
        AppHost.idle();
    }

    /** The rows shown and the rows stored, in the same form: "[shown] = [stored]". */
    private String rows() throws Exception {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. The
        // 1000dp-tall qualifier gives the short lists these tests read enough room to lay out
        // every row.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.textView_item_name);
            String category = ((TextView) row.findViewById(R.id.textView_category)).getText().toString();
            // A row shown as "milk", with category Dairy and the strike-through flag set, becomes
            // "milk:Dairy bought". Any background on the name view counts as marked.
            shown.add(name.getText() + (category.equals("General") ? "" : ":" + category)
                    + ((name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0 ? " bought" : "")
                    + (name.getBackground() != null ? " marked" : ""));
        }
        ShoppingDatabase db = new ShoppingDatabase(activity);
        db.open();
        List<String> stored = new ArrayList<>();
        for (ShoppingList.Item item : db.getSortedItems(table).getItems()) {
            // A null comment is treated as empty, so an item with no category and an item in
            // General both print only the name, which matches the shown side.
            String category = item.getItem_comment() == null ? "" : item.getItem_comment();
            stored.add(item.getItem_name() + (category.isEmpty() || category.equals("General") ? "" : ":" + category)
                    + (item.getItem_status().equals("bought") ? " bought" : "") + (item.getItem_marked() == 1 ? " marked" : ""));
        }
        db.close();
        // List.toString gives the bracketed form, for example "[bread, milk] = [bread, milk]".
        return shown + " = " + stored;
    }

    @Test
    public void sortMenuReordersTheRowsAndTheChoiceIsRememberedOnTheNextOpen() throws Exception {
        // The items are inserted in neither name nor category order, so each sort choice produces
        // a visibly different order.
        open("pear:Dairy", "apple:Bakery", "milk:Fruit and veg");
        // The stored half never changes, so sorting reorders only what is shown and leaves the
        // stored order alone.
        String stored = " = [pear:Dairy, apple:Bakery, milk:Fruit and veg]";
        assertEquals("[pear:Dairy, apple:Bakery, milk:Fruit and veg]" + stored, rows());
        // Indexed by the position clicked in the sort dialog. Position 0 gives names A to Z, and
        // position 1 equals the inserted order.
        String[] sorted = {"[apple:Bakery, milk:Fruit and veg, pear:Dairy]",
                "[milk:Fruit and veg, pear:Dairy, apple:Bakery]", "[pear:Dairy, apple:Bakery, milk:Fruit and veg]"};
        // The run ends on choice 1, so after reopening the list the shown order must still be
        // sorted[1].
        for (int choice : new int[]{0, 2, 1}) {
            activity.findViewById(R.id.imageViewSort).performClick();
            AppHost.idle();
            // The sort choices appear in a newly added window. The last window is taken, and its
            // focused view is the choice ListView.
            ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            ((ListView) windows.get(windows.size() - 1).findFocus()).performItemClick(null, choice, 0);
            AppHost.idle();
            assertEquals(sorted[choice] + stored, rows());
            // One touch helper, the current adapter's, stays attached.
            assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getItemDecorationCount());
        }
        // Back returns to the overview, and open() with no items reopens the same list without
        // restarting the app.
        activity.onBackPressed();
        open();
        assertEquals(sorted[1] + stored, rows());
    }

    @Test
    public void addItemBoxAddsSplitItemsWithTheChosenOrNewCategoryAndRecordsSimilarOnes() throws Exception {
        open("bread");
        // The warning button is fetched once so that its icon can be checked after each add.
        ImageButton warning = activity.findViewById(R.id.imageViewWarning);
        activity.findViewById(R.id.fab).performClick();
        AppHost.idle();
        EditText entry = activity.findViewById(R.id.editText_add_new_item);
        TextView category = activity.findViewById(R.id.fragment_add_new_item_text_category);
        // Position 3 in the category dialog selects Dairy, as the following assertion shows.
        category.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 0);
        // The comma splits the entry into two items, and both get the chosen category.
        entry.setText("milk,eggs");
        activity.findViewById(R.id.button_add_new_item_enter).performClick();
        AppHost.idle();
        assertEquals("[bread, milk:Dairy, eggs:Dairy] = [bread, milk:Dairy, eggs:Dairy]", rows());
        // Neither new name resembles "bread", so no pair is recorded and the plain warning icon
        // stays.
        assertEquals(0, activity.getItemPairs().size());
        assertEquals(R.drawable.ic_warning_white_36dp, shadowOf(warning.getDrawable()).getCreatedFromResId());

        // Position 0 opens a second dialog to create a category, which then becomes the latest
        // dialog.
        category.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.new_category_edit_category)).setText("Snacks");
        create.findViewById(R.id.new_category_button_save).performClick();
        // "breads" is similar to the stored "bread". The pair is recorded with the new item first,
        // and the icon turns red.
        entry.setText("breads");
        activity.findViewById(R.id.button_add_new_item_enter).performClick();
        AppHost.idle();
        assertEquals("[bread, milk:Dairy, eggs:Dairy, breads:Snacks] = [bread, milk:Dairy, eggs:Dairy, breads:Snacks]", rows());
        assertEquals("breads~bread", activity.getItemPairs().get(0).getItem().getItem_name() + "~"
                + activity.getItemPairs().get(0).getOtherItem().getItem_name());
        assertEquals(R.drawable.ic_warning_white_36dp_red, shadowOf(warning.getDrawable()).getCreatedFromResId());
        ShoppingDatabase db = new ShoppingDatabase(activity);
        db.open();
        // The category created in the dialog is also stored in the database, not only used for
        // this item.
        assertTrue(db.categoryExists("Snacks"));
        db.close();
    }

    @Test
    public void disabledSeparatorEmptyInputAndTheItemLimit() throws Exception {
        // The setting is committed before open, so the screen reads it when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("word_separator", "disabled").commit();
        // 120 items fill the list before anything is added through the box.
        String[] items = new String[120];
        Arrays.fill(items, "x");
        open(items);
        activity.findViewById(R.id.fab).performClick();
        AppHost.idle();
        EditText entry = activity.findViewById(R.id.editText_add_new_item);
        // With splitting disabled, "milk,eggs" is stored as one item, which is the 121st row
        // checked at the end.
        entry.setText("milk,eggs");
        activity.findViewById(R.id.button_add_new_item_enter).performClick();
        // The empty entry is submitted right after the first without idling. It closes the box and
        // shows no toast.
        entry.setText("");
        activity.findViewById(R.id.button_add_new_item_enter).performClick();
        AppHost.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag_fragment_add_new_item"));
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.fab).performClick();
        AppHost.idle();
        // The box was closed and opened again, so the entry field is fetched anew.
        entry = activity.findViewById(R.id.editText_add_new_item);
        entry.setText("tea");
        activity.findViewById(R.id.button_add_new_item_enter).performClick();
        AppHost.idle();
        // The list now holds 121 items, and "tea" is refused with this toast.
        assertEquals("A list can hold at most 120 items.", ShadowToast.getTextOfLatestToast());
        ShoppingDatabase db = new ShoppingDatabase(activity);
        db.open();
        ArrayList<ShoppingList.Item> stored = db.getSortedItems(table).getItems();
        db.close();
        assertEquals("121 milk,eggs", stored.size() + " " + stored.get(120).getItem_name());
    }

    @Test
    public void itemOptionsChangeTheRowAndTheDatabase() throws Exception {
        open("bread", "milk", "eggs");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Each step holds the row position, the option button to press, the follow-up (a confirm
        // button id, a category-dialog position, or null) and the rows expected on both sides.
        // Positions refer to the order left by the previous step. Bought rows move to the end, and
        // returned rows move to the top.
        Object[][] steps = {
                {1, R.id.button_bought_return, null, "[bread, eggs, milk bought]"},
                {2, R.id.button_bought_return, null, "[milk, bread, eggs]"},
                {1, R.id.button_mark, null, "[milk, bread marked, eggs]"},
                {1, R.id.button_mark, null, "[milk, bread, eggs]"},
                {0, R.id.button_edit, R.id.button_dialog_new_item_enter, "[oat milk, bread, eggs]"},
                {2, R.id.button_delete, R.id.view_delete_confirm_confirm, "[oat milk, bread]"},
                {1, R.id.button_change_category, 4, "[oat milk, bread:Bakery]"},
                {0, R.id.button_change_category, 0, "[oat milk:Snacks, bread:Bakery]"},
                {1, R.id.button_bought_return, null, "[oat milk:Snacks, bread:Bakery bought]"},
                {0, R.id.button_delete_bought, R.id.view_delete_bought_confirm_confirm, "[oat milk:Snacks]"}};
        for (Object[] step : steps) {
            list.findViewHolderForAdapterPosition((Integer) step[0]).itemView.findViewById(R.id.imageView_item_image).performClick();
            AppHost.idle();
            Dialog options = ((DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("tag_dialog_fragment_new_item")).getDialog();
            // The name field is set on every step, but only the edit step saves it, which turns
            // "milk" into "oat milk".
            options.findViewById((Integer) step[1]).performClick();
            ((EditText) options.findViewById(R.id.editText_dialog_new_item_name)).setText("oat milk");
            // Position 4 selects Bakery directly. Position 0 opens the create dialog, which is
            // filled with Snacks.
            if ((Integer) step[1] == R.id.button_change_category) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, (Integer) step[2], 0);
                Dialog create = ShadowDialog.getLatestDialog();
                if (create.findViewById(R.id.new_category_edit_category) != null) {
                    ((EditText) create.findViewById(R.id.new_category_edit_category)).setText("Snacks");
                    create.findViewById(R.id.new_category_button_save).performClick();
                }
            } else if (step[2] != null) {
                options.findViewById((Integer) step[2]).performClick();
            }
            AppHost.idle();
            // Both halves must equal the expected text, so each option changes the row and the
            // stored item together.
            assertEquals(step[3] + " = " + step[3], rows());
        }
    }

    @Test
    public void tapBuysAndReturnsAndDraggingTheHandleStoresTheNewOrder() throws Exception {
        open("bread", "milk", "eggs");
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A tap on the row body buys "bread" and moves it to the end.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.relative_lay_complete_item).performClick();
        AppHost.idle();
        assertEquals("[milk, eggs, bread bought] = [milk, eggs, bread bought]", rows());
        // Tapping the bought row at position 2 returns it to the top.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.relative_lay_complete_item).performClick();
        AppHost.idle();
        assertEquals("[bread, milk, eggs] = [bread, milk, eggs]", rows());

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        View handle = row.findViewById(R.id.imageView_replace_item);
        // The touch starts at the centre of the drag handle, halfway down the first row.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Six moves of a fifth of a row height each carry the finger 1.2 rows down. Each move is
        // followed by 20 ms of looper time, so the touch helper sees the drag progress.
        for (int step = 1; step <= 6; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y + step * row.getHeight() / 5f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.2f, 0));
        // 500 ms lets the drop settle, after which bread has swapped with milk and the new order
        // is stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("[milk, bread, eggs] = [milk, bread, eggs]", rows());
    }

    @Test
    public void withTheStrikethroughSettingOnALongPressBuysAndATapDoesNot() throws Exception {
        // The setting is committed before open so that the row listeners are set up for long
        // press.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("strikethrough_long_press", true).commit();
        open("bread", "milk");
        View first = ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.relative_lay_complete_item);
        first.performClick();
        AppHost.idle();
        assertEquals("[bread, milk] = [bread, milk]", rows());
        first.performLongClick();
        AppHost.idle();
        assertEquals("[milk, bread bought] = [milk, bread bought]", rows());
    }

    @Test
    public void warningDialogListsThePairsAndEachChoiceRemovesTheRightItem() throws Exception {
        open("bread", "butter", "cheese");
        activity.findViewById(R.id.fab).performClick();
        // The three entries each resemble a stored name, so three pairs are recorded. Back then
        // closes the add box.
        AppHost.idle();
        ((EditText) activity.findViewById(R.id.editText_add_new_item)).setText("breads,butters,cheeses");
        activity.findViewById(R.id.button_add_new_item_enter).performClick();
        activity.onBackPressed();
        AppHost.idle();
        ImageButton warning = activity.findViewById(R.id.imageViewWarning);
        warning.performClick();
        AppHost.idle();
        RecyclerView pairs = ShadowDialog.getLatestDialog().findViewById(R.id.warningsList);
        // Reads each visible pair as "new/stored" from the dialog's list.
        Supplier<String> pairText = () -> {
            List<String> text = new ArrayList<>();
            for (int i = 0; i < pairs.getChildCount(); i++) {
                text.add(((TextView) pairs.getChildAt(i).findViewById(R.id.text_duplikat_1)).getText() + "/"
                        + ((TextView) pairs.getChildAt(i).findViewById(R.id.text_duplikat_2)).getText());
            }
            return text.toString();
        };
        assertEquals("[breads/bread, butters/butter, cheeses/cheese]", pairText.get());
        // Each entry is a pair row index and the button pressed. Row 1 is taken twice because the
        // list shrinks after the first choice.
        int[][] clicks = {{1, R.id.button_only_right}, {1, R.id.button_store_both}, {0, R.id.button_only_left}};
        String[] after = {"[breads/bread, cheeses/cheese]", "[breads/bread]", "[]"};
        // only_right on butters/butter removes "butters". store_both on cheeses/cheese removes
        // nothing. only_left on breads/bread removes "bread".
        String[] stored = {"[bread, butter, cheese, breads, cheeses]", "[bread, butter, cheese, breads, cheeses]",
                "[butter, cheese, breads, cheeses]"};
        for (int i = 0; i < clicks.length; i++) {
            pairs.getChildAt(clicks[i][0]).findViewById(clicks[i][1]).performClick();
            AppHost.idle();
            assertEquals(after[i], pairText.get());
            assertEquals(stored[i] + " = " + stored[i], rows());
            // The icon stays red while any pair remains and turns plain once the list is empty.
            assertEquals(i < 2 ? R.drawable.ic_warning_white_36dp_red : R.drawable.ic_warning_white_36dp,
                    shadowOf(warning.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void micAsksForThePermissionThenAddsTheSpokenItems() throws Exception {
        open();
        // Without the permission, the click requests RECORD_AUDIO.
        activity.findViewById(R.id.imageViewMic).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions));
        // Exactly one start for result, with code 345, is recorded before the permission is
        // granted.
        assertEquals(345, shadow.getNextStartedActivityForResult().requestCode);
        assertNull(shadow.getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The first result has two candidates, so a chooser dialog appears. The second is read
        // after the chooser setting is turned off, and its first candidate is used.
        String[][] spoken = {{"bread and milk and eggs", "bread and milk"}, {"orange juice", "orange and juice"}};
        for (String[] results : spoken) {
            activity.findViewById(R.id.imageViewMic).performClick();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH + " 100", started.intent.getAction() + " " + started.requestCode);
            Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(results)));
            shadow.receiveResult(started.intent, Activity.RESULT_OK, data);
            AppHost.idle();
            if (results == spoken[0]) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
                AppHost.idle();
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("voice_input_chooser", false).commit();
            }
        }
        assertEquals("[bread, milk, eggs, orange juice] = [bread, milk, eggs, orange juice]", rows());
    }

    @Test
    public void rotatingWithItemOptionsOpenStartsAgainOnTheOverview() throws Exception {
        open("bread");
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.imageView_item_image).performClick();
        AppHost.idle();
        // Comparing the observer counts before and after recreating shows that the rebuilt
        // activity leaves the same number registered.
        int observers = ChangeNotifier.getInstance().countObservers();
        // Recreating with item options open lands on the overview, and the options dialog is not
        // restored.
        activity = AppHost.recreate(controller);
        assertEquals("tag_fragment_choose_list", activity.getVisibleFragmentTag());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_fragment_new_item"));
        assertEquals(observers, ChangeNotifier.getInstance().countObservers());
    }

    @Test
    public void backClosesTheAddItemBoxFirstThenReturnsToTheOverview() throws Exception {
        open("bread");
        View fab = activity.findViewById(R.id.fab);
        fab.performClick();
        AppHost.idle();
        // Back pressed while the add-item box is visible removes only the box. The list stays
        // shown and the add button is visible again.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tag_fragment_add_new_item").isVisible());
        activity.onBackPressed();
        AppHost.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag_fragment_add_new_item"));
        assertEquals("tag_fragment_shop_list", activity.getVisibleFragmentTag());
        assertEquals(View.VISIBLE, fab.getVisibility());
        // A second back leaves the list for the overview.
        activity.onBackPressed();
        AppHost.idle();
        assertEquals("tag_fragment_choose_list", activity.getVisibleFragmentTag());
    }
}
