/*
 * Runs the app's single screen: a drawer, a toolbar with a floating action button, and a content
 * area where showFragment swaps screens by numeric code and keeps the FAB, title, mic, warning and
 * sort buttons in step with the visible screen. User input from the drawer, FAB, back key, voice
 * recognizer, deep links and permission prompts is routed through getVisibleFragmentTag and
 * showFragment. The activity observes ChangeNotifier, so push messages arrive in update, which may
 * resend local changes for the open list and then reloads the shop list. State shared across these
 * paths is the current listInfo, the syncEnabled flag and the in-memory item pair list. The
 * toolbar views are assigned in onCreate, so showFragment and the FAB handler must not run before
 * that setup.
 */
package com.ixsavo.shoppinglist;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsavo.shoppinglist.callbacks.ListActions;
import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.ItemPair;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.dialogs.AddItemFragment;
import com.ixsavo.shoppinglist.dialogs.CategoriesFragment;
import com.ixsavo.shoppinglist.dialogs.CategoryChangeListener;
import com.ixsavo.shoppinglist.dialogs.ChooseListFragment;
import com.ixsavo.shoppinglist.dialogs.InviteFragment;
import com.ixsavo.shoppinglist.dialogs.PreferencesFragment;
import com.ixsavo.shoppinglist.dialogs.ShopListFragment;
import com.ixsavo.shoppinglist.dialogs2.ListDetailsDialog;
import com.ixsavo.shoppinglist.dialogs2.NewOrParticipateDialog;
import com.ixsavo.shoppinglist.dialogs2.RenameListDialog;
import com.ixsavo.shoppinglist.enums.Action;
import com.ixsavo.shoppinglist.gcm.ChangeNotifier;
import com.ixsavo.shoppinglist.listeners.HttpRequest;
import com.ixsavo.shoppinglist.listeners.ServerCalls;
import com.ixsavo.shoppinglist.utils.AndroidUtils;
import com.ixsavo.shoppinglist.utils.Changes;
import com.ixsavo.shoppinglist.utils.IdentityManager;
import com.ixsavo.shoppinglist.utils.Sha1Util;
import com.google.android.gms.ads.MobileAds;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

/**
 * The overridden ListActions methods are the entry points other components can call to switch
 * screens, adjust the toolbar, open list dialogs and reload the shop list; Observer lets
 * ChangeNotifier deliver push messages to update.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ListActions, Observer {

    /**
     * Set only by the logout dialog's confirm button; while true, onBackPressed skips every screen
     * check and does the default back action. onResume clears it.
     */
    private boolean exitConfirmed = false;
    /**
     * Last fragment built by showFragment; for value 6 it stays a plain Fragment that is never
     * committed.
     */
    private Fragment fragment;
    /**
     * Same object as this, assigned in onCreate; the FAB handler, server calls and voice handling
     * read it.
     */
    private Context context;
    public static boolean showTutorial = false;

    /**
     * Starts true; setSyncEnabled and update change it, and its value is handed to each new
     * ShopListFragment, AddItemFragment and shop list reload.
     */
    private boolean syncEnabled = true;
    //current list info
    private AllList.ListInfo listInfo;

    /**
     * Replaced on every showProgress call, so hideProgress dismisses only the most recent dialog.
     */
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    /**
     * The toolbar views below are assigned in onCreate's setup branch; showFragment uses them
     * without null checks, while hideFab and setWarningHighlighted do check.
     */
    private FloatingActionButton fab;
    private ImageButton micButton;
    private ImageButton warningButton;
    private ImageButton sortButton;
    private FrameLayout titleFrame;
    private TextView title_text_view;

    /**
     * In-memory only: removeItemPair, markListsDeleted and hasItemPairs all work on this list and
     * nothing here saves it.
     */
    private ArrayList<ItemPair> item_pair_array = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Identity and the default user name are set up before the layout is inflated, so
        // preferences hold a name by the time any screen reads it.
        new IdentityManager(this).initialize();
        fillInUserNameIfNeeded();

        setContentView(R.layout.activity_main);
        context = this;

        // isSetupComplete returns true for any context, so the setup branch runs and
        // requestStartupPermissions is not reached from here.
        if (!isSetupComplete(this)) {
            requestStartupPermissions(this, false);
        } else {
            // Fills the database with defaults once per installation, before any screen queries
            // it.
            runNewInstall();

            // The activity registers itself here, so update() is called for every push message
            // from this point on, until onDestroy deletes it.
            ChangeNotifier.getInstance().addObserver(this);

            // The toolbar must be the support action bar before the drawer toggle is built,
            // because the toggle draws its indicator there.
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The FAB's action depends on which fragment getVisibleFragmentTag finds visible. On
                    // the list overview it opens the new-or-participate dialog. On the shop list
                    // it opens the add-item overlay. Any other tag, including "unknown", falls
                    // through with no action.
                    switch (getVisibleFragmentTag()) {
                        case "tag_fragment_choose_list":
                            showListDialog(context, 0, null, null);
                            break;
                        case "tag_fragment_shop_list":
                            openAddItemFragment();
                            break;
                        // On the invite screen the FAB only hides itself instead of opening
                        // anything.
                        case "tag_fragment_invite":
                            fab.hide();
                            break;
                    }
                }
            });

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            // The toggle ties the toolbar's navigation icon to the drawer; syncState makes the
            // icon match whether the drawer starts open or closed.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            // The toggle is attached first and the keyboard listener is added after it, so both
            // receive drawer events.
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View view, float v) {

                }

                @Override
                public void onDrawerOpened(View view) {
                    // Hides the soft keyboard when the drawer opens, so an open keyboard from a
                    // text field does not stay over the drawer.
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                }

                @Override
                public void onDrawerClosed(View view) {

                }

                @Override
                public void onDrawerStateChanged(int i) {

                }
            });

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // The toolbar extras start hidden; each showFragment case decides which of them to
            // reveal.
            micButton = (ImageButton) toolbar.findViewById(R.id.imageViewMic);
            micButton.setVisibility(View.GONE);

            warningButton = (ImageButton) toolbar.findViewById(R.id.imageViewWarning);
            warningButton.setVisibility(View.GONE);

            sortButton = (ImageButton) toolbar.findViewById(R.id.imageViewSort);
            sortButton.setVisibility(View.GONE);

            titleFrame = (FrameLayout) toolbar.findViewById(R.id.toolbar_title_frame);
            titleFrame.setVisibility(View.GONE);
            title_text_view = (TextView) toolbar.findViewById(R.id.toolbar_title);

            //chooseableList showing
            if (isSetupComplete(this)) {
                // The list overview is the first screen; this call comes after all toolbar views
                // are assigned because showFragment changes them.
                showFragment(2, null);
            }

            MyApplication application = (MyApplication) getApplication();
            // The tracker is stored in a static field of MyApplication so other code can reach it
            // without this activity.
            MyApplication.tracker = application.getTracker();

            //google ads
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

            // Runs on every launch, after runNewInstall, so categories missing from the database
            // are added.
            addMissingCategories(this);

            // Set up a potential deep link
            if (getIntent() != null && getIntent().getStringExtra(AppConstants.INTENT_ARG_RANDOM_LIST_ID) != null) {
                String randomListId = getIntent().getStringExtra(AppConstants.INTENT_ARG_RANDOM_LIST_ID);
                // Opens the shop list of the stored list whose server id matches the intent extra;
                // no match leaves the overview.
                openListByServerId(randomListId);
            }

            //check for intent deeplinking
            if (getIntent() != null) {
                String action = getIntent().getAction();
                String data = getIntent().getDataString();
                if (Intent.ACTION_VIEW.equals(action) && data != null) {
                    // The last path segment is taken as the list code. For data ending in
                    // "x/ab12cd34", lastSlash points at the final "/", serverRandom is "ab12cd34",
                    // its length is 8 and the join starts; any other length is ignored. Without a
                    // "/", lastSlash is -1 and the whole string is tested.
                    int lastSlash = data.lastIndexOf("/");
                    String serverRandom = data.substring(lastSlash + 1);
                    if (serverRandom.length() == 8) {
                        joinSharedList(serverRandom);
                    }
                }
            }
        }
    }

    private void runNewInstall() {
        // Code that runs on new installation.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // "new_installation" defaults to true, so a missing key means first launch.
        if (preferences.getBoolean("new_installation", true)) {
            try {
                // A SQLException is only logged, and the flag below is still cleared, so
                // populateDefaults is not retried on a later launch.
                ShoppingDatabase database = new ShoppingDatabase(getApplicationContext());
                database.open();

                database.populateDefaults();

                database.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor editor = preferences.edit();
            // commit writes synchronously, so the flag is stored before onCreate continues.
            editor.putBoolean("new_installation", false).commit();
        }
        // End code that runs on new installation.
    }

    /**
     * The add-item form goes into small_container rather than container. The shop list stays
     * underneath, and getVisibleFragmentTag keeps reporting "tag_fragment_shop_list" while the form is
     * open. onBackPressed removes the form by its tag before it leaves the list.
     */
    private void openAddItemFragment() {
        // The form receives the list and sync flag current at the moment it opens; later changes
        // to listInfo do not reach it.
        Fragment addNewItemFragment = new AddItemFragment(listInfo, isSyncEnabled());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_left);
        fragmentTransaction.replace(R.id.small_container, addNewItemFragment, "tag_fragment_add_new_item");
        fragmentTransaction.commit();
        // The FAB stays hidden while the form is open; removeFragment shows it again when the form
        // is closed.
        fab.hide();
    }

    /**
     * Handles the stored list whose server id came with the launch intent.
     *
     * @param listIdentifier
     */
    private void openListByServerId(String listIdentifier) {
        // Loads all stored lists; if opening or reading fails, allList stays null and nothing is
        // opened.
        ShoppingDatabase database = new ShoppingDatabase(this);
        AllList allList = null;
        try {
            database.open();
            allList = database.getAllLists();
            database.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if (allList != null) {
            AllList.ListInfo info = null;
            // The loop does not stop at a match, so if several lists share the id the last one
            // wins; lists with a null or empty server id never match.
            for (int i = 0; i < allList.getListInfos().size(); i++) {
                if (allList.getListInfos().get(i).getServer_random() != null) {
                    if (!allList.getListInfos().get(i).getServer_random().equals("") &&
                            allList.getListInfos().get(i).getServer_random().equals(listIdentifier)) {
                        info = allList.getListInfos().get(i);
                    }
                }
            }
            if (info != null) {
                // The current list is set before the shop list is shown, so the add-item form and
                // update use the same list.
                setListInfo(info);
                showFragment(3, info);
            }
        }
    }

    private void joinSharedList(String serverRandom) {
        boolean hasPermission = AndroidUtils.hasPhonePermission(context);
        // Without phone permission the join does not happen; the permission is requested and a new
        // join call is needed after it is granted.
        if (!hasPermission) {
            AndroidUtils.requestPhoneStatePermission((AppCompatActivity) context);
        } else {
            ServerCalls.joinList(
                    context,
                    serverRandom,
                    new CategoryChangeListener() {

                        @Override
                        public void onChange(String reason, String value) {
                            // Refresh the list overview if it is showing.
                            if (getVisibleFragmentTag().equals("tag_fragment_choose_list")) {
                                // Only showFragment case 2 adds a fragment under this tag, and it
                                // is always a ChooseListFragment, which makes the cast hold.
                                ChooseListFragment fragment = (ChooseListFragment) getSupportFragmentManager().findFragmentByTag("tag_fragment_choose_list");
                                fragment.refreshLists();

                            }
                        }
                    });


        }
    }


    /**
     * Returns the tag of the visible fragment, or "unknown".
     *
     * @return
     */
    @Override
    public String getVisibleFragmentTag() {
        // Tags are checked in a fixed order and the first visible one wins; a new screen tag must
        // be added here too, or the FAB, back handling and refresh callbacks treat it as
        // "unknown".
        if (getSupportFragmentManager().findFragmentByTag("tag_fragment_start_page") != null && getSupportFragmentManager().findFragmentByTag("tag_fragment_start_page").isVisible()) {
            return "tag_fragment_start_page";
        } else if (getSupportFragmentManager().findFragmentByTag("tag_fragment_choose_list") != null && getSupportFragmentManager().findFragmentByTag("tag_fragment_choose_list").isVisible()) {
            return "tag_fragment_choose_list";
        } else if (getSupportFragmentManager().findFragmentByTag("tag_fragment_shop_list") != null && getSupportFragmentManager().findFragmentByTag("tag_fragment_shop_list").isVisible()) {
            return "tag_fragment_shop_list";
        } else if (getSupportFragmentManager().findFragmentByTag("tag_fragment_shopping_time") != null && getSupportFragmentManager().findFragmentByTag("tag_fragment_shopping_time").isVisible()) {
            return "tag_fragment_shopping_time";
        } else if (getSupportFragmentManager().findFragmentByTag("tag_fragment_preferences") != null && getSupportFragmentManager().findFragmentByTag("tag_fragment_preferences").isVisible()) {
            return "tag_fragment_preferences";
        } else if (getSupportFragmentManager().findFragmentByTag("tag_fragment_invite") != null && getSupportFragmentManager().findFragmentByTag("tag_fragment_invite").isVisible()) {
            return "tag_fragment_invite";
        } else if (getSupportFragmentManager().findFragmentByTag("tag_fragment_categories") != null && getSupportFragmentManager().findFragmentByTag("tag_fragment_categories").isVisible()) {
            return "tag_fragment_categories";
        } else {
            return "unknown";
        }
    }

    @Override
    public void showFragment(int value, AllList.ListInfo list) {

        // The mic is shown only on the shop list because voice results are only forwarded to
        // ShopListFragment.
        if (value == 3) {
            micButton.setVisibility(View.VISIBLE);
        } else {
            micButton.setVisibility(View.GONE);
        }

        // Stays empty for value 6, which never commits into the container.
        String tag_name = "";

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The same animations apply to the screen swap and, for value 6, to the dialog added
        // through this transaction.
        fragmentTransaction.setCustomAnimations(R.anim.scale_up, R.anim.scale_down);
        // Each case except 6 replaces this placeholder with the real screen.
        fragment = new Fragment();

        // The values are: 1 preferences, 2 list overview, 3 shop list of the given list, 5 invite,
        // 6 details dialog for the given list, 7 categories. Each case sets the FAB, the toolbar
        // title and the warning and sort buttons together, so a new case must set all of them.
        switch (value) {
            case 1:
                fab.hide();
                fragment = new PreferencesFragment(this);
                tag_name = "tag_fragment_preferences";

                toolbar.setTitle(getApplicationContext().getString(R.string.fragment_title_start_page));

                warningButton.setVisibility(View.GONE);
                sortButton.setVisibility(View.GONE);
                setWarningHighlighted(false);

                titleFrame.setVisibility(View.VISIBLE);
                title_text_view.setText(getResources().getString(R.string.nav_drawer_settings));

                break;
            case 2:
                fab.show();
                fragment = new ChooseListFragment();
                tag_name = "tag_fragment_choose_list";

                toolbar.setTitle(getApplicationContext().getString(R.string.fragment_title_choose_list));

                warningButton.setVisibility(View.GONE);
                sortButton.setVisibility(View.GONE);
                setWarningHighlighted(false);

                titleFrame.setVisibility(View.VISIBLE);

                title_text_view.setText(getResources().getString(R.string.fragment_title_choose_list));

                break;

            case 3:
                fab.show();
                // The shop list is created with the given list and the sync flag's current value.
                fragment = new ShopListFragment(list, isSyncEnabled());
                tag_name = "tag_fragment_shop_list";

                toolbar.setTitle("");

                warningButton.setVisibility(View.VISIBLE);
                sortButton.setVisibility(View.VISIBLE);
                // Each case resets the warning icon to its plain image, so a red highlight never
                // carries over to a new screen.
                setWarningHighlighted(false);

                titleFrame.setVisibility(View.GONE);

                break;
            case 5:
                fab.hide();
                fragment = new InviteFragment(this);
                tag_name = "tag_fragment_invite";

                toolbar.setTitle(getApplicationContext().getString(R.string.fragment_title_invite));

                warningButton.setVisibility(View.GONE);
                sortButton.setVisibility(View.GONE);
                setWarningHighlighted(false);

                titleFrame.setVisibility(View.VISIBLE);

                title_text_view.setText(getResources().getString(R.string.recommend));

                break;
            case 6:
                // The list is passed as a Parcelable under "key_details"; the FAB, title and title
                // frame are left as they were, since the screen underneath does not change.
                Bundle dialogPayload = new Bundle();
                dialogPayload.putParcelable("key_details", list);
                ListDetailsDialog dialogFragment = ListDetailsDialog.newInstance();
                dialogFragment.setArguments(dialogPayload);
                // DialogFragment.show with a transaction adds the dialog and commits that
                // transaction itself.
                dialogFragment.show(fragmentTransaction, "tag_dialog_fragment_shoplist_details");

                warningButton.setVisibility(View.GONE);
                sortButton.setVisibility(View.GONE);
                setWarningHighlighted(false);

                break;
            case 7:
                fab.hide();
                fragment = new CategoriesFragment(this);
                tag_name = "tag_fragment_categories";

                toolbar.setTitle(getResources().getString(R.string.nav_drawer_categories));

                warningButton.setVisibility(View.GONE);
                sortButton.setVisibility(View.GONE);
                setWarningHighlighted(false);

                titleFrame.setVisibility(View.VISIBLE);

                title_text_view.setText(getResources().getString(R.string.fragment_title_category_managment));

                break;
        }

        // Value 6 is excluded because its transaction was already committed by show, and a second
        // commit of the same transaction throws IllegalStateException.
        if (value != 6) {
            fragmentTransaction.replace(R.id.container, fragment, tag_name);
            // commitAllowingStateLoss lets a screen switch run after the state is saved, for
            // example from a push update, without throwing; such a switch may be lost if the
            // activity is restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void showListDialog(Context context, int mode, String random_name, String name) {
        // mode 0 opens the new-or-participate dialog. Any other value opens the rename dialog
        // with the given names.
        if (mode == 0) {
            DialogFragment new_list_fragment = new NewOrParticipateDialog(
                    context,
                    mode,
                    random_name,
                    name,
                    new CategoryChangeListener() {
                        @Override
                        public void onChange(String reason, String value) {
                            // Refresh the list overview if it is showing.
                            if (getVisibleFragmentTag().equals("tag_fragment_choose_list")) {
                                ChooseListFragment fragment = (ChooseListFragment) getSupportFragmentManager().findFragmentByTag("tag_fragment_choose_list");
                                fragment.refreshLists();

                            }
                        }
                    });
            new_list_fragment.show(getSupportFragmentManager(), "tag_dialog_fragment_new_or_participate");
        } else {
            // The rename dialog gets the same overview refresh callback as the create-or-join
            // dialog, but is shown under a different tag.
            DialogFragment new_list_fragment = new RenameListDialog(
                    context,
                    mode,
                    random_name,
                    name,
                    new CategoryChangeListener() {
                        @Override
                        public void onChange(String reason, String value) {
                            // Refresh the list overview if it is showing.
                            if (getVisibleFragmentTag().equals("tag_fragment_choose_list")) {
                                ChooseListFragment fragment = (ChooseListFragment) getSupportFragmentManager().findFragmentByTag("tag_fragment_choose_list");
                                fragment.refreshLists();

                            }
                        }
                    });
            new_list_fragment.show(getSupportFragmentManager(), "tag_dialog_fragment_new_list");
        }
    }

    @Override
    public void setListInfo(AllList.ListInfo list) {
        // Only stores the reference; nothing reloads, so callers show the list themselves.
        listInfo = list;
    }

    /**
     * Matches by getIndex and removes only the first matching pair; an absent index leaves the
     * list unchanged.
     */
    public void removeItemPair(ItemPair item) {
        for (int i = 0; i < getItemPairs().size(); i++) {
            if (getItemPairs().get(i).getIndex() == item.getIndex()) {
                getItemPairs().remove(i);
                break;
            }
        }
    }

    @Override
    public void reloadShopList(Boolean scrollToEnd, boolean syncEnabled) {
        // Does nothing unless the shop list is visible; the third argument passed to reloadList is
        // always null from here.
        if (getSupportFragmentManager().findFragmentByTag("tag_fragment_shop_list") != null && getSupportFragmentManager().findFragmentByTag("tag_fragment_shop_list").isVisible()) {
            ((ShopListFragment) getSupportFragmentManager().findFragmentByTag("tag_fragment_shop_list")).reloadList(scrollToEnd, syncEnabled, null);
        }
    }

    private void addMissingCategories(Context context) {
        // Failures are only logged, so a database error here does not stop startup.
        ShoppingDatabase database = new ShoppingDatabase(context);
        try {
            database.open();
            database.addMissingCategories();
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void removeFragment(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // Only a visible fragment is removed; after removal the FAB is shown whatever screen is
        // underneath.
        if (getSupportFragmentManager().findFragmentByTag(tag) != null && getSupportFragmentManager().findFragmentByTag(tag).isVisible()) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
            fab.show();
        }
    }

    public void showProgress(String title, String description) {
        // The dialog is indeterminate, so it stays until hideProgress dismisses it.
        progressDialog = ProgressDialog.show(this, title, description,
                true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 100 is handled as speech recognition results; a cancelled or empty
            // result is ignored.
            case 100:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    for (String result : results) {
                    }
                    // Results are forwarded only when the shop list is visible, with the general
                    // category name as the second argument; otherwise they are dropped.
                    if (getSupportFragmentManager().findFragmentByTag("tag_fragment_shop_list") != null && getSupportFragmentManager().findFragmentByTag("tag_fragment_shop_list").isVisible()) {
                        ((ShopListFragment) getSupportFragmentManager().findFragmentByTag("tag_fragment_shop_list"))
                                .handleVoiceResults(results, context.getResources().getString(R.string.category_general));
                    }
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // After the logout dialog is confirmed, every check below is skipped and the default back
        // action runs.
        if (exitConfirmed) {
            super.onBackPressed();
            return;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Order matters: an open drawer closes first, then the add-item form, then any other
        // screen returns to the overview, and only the overview asks to log out.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().findFragmentByTag("tag_fragment_add_new_item") != null && getSupportFragmentManager().findFragmentByTag("tag_fragment_add_new_item").isVisible()) {
            removeFragment("tag_fragment_add_new_item");
        } else if (getVisibleFragmentTag().equals("tag_fragment_shop_list")) {
            showFragment(2, null);
        } else if (getVisibleFragmentTag().equals("tag_fragment_preferences")) {
            showFragment(2, null);
        } else if (getVisibleFragmentTag().equals("tag_fragment_invite")) {
            showFragment(2, null);
        } else if (getVisibleFragmentTag().equals("tag_fragment_categories")) {
            showFragment(2, null);
        } else if (getVisibleFragmentTag().equals("tag_fragment_choose_list")) {
            // Leaving from the overview needs confirmation through the logout dialog.
            showLogoutDialog();
        } else {
            // "unknown" and any other tag fall back to the default back action.
            super.onBackPressed();
        }
    }

    public void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getApplicationContext().getString(R.string.logout));
        builder.setMessage(getApplicationContext().getString(R.string.are_you_sure_you_want_to_log_out));
        // Cancelling only closes the dialog and leaves exitConfirmed false.
        builder.setNegativeButton(getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
            }
        })
                .setPositiveButton(getApplicationContext().getString(R.string.logout), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before onBackPressed is called again, so that call goes
                        // straight to the default back action.
                        exitConfirmed = true;
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
        builder.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Drawer items map to showFragment codes: nav_camara to 2, nav_gallery to 1, nav_share to
        // 5 and nav_categories to 7; any other id only closes the drawer.
        if (id == R.id.nav_camara) {
            showFragment(2, null);
        } else if (id == R.id.nav_gallery) {
            showFragment(1, null);
        } else if (id == R.id.nav_share) {
            showFragment(5, null);
        } else if (id == R.id.nav_categories) {
            showFragment(7, null);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the drawer item as handled and selected.
        return true;
    }

    @Override
    public void setSyncEnabled(boolean enabled) {
        this.syncEnabled = enabled;
    }

    @Override
    public void hideFab() {
        // May be called before onCreate assigns the FAB, so null is tolerated here.
        if (fab != null) {
            fab.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the activity always needs a new logout confirmation.
        this.exitConfirmed = false;
    }

    @Override
    protected void onDestroy() {
        // Stops push messages from reaching this activity once it is destroyed.
        ChangeNotifier.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    public static boolean isSetupComplete(Context context) {
        // Returns true for any context, so every setup check in this class passes.
        return true;
    }

    @Override
    public void setWarningHighlighted(boolean highlighted) {
        // warningButton is null until onCreate has run its setup branch.
        if (warningButton != null) {
            if (highlighted) {
                warningButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_warning_white_36dp_red));
            } else {
                warningButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_warning_white_36dp));
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 123 comes from requestStartupPermissions; granted or not, a new MainActivity is
            // started and this one finished, so onCreate runs again with whatever was granted.
            case 123:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, continue
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }

                break;
            // Code 678 handles the phone state permission; a refusal only breaks out without
            // storing anything.
            case 678:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, continue
                    String identifier = AndroidUtils.getImeiOrEmpty(this);
                    if (identifier == null) {
                        // A null identifier is treated as empty, so the equals check below cannot
                        // fail on null.
                        identifier = "";
                    }
                    // Only a non-empty identifier is hashed with SHA-1; an empty one is stored
                    // as-is. If hashing throws, break skips storing and the toast.
                    if (!identifier.equals("")) {
                        try {
                            identifier = Sha1Util.sha1(identifier);
                        } catch (Exception e) {
                            // Skip
                            break;
                        }
                    }
                    // store in shared preferences
                    SharedPreferences prefs = getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The same value is stored under "identifier_imei" and passed to
                    // HttpRequest.setIdentifierImei. apply writes it asynchronously.
                    editor.putString("identifier_imei", identifier);
                    editor.apply();
                    HttpRequest.setIdentifierImei(identifier);
                    // The toast asks the user to repeat the action that needed the permission;
                    // nothing is retried automatically.
                    Toast.makeText(this, getApplicationContext().getString(R.string.permission_allowed_try_again), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Explains and requests the storage and phone state permissions.
     */
    public static void requestStartupPermissions(final Activity activity, final boolean repeatRequest) {
        // The storage rationale is checked first, then the phone one; OK calls this method again
        // with repeatRequest true, which skips both dialogs and makes the real request, while
        // Cancel ends without requesting. Example: storage rationale shown, OK pressed, second
        // call skips both branches and requests both permissions.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) && !repeatRequest) {

            // Show an AlertDialog here to explain and come back to this method
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getApplicationContext().getString(R.string.permission_explanation_title));
            builder.setMessage(activity.getApplicationContext().getString(R.string.permission_explanation_storage));
            builder.setNegativeButton(activity.getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User cancelled the dialog
                    dialog.dismiss();
                }
            })
                    .setPositiveButton(activity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestStartupPermissions(activity, true);
                        }
                    });
            builder.show();

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.READ_PHONE_STATE) && !repeatRequest) {
            // Show an AlertDialog here to explain and come back to this method
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getApplicationContext().getString(R.string.permission_explanation_title));
            builder.setMessage(activity.getApplicationContext().getString(R.string.permission_explanation_phone_state));
            builder.setNegativeButton(activity.getApplicationContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // User cancelled the dialog
                    dialog.dismiss();
                }
            })
                    .setPositiveButton(activity.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestStartupPermissions(activity, true);
                        }
                    });
            builder.show();
        } else {

            // Both permissions are requested together under code 123, which
            // onRequestPermissionsResult handles by restarting the activity.
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE
                    },
                    123);
        }
    }

    /**
     * Called for each push message. When a new participant joins the open list,
     * its local changes are passed to syncChanges; the shop list is reloaded either way.
     *
     * @param observable
     * @param data
     */
    @Override
    public void update(Observable observable, Object data) {
        // Each notification is expected to be an Intent; anything else fails this cast.
        Intent intent = (Intent) data;

        Bundle extras = intent.getExtras();

        if (extras != null) {
            String action = extras.getString("gcm_action");
            // Expects every message with extras to carry "gcm_action"; only NEW_PARTICIPANT for an
            // open list that has a server id goes further.
            if (action.equals("NEW_PARTICIPANT") && listInfo != null && listInfo.getServer_random() != null) {

                String random_server_id = extras.getString("random_server_id");
                // The message must name the list that is open now; messages for other lists only
                // cause the reload below.
                if (random_server_id.equals(listInfo.getServer_random())) {

                    // Sync is switched on before the changes are sent and before the reload, so
                    // the reload uses the new value.
                    setSyncEnabled(true);

                    int idOfUser = extras.getInt("user_id");

                    syncChanges(idOfUser);
                }
            }
        }

        // Runs for every message, matched or not; it does nothing unless the shop list is visible.
        reloadShopList(false, syncEnabled);
    }


    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    private void syncChanges(int idOfUser) {

        // Fetches changes stored locally for the current list, by its rand name, and sends each
        // one to the server addressed to the joining user's id.
        Changes changes = ServerCalls.getLocalChanges(getApplicationContext(), listInfo.getRand_name());
        for (int i = 0; i < changes.getItemChanges().size(); i++) {

            String item_name = "";
            // item_name is filled from the new item's getN only for "added" and "renamed"; every
            // other kind sends an empty string there, while the old and new getN values and the
            // new item's getR are always passed.
            switch (changes.getItemChanges().get(i).getChange()) {
                case "added":
                    item_name = changes.getItemChanges().get(i).getItem_new().getN();
                    break;
                case "renamed":
                    item_name = changes.getItemChanges().get(i).getItem_new().getN();
                    break;
            }

            ServerCalls.sendIndexedItemAction(
                    context,
                    toAction(changes.getItemChanges().get(i).getChange()),
                    listInfo,
                    changes.getItemChanges().get(i).getItem_new().getR(),
                    item_name,
                    changes.getItemChanges().get(i).getItem_old().getN(),
                    changes.getItemChanges().get(i).getItem_new().getN(),
                    idOfUser
            );
        }
    }

    public ArrayList<ItemPair> getItemPairs() {
        return item_pair_array;
    }

    public Action toAction(String action) {

        // Matching is exact and case-sensitive, so "Bought" maps to UNDEFINED; action must not be
        // null, since a switch on a null String throws NullPointerException.
        switch (action) {
            case "added":
                return Action.ADDED;
            case "removed":
                return Action.REMOVED;
            case "renamed":
                return Action.RENAMED;
            case "bought":
                return Action.BOUGHT;
            case "returned":
                return Action.RETURNED;
            case "marked":
                return Action.MARKED;
            case "unmarked":
                return Action.UNMARKED;
            default:
                return Action.UNDEFINED;
        }
    }

    public void hideProgress() {
        // Safe to call before any showProgress, since a null dialog is skipped.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Marks the list of every item pair holding the given item as deleted ("obrisan").
     *
     * @param item_random_id
     */
    public void markListsDeleted(String item_random_id) {

        // A pair is changed when either of its two items has the given id; both items of every
        // pair must be non-null. After the change, hasItemPairs no longer matches that pair
        // against its old list rand name.
        for (int i = 0; i < getItemPairs().size(); i++) {
            if (getItemPairs().get(i).getItem().getItem_random_id().equals(item_random_id) || getItemPairs().get(i).getOtherItem().getItem_random_id().equals(item_random_id)) {
                getItemPairs().get(i).getListInfo().setRand_name("obrisan");
            }
        }
    }

    @Override
    public boolean hasItemPairs(AllList.ListInfo list) {

        // The list field is initialized at declaration, so this check always passes; the first
        // pair whose list rand name equals the given one returns true.
        if (getItemPairs() != null) {
            for (int i = 0; i < getItemPairs().size(); i++) {
                if (getItemPairs().get(i).getListInfo().getRand_name().equals(list.getRand_name())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void fillInUserNameIfNeeded() {
        // Give the user a random default name if none is set.
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // "user" is the default that marks an unset name; a user who set the name to "user" also
        // gets a random one.
        String userName = prefs.getString(getApplicationContext().getString(R.string.settings_username_key), "user");

        if (userName.equals("user")) {
            Random rand = new Random();
            // nextInt(99000) gives 0 to 98998, and adding 999 gives 999 to 99997; for example 0
            // becomes "User_999".
            int n = rand.nextInt(99000);
            n += 999;

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getApplicationContext().getString(R.string.settings_username_key), "User_" + Integer.toString(n));
            // commit writes synchronously, so the name is saved before setContentView runs.
            editor.commit();
        }
    }

}
