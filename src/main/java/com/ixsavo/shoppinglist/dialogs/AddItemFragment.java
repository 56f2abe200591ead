/*
 * Lets the user type new entries for one shopping list and adds them to the local database,
 * tagging each with a category picked or created from a dialog. The separator read from
 * preferences sets the mode: with "disabled" the whole text becomes one item under a hard length
 * cap; otherwise splitWords cuts the text into words and each word becomes its own item, while a
 * TextWatcher trims or rolls back words longer than maxWordLength. After each insert, any item
 * that ListUtils matches is queued through addAndNotify, shared lists with sync on are reported to
 * the server, and the activity reloads the list. onCreateView must run before any handler, since
 * it fills the context, preferences, views and callback they all use; the host activity has to
 * implement the list callback and be a MainActivity.
 */
package com.ixsavo.shoppinglist.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsavo.shoppinglist.AppConstants;
import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.MyApplication;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.ActionLog;
import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.Category;
import com.ixsavo.shoppinglist.data.GcmListItem;
import com.ixsavo.shoppinglist.data.ItemPair;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingList;
import com.ixsavo.shoppinglist.enums.Action;
import com.ixsavo.shoppinglist.listeners.ServerCalls;
import com.ixsavo.shoppinglist.utils.AndroidUtils;
import com.ixsavo.shoppinglist.utils.CategoryUtils;
import com.ixsavo.shoppinglist.utils.ListUtils;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Random;

public class AddItemFragment extends Fragment {

    private static String TAG = "NewItemFragment";

    /**
     * Read from preferences in onCreateView with "," as default; the value "disabled" switches the
     * fragment to single-item mode, and joinWords uses it as the glue.
     */
    public String separator;
    private SharedPreferences preferences;
    private View rootView;
    private EditText editText;
    private TextView categoryText;
    private ImageButton enterButton;
    private Context context;
    private boolean syncEnabled = true;
    /**
     * Snapshot taken in beforeTextChanged so onTextChanged can roll an over-long word back to the
     * text as it was before the keystroke.
     */
    private String previousText = "";
    private int previousLength = 0;
    /**
     * Per-word limit for split mode, and the whole-field limit for single-item mode.
     */
    int maxWordLength = AppConstants.MAX_NAME_LENGTH;
    /**
     * Set only by the two-argument constructor; the enter handler reads its rand name to pick the
     * table and its shared flag to decide on server calls.
     */
    private AllList.ListInfo listInfo;
    private ShoppingDatabase database;
    private String username;
    private com.ixsavo.shoppinglist.callbacks.ListActions activityCallback;

    /**
     * Leaves listInfo null and syncEnabled at true.
     */
    public AddItemFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public AddItemFragment(AllList.ListInfo list, boolean syncEnabled) {
        super();
        this.listInfo = list;
        this.syncEnabled = syncEnabled;
    }

    /**
     * Queues pending work on MainActivity: a fresh copy of the list info, a random tag in 0..99998
     * and both items. Then the warning is highlighted while the list has item pairs.
     */
    private void addAndNotify(AllList.ListInfo mList, ShoppingList.Item mItem, ShoppingList.Item existingItem) {

        if (getActivity() != null)
            ((MainActivity) getActivity()).getItemPairs().add(new ItemPair(new AllList.ListInfo(mList.getId(), mList.getName(), mList.getRand_name(),
                    mList.getServer_random(), mList.getServer_id(), mList.isShared_list(), mList.getModified(), mList.getParticipants()),
                    new Random().nextInt(99999), mItem, existingItem));
        // Runs even when no activity was attached and nothing was queued; the highlight is then
        // set from whatever pairs the callback already holds for this list.
        if (activityCallback.hasItemPairs(mList)) {
            activityCallback.setWarningHighlighted(true);
        } else {
            activityCallback.setWarningHighlighted(false);
        }
    }

    /**
     * Puts the separator between entries but not after the last, so ["milk","eggs"] with "," gives
     * "milk,eggs" and an empty list gives "".
     */
    public String joinWords(ArrayList<String> data) {
        String output = "";
        for (int i = 0; i < data.size(); i++) {
            if (i < data.size() - 1) {
                output += data.get(i) + separator;
            } else {
                output += data.get(i);
            }
        }
        return output;
    }

    /**
     * Cuts the text at each divisor and steps one character past the match, so it handles
     * single-character divisors. For "milk,eggs" with ",": i=4 adds "milk", lastIndex=5, no
     * further match, then the tail "eggs" is added. Empty input yields an empty list, and a
     * trailing divisor adds no empty word ("milk," gives ["milk"]).
     */
    public ArrayList<String> splitWords(String input, String divisor) {
        ArrayList<String> output = new ArrayList<>();
        int lastIndex = 0;
        // The search starts at index 1, so a divisor in the first position stays inside the first
        // word instead of producing an empty one.
        int i = input.indexOf(divisor, 1);
        while (i != -1 && lastIndex < input.length() - 1) {
            output.add(input.substring(lastIndex, i));
            lastIndex = i + 1;
            // The next search starts one character after the word start, so two divisors in a row
            // are not split apart: "a,,b" yields ["a", ",b"].
            i = input.indexOf(divisor, lastIndex + 1);
        }
        if (i == -1 && lastIndex < input.length()) {
            output.add(input.substring(lastIndex, input.length()));
        }
        return output;
    }

    /**
     * With maxWordLength 5, "bananas,kiwi" becomes ["banan","kiwi"]; shorter words pass through
     * unchanged.
     */
    public ArrayList<String> splitWordsMaxLength(String input, String divisor, int maxWordLength) {
        ArrayList<String> output = splitWords(input, divisor);
        for (int i = 0; i < output.size(); i++) {
            if (output.get(i).length() > maxWordLength) {
                output.set(i, output.get(i).substring(0, maxWordLength));
            }
        }
        return output;
    }

    /**
     * Replaces every filter on the field with this single LengthFilter, so the field then rejects
     * input past maxLength.
     */
    public void setMaxLength(EditText editText, int maxLength) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(FilterArray);
    }

    /**
     * Compares against the maxWordLength field, not a parameter; text that splits into no words
     * counts as within the limit and returns true.
     */
    public boolean allWordsWithinLimit(String words, String divisor) {
        boolean result = false;
        ArrayList<String> data = splitWords(words, divisor);
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).length() > maxWordLength) {
                return result;
            }
        }
        result = true;
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_new_item, container, false);
        context = getActivity();
        // The host activity has to implement the list callback, or this cast throws.
        activityCallback = (com.ixsavo.shoppinglist.callbacks.ListActions) context;
        database = new ShoppingDatabase(getActivity());
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        username = preferences.getString(context.getString(R.string.settings_username_key), "user'");
        // Read once here, so a change in settings takes effect only when the view is created
        // again.
        separator = preferences.getString(getString(R.string.settings_separate_words_key), ",");
        editText = (EditText) rootView.findViewById(R.id.editText_add_new_item);
        enterButton = (ImageButton) rootView.findViewById(R.id.button_add_new_item_enter);
        categoryText = (TextView) rootView.findViewById(R.id.fragment_add_new_item_text_category);
        AndroidUtils.disableSuggestions(editText);
        // Builds the picker fresh on each tap: position 0 is "create new", position 1 is the
        // general category, then the stored categories in database order. If reading them throws
        // SQLException, only those first two entries appear.
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_selectable_list_item);
                arrayAdapter.add(getActivity().getString(R.string.create_new));
                arrayAdapter.add(getActivity().getString(R.string.category_general));
                ArrayList<Category> categories = null;
                try {
                    // Replaces the shared database field, so the enter handler later opens
                    // whichever instance was set last.
                    database = new ShoppingDatabase(getActivity());
                    database.open();
                    categories = database.getCategories();
                    database.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (categories != null)
                    for (int i = 0; i < categories.size(); i++) {
                        arrayAdapter.add(categories.get(i).getName());
                    }
                final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
                builderSingle.setTitle(getActivity().getResources().getString(R.string.choose_or_create_category));
                Drawable d = getActivity().getResources().getDrawable(R.drawable.ic_launcher);
                builderSingle.setIcon(d);
                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // the first entry creates a new category
                        if (position == 0) {
                            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                            AlertDialog alertDialog = mBuilder.create();

                            alertDialog.setTitle(getActivity().getString(R.string.create_new_category));
                            Drawable d = getActivity().getResources().getDrawable(R.drawable.ic_launcher);
                            alertDialog.setIcon(d);
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            View view = inflater.inflate(R.layout.new_category, null);
                            final EditText text = (EditText) view.findViewById(R.id.new_category_edit_category);
                            AndroidUtils.disableSuggestions(text);
                            Button button = (Button) view.findViewById(R.id.new_category_button_save);
                            alertDialog.setView(view);
                            // The save button in the custom layout, not a dialog button, decides
                            // the outcome and closes the dialog.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (categoryText != null) {
                                        if (text.getText() != null && text.getText().toString().length() >= 1) {
                                            // The validated name is shown and stored at position
                                            // equal to the current count, so with three categories
                                            // the new one gets position 3 and goes to the end.
                                            String newName = CategoryUtils.validateCategoryName(context, text.getText().toString());
                                            categoryText.setText(newName);
                                            try {
                                                database = new ShoppingDatabase(getActivity());
                                                database.open();
                                                int newPosition = database.countCategories();
                                                database.insertCategory(new Category(newName, newPosition));
                                                database.close();
                                            } catch (SQLException e) {

                                            }
                                        } else {
                                            // An empty name falls back to the general category
                                            // instead of saving anything.
                                            categoryText.setText(getActivity().getResources().getString(R.string.category_general));
                                        }

                                    }
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.show();
                            // The picker closes once the creation dialog is shown, leaving only
                            // the new dialog open.
                            dialog.dismiss();

                        } else {
                            // Any position from 1 on uses the entry's own text as the category
                            // label.
                            final String strName = arrayAdapter.getItem(position);
                            categoryText.setText(strName);
                            dialog.dismiss();
                        }
                    }
                });
                AlertDialog dialog = builderSingle.create();
                dialog.show();

            }
        });
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/ShortStack-Regular.otf");
        editText.setTypeface(type);
        editText.requestFocus();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // Starts with the close icon because the field is empty; tapping it then removes the
        // fragment instead of adding.
        enterButton.setImageDrawable(getResources().getDrawable(R.drawable.keyboar_close_128));
        // Without splitting, the whole text is one item, so the field itself is capped at
        // maxWordLength characters.
        if (separator.equals("disabled")) {
            setMaxLength(editText, maxWordLength);
        }
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString() != null && editText.getText().toString().length() > 0) {
                    try {
                        database.open();
                        // The count is checked once before the batch, so a multi-word entry made
                        // while the list holds 120 items still inserts all its words.
                        if (database.countItems(listInfo.getRand_name()) > 120) {
                            Toast.makeText(context, getActivity().getApplicationContext().getString(R.string.max_list_items_number_reached), Toast.LENGTH_LONG).show();
                            activityCallback.removeFragment("tag_fragment_add_new_item");
                            database.close();
                            return;
                        }
                        if (!separator.equals("disabled")) {
                            ArrayList<String> data = splitWords(editText.getText().toString(), separator);
                            ArrayList<GcmListItem> items = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                String wordItem = data.get(i);
                                ShoppingList.Item item = new ShoppingList.Item();
                                item.setItem_name(wordItem);
                                String randomId = AndroidUtils.generateRandomId();
                                item.setItem_random_id(randomId);
                                item.setItem_modified(ListUtils.currentTimestamp());
                                // The category label text is stored as the item comment; the same
                                // text goes to the server as the category.
                                item.setItem_comment(categoryText.getText().toString());
                                int retId = (int) database.insertItem(item, listInfo.getRand_name());
                                item.setItem_id(retId);
                                // The lookup runs after the insert, so any match found is queued
                                // with the new item as a pair for the user to resolve.
                                if (ListUtils.findMatchingItem(getActivity(), item, listInfo) != null) {
                                    ShoppingList.Item existingItem = ListUtils.findMatchingItem(getActivity(), item, listInfo);
                                    addAndNotify(listInfo, item, existingItem);
                                }
                                // Each word's random id and name are collected so a shared list
                                // gets one ADDED_MULTIPLE message carrying the whole batch as a
                                // JSON array.
                                GcmListItem gcmItem = new GcmListItem(randomId, wordItem);
                                items.add(gcmItem);
                            }
                            if (listInfo.isShared_list() && syncEnabled) {
                                try {
                                    Gson gson = new Gson();
                                    String json = gson.toJson(items);
                                    // Any exception from the server call is swallowed, so the
                                    // local inserts stay in place whether or not the send
                                    // succeeds.
                                    ServerCalls.sendTextItemAction(context, Action.ADDED_MULTIPLE, listInfo, "", json, "", "", categoryText.getText().toString());
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            ShoppingList.Item item = new ShoppingList.Item();
                            item.setItem_name(editText.getText().toString());
                            String randomId = AndroidUtils.generateRandomId();
                            item.setItem_random_id(randomId);
                            item.setItem_modified(ListUtils.currentTimestamp());
                            item.setItem_comment(categoryText.getText().toString());
                            int retId = (int) database.insertItem(item, listInfo.getRand_name());
                            item.setItem_id(retId);
                            if (listInfo.isShared_list() && syncEnabled)
                                ServerCalls.sendTextItemAction(context, Action.ADDED, listInfo, randomId, editText.getText().toString(), "", "", categoryText.getText().toString());

                            if (!MyApplication.isInitialized()) {
                            } else {
                                // The action log entry is written only in single mode and only
                                // once the application is initialized.
                                database.insertLog(new ActionLog(listInfo.getRand_name(), username, editText.getText().toString() + " is added", ListUtils.currentTimestamp()));
                            }
                            if (ListUtils.findMatchingItem(getActivity(), item, listInfo) != null) {
                                ShoppingList.Item existingItem = ListUtils.findMatchingItem(getActivity(), item, listInfo);
                                addAndNotify(listInfo, item, existingItem);
                            }
                        }
                        database.close();
                        // The field is cleared but the fragment stays open, so the user can keep
                        // adding entries.
                        activityCallback.reloadShopList(true, syncEnabled);
                        editText.setText("");
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty field turns the button into a close action that removes this
                    // fragment.
                    activityCallback.removeFragment("tag_fragment_add_new_item");
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
                previousLength = previousText.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!separator.equals("disabled")) {
                    if (!allWordsWithinLimit(s.toString(), separator)) {
                        // Decides how to handle a word over the limit. If the text grew by more
                        // than one character, as on a paste, every word is cut and the text
                        // rebuilt; a single typed character is instead undone and a separator
                        // appended, moving the cursor to the end. With a limit of 5, typing "s"
                        // after "apple" gives length 6, and 6-1 is not above 5, so the field
                        // becomes "apple,".
                        if (s.toString().length() - 1 > previousLength) {
                            // setText fires the watcher again, but the rebuilt text is within the
                            // limit, so the nested call only updates the icon.
                            editText.setText(joinWords(splitWordsMaxLength(editText.getText().toString(), separator, maxWordLength)));
                            previousLength = 0;
                        } else {
                            editText.setText(previousText + separator);
                            editText.setSelection(editText.getText().length());
                        }
                    }
                }
                //choose the icon depending on the typed text
                if (editText.getText().length() > 0) {
                    // The plus icon means the next tap adds the text; the close icon means it
                    // removes the fragment.
                    try {
                        enterButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_black_48dp));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        enterButton.setImageDrawable(getResources().getDrawable(R.drawable.keyboar_close_128));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping focus and hiding the keyboard by the field's window token keeps the forced
        // keyboard from staying up once the fragment is paused.
        editText.setFocusable(false);
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
