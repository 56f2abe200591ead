/*
 * Drives MainActivity under Robolectric through the drawer's screens. It covers the categories
 * list with rename, delete and drag; the settings and what the app does with each stored choice;
 * the tutorial pages on the overview; the recommend screen's send intent; and the back key from
 * the drawer to leaving the app. Every test starts from the same stored list and opens screens
 * through the row helper. After each click it idles the main looper through AppHost, so posted
 * work has run before views or the database are checked.
 */
package com.ixsavo.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.Category;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingList;
import com.ixsavo.shoppinglist.data.ShoppingListMin;
import com.ixsavo.shoppinglist.gcm.GCMNotificationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawer's categories, settings, tutorial and recommend screens, and back. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Kept so the rotation test can re-create this activity through AppHost.recreate.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Opened in setup to seed data and closed before the activity starts. Tests reopen it to read
     * what the app stored, then close it again.
     */
    private ShoppingDatabase db;

    /** A list with a Dairy and a Bakery item is stored, then the app starts. */
    @Before
    public void start() throws Exception {
        db = new ShoppingDatabase(RuntimeEnvironment.getApplication()).open();
        // The item's last field is its category, so renaming or deleting Dairy or Bakery can later
        // be traced in the items' stored comments.
        db.createList(new AllList.ListInfo(0, "Weekend", "WEEKENDX", null, 0, false, null, null), true);
        db.insertItem(new ShoppingListMin.Item("Milk", "init", 0, "r1", "1", "Dairy"), "WEEKENDX");
        db.insertItem(new ShoppingListMin.Item("Rolls", "init", 0, "r2", "1", "Bakery"), "WEEKENDX");
        // The seed is written and the handle closed before the activity is built, so the app finds
        // these rows on its first start.
        db.close();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        AppHost.idle();
    }

    /** Picks the drawer entry (navId != 0), then returns the row of the screen's list that shows the text, or null. */
    private View row(int navId, String text) {
        // navId 0 searches the screen already shown, so one screen can be searched several times
        // without reopening it.
        if (navId != 0) {
            NavigationView nav = activity.findViewById(R.id.nav_view);
            activity.onNavigationItemSelected(nav.getMenu().findItem(navId));
            AppHost.idle();
        }
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the search text, ignoring case, and
        // only among views that exist. Rows a RecyclerView has not laid out are not found. The
        // first match is taken.
        activity.findViewById(R.id.container).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.isEmpty() ? null : found.get(0);
        // Climbs from the matching text view to the list's direct child, the row itself, so clicks
        // and getChildAdapterPosition act on the whole row. The result stays null when nothing
        // matched.
        while (view != null && !(view.getParent() instanceof RecyclerView || view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void categoriesShowInOrderAndRenameDeleteAndDragAreStored() throws Exception {
        String[] names = activity.getResources().getStringArray(R.array.default_categories);
        View dairy = row(R.id.nav_categories, "Dairy");
        RecyclerView list = (RecyclerView) dairy.getParent();
        // Each default category must sit at the adapter position equal to its index in the
        // resource array, for example the first name at 0.
        for (int i = 0; i < names.length; i++) {
            assertEquals(i, list.getChildAdapterPosition(row(0, names[i])));
        }
        // The row image opens the category's options dialog. Edit, a new name and enter rename the
        // category in place.
        dairy.findViewById(R.id.imageView_item_image).performClick();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_edit).performClick();
        ((TextView) dialog.findViewById(R.id.editText_dialog_new_item_name)).setText("Milk products");
        dialog.findViewById(R.id.button_dialog_new_item_enter).performClick();
        AppHost.idle();
        assertNull(row(0, "Dairy"));
        // The renamed category keeps Dairy's position 1.
        assertEquals(1, list.getChildAdapterPosition(row(0, "Milk products")));

        row(0, "Bakery").findViewById(R.id.imageView_item_image).performClick();
        AppHost.idle();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_delete).performClick();
        // Delete needs a second tap on the confirm view before the category goes.
        dialog.findViewById(R.id.view_delete_confirm_confirm).performClick();
        AppHost.idle();
        assertNull(row(0, "Bakery"));

        // Drag "Fruit and veg" by its handle two rows down.
        View first = list.getChildAt(0);
        View handle = first.findViewById(R.id.imageView_replace_item);
        // The touch point lies 5 px inside the handle, in the list's coordinates: the row's top
        // plus the handle's top within the row.
        float x = handle.getLeft() + 5, y = first.getTop() + handle.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Nine moves of a quarter row height each carry the finger 2.25 rows down. That passes two
        // rows but not a third, so the dragged row should land at position 2.
        for (int i = 1; i <= 9; i++) {
            y += first.getHeight() / 4f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
            // Idling after each move lets the drag helper process it before the next one arrives.
            AppHost.idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        // A second of looper time lets the dropped row settle before its position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list.getChildAdapterPosition(row(0, "Fruit and veg")));

        db.open();
        List<String> stored = new ArrayList<>();
        for (Category category : db.getCategories()) {
            stored.add(category.getName());
        }
        // Moving Fruit and veg from 0 to 2 shifts Milk products and Meat and fish up one place
        // each. The stored order must follow, with Bakery gone, leaving five categories.
        assertEquals(Arrays.asList("Milk products", "Meat and fish", "Fruit and veg", "Drinks", "Household"), stored);
        // Items keep their category name as comment. Milk follows the rename, and Rolls, whose
        // Bakery was deleted, is left with an empty comment.
        assertEquals("Milk products", db.getShoppingList("WEEKENDX").getItems().get(0).getItem_comment());
        assertEquals("", db.getShoppingList("WEEKENDX").getItems().get(1).getItem_comment());
        db.close();
    }

    @Test
    public void rotatingWithACategorysOptionsOpenClosesThem() {
        // Opens Dairy's options, then re-creates the activity. The options dialog is not restored,
        // and the overview shows instead of the categories screen.
        row(R.id.nav_categories, "Dairy").findViewById(R.id.imageView_item_image).performClick();
        AppHost.idle();
        activity = AppHost.recreate(controller);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_fragment_new_item"));
        assertEquals("tag_fragment_choose_list", activity.getVisibleFragmentTag());
    }

    @Test
    public void renamingACategoryToAnExistingNameChangesNothing() throws Exception {
        // Renaming Dairy to Bakery, a name already stored, is refused with a toast. The row, the
        // count of six categories and Milk's comment stay as they were.
        row(R.id.nav_categories, "Dairy").findViewById(R.id.imageView_item_image).performClick();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_edit).performClick();
        ((TextView) dialog.findViewById(R.id.editText_dialog_new_item_name)).setText("Bakery");
        dialog.findViewById(R.id.button_dialog_new_item_enter).performClick();
        AppHost.idle();
        assertEquals(activity.getString(R.string.category_already_exists), ShadowToast.getTextOfLatestToast());
        assertNotNull(row(0, "Dairy"));
        db.open();
        assertEquals(6, db.countCategories());
        assertEquals("Dairy", db.getShoppingList("WEEKENDX").getItems().get(0).getItem_comment());
        db.close();
    }

    @Test
    public void settingsShowTheUserNameAndStoreWhatTheCodeReads() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Opens settings and expects a row showing the stored user name. The fallback - is only
        // searched when no name is stored.
        assertNotNull(row(R.id.nav_gallery, prefs.getString(activity.getString(R.string.settings_username_key), "-")));
        View notifications = row(0, activity.getString(R.string.settings_notifications_title));
        // Each click toggles its switch: notifications go off and strikethrough goes on.
        notifications.performClick();
        row(0, activity.getString(R.string.settings_strikethrough_title)).performClick();
        ((RecyclerView) notifications.getParent()).scrollBy(0, 1000);
        // The scroll above brings the lower settings into the laid-out rows so row can find them.
        // This click turns voice input off.
        row(0, activity.getString(R.string.settings_voice_input_title)).performClick();
        // Separate words opens a choice dialog. Picking its third entry, position 2, must store +
        // as the separator.
        row(0, activity.getString(R.string.settings_separate_words_title)).performClick();
        AppHost.idle();
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        AppHost.idle();
        assertFalse(prefs.getBoolean(activity.getString(R.string.settings_notifications_key), true));
        assertTrue(prefs.getBoolean(activity.getString(R.string.settings_strikethrough_key), false));
        assertFalse(prefs.getBoolean(activity.getString(R.string.settings_voice_input_key), true));
        assertEquals("+", prefs.getString(activity.getString(R.string.settings_separate_words_key), ","));

        // With notifications off, a new participant notification must not reach the
        // NotificationManager.
        Robolectric.setupService(GCMNotificationIntentService.class).showNewParticipantNotification("Ann", "Weekend");
        assertTrue(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        // Back returns to the overview, where a tap on the Weekend row opens that list.
        activity.onBackPressed();
        AppHost.idle();
        row(0, "Weekend").performClick();
        AppHost.idle();
        TextView milk = row(0, "Milk").findViewById(R.id.textView_item_name);
        ((View) milk.getParent()).performClick();
        // With strikethrough on, a plain click leaves Milk unstruck, and only a long click strikes
        // it through and marks it bought.
        assertEquals(0, milk.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        ((View) milk.getParent()).performLongClick();
        assertTrue((milk.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // A speech result with the two candidates Tea and Tee adds only the first, Tea.
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Tea", "Tee"))));
        activity.findViewById(R.id.fab).performClick();
        AppHost.idle();
        ((TextView) activity.findViewById(R.id.editText_add_new_item)).setText("Eggs+Ham");
        activity.findViewById(R.id.button_add_new_item_enter).performClick();
        AppHost.idle();
        db.open();
        List<String> items = new ArrayList<>();
        for (ShoppingList.Item item : db.getShoppingList("WEEKENDX").getItems()) {
            items.add(item.getItem_name() + " " + item.getItem_status());
        }
        db.close();
        // Items come back in insertion order with their status. Milk is the only one bought.
        assertEquals(Arrays.asList("Milk bought", "Rolls init", "Tea init", "Eggs init", "Ham init"), items);
    }

    @Test
    public void tutorialEntryShowsTheFivePagesOnTheOverviewOnce() {
        // On a normal start the tutorial pager is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tutorial_view_pager).getVisibility());
        ((RecyclerView) row(R.id.nav_gallery, activity.getString(R.string.settings_notifications_title)).getParent()).scrollBy(0, 1000);
        // The tutorial entry sits below the first screenful of settings, hence the scroll.
        // Clicking it returns to the overview, which uses up the showTutorial flag.
        row(0, activity.getString(R.string.settings_tutorial_title)).performClick();
        AppHost.idle();
        assertEquals("tag_fragment_choose_list", activity.getVisibleFragmentTag());
        assertFalse(MainActivity.showTutorial);
        ViewPager pager = activity.findViewById(R.id.tutorial_view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        int[] pages = {R.string.tutorial_01, R.string.tutorial_02, R.string.tutorial_03, R.string.tutorial_04, R.string.tutorial_05};
        // Five pages, and each must show its own text exactly once while it is the current page.
        assertEquals(pages.length, pager.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(i, false);
            AppHost.idle();
            ArrayList<View> found = new ArrayList<>();
            pager.findViewsWithText(found, activity.getString(pages[i]), View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
        }
        // Nothing is stored under the tutorial key, so choosing the entry leaves no lasting
        // setting behind.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains(activity.getString(R.string.settings_tutorial_key)));
        // After the nav_camara entry is chosen, the tutorial pager must be gone again.
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_camara));
        AppHost.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.tutorial_view_pager).getVisibility());
    }

    @Test
    public void recommendShowsItsTextAndSendsIt() {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_share));
        AppHost.idle();
        TextView text = activity.findViewById(R.id.invite_text);
        assertTrue(text.isShown());
        assertEquals(activity.getString(R.string.invite_text), text.getText().toString());
        activity.findViewById(R.id.invite_button).performClick();
        // createChooser puts the send intent into EXTRA_INTENT, so it is taken from the started
        // chooser before its action and text are checked.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text.getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backClosesTheDrawerThenTheScreenAndLeavesOnlyAfterLogout() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        row(R.id.nav_categories, "Dairy");
        // Opened without animation, so the drawer counts as open at once.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        // The drawer closes through an animation. A second of looper time and one drawing pass of
        // the window let it finish before isDrawerOpen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        AppHost.idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closed the drawer; the categories screen is still the visible one.
        assertEquals("tag_fragment_categories", activity.getVisibleFragmentTag());
        activity.onBackPressed();
        AppHost.idle();
        assertEquals("tag_fragment_choose_list", activity.getVisibleFragmentTag());
        // On the overview, back asks for confirmation. The negative button keeps the activity
        // running.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Confirming with the positive button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertTrue(activity.isFinishing());
    }
}
