/*
 * Lets the user either create a list or join one by code in a two-stage dialog: first a choice
 * between the two, then a single text field with cancel and enter. The creating flag records which
 * first-stage button was pressed, and the enter handler branches on it and on mode, a constructor
 * argument. The create path writes to ShoppingDatabase, making a new list in mode 0 or renaming
 * listId otherwise, then calls the listener with nulls. Joining checks the phone permission and,
 * in mode 0, an eight-character code before handing off to ServerCalls.joinList. onCreateView
 * inflates the layout, sets up the first stage and fetches the InputMethodManager that toggles the
 * keyboard.
 */
package com.ixsavo.shoppinglist.dialogs2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.dialogs.CategoryChangeListener;
import com.ixsavo.shoppinglist.listeners.ServerCalls;
import com.ixsavo.shoppinglist.utils.AndroidUtils;
import com.ixsavo.shoppinglist.utils.ListUtils;

import java.sql.SQLException;

public class NewOrParticipateDialog extends DialogFragment implements View.OnClickListener {

    private View view;

    /**
     * Fetched in onCreateView after setupViews; clicks can only arrive once the view is shown, so
     * it is set before onClick uses it.
     */
    InputMethodManager inputMethodManager;

    private ShoppingDatabase dataStore;

    private String tag = NewOrParticipateDialog.class.getSimpleName();

    private LinearLayout createLayout;
    private LinearLayout participateLayout;
    private LinearLayout cancelLayout;
    private LinearLayout enterLayout;

    private ImageView createIcon;
    private ImageView participateIcon;

    /**
     * 0 selects creating a new list or joining one; any other value makes the create path rename
     * the list identified by listId.
     */
    private int mode = 0;
    private String listId;
    private String listName;

    private EditText nameInput;
    private Button createButton;
    private Button participateButton;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Set by whichever first-stage button was pressed and read by enter to choose between creating
     * and joining.
     */
    private boolean creating = true;

    private TextView titleView;
    private TextView messageView;

    private CategoryChangeListener listener;

    private Context context;

    public NewOrParticipateDialog() {
    }

    @SuppressLint("ValidFragment")
    public NewOrParticipateDialog(Context context, int mode, String listId, String listName, CategoryChangeListener listener) {

        this.context = context;
        this.listener = listener;
        this.mode = mode;
        this.listId = listId;
        this.listName = listName;

    }

    /**
     * Accepts any string whose upper-cased form has length 8, e.g. "ab12cd34" passes and "ab12"
     * fails; length is the only check.
     */
    private Boolean isValidCode(String code) {

        code = code.toUpperCase();

        boolean valid = false;

        if (code.length() != 8) {
            return valid;
        }

        valid = true;

        return valid;

    }

    /**
     * Starts the dialog in its first stage, with only the create and participate rows visible and
     * the name field and the cancel and enter rows hidden; labels and icons are set in code.
     */
    private void setupViews(int mode) {

        // Must run before the dialog's content is set, which DialogFragment does after
        // onCreateView returns; called from there, it is in time.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        nameInput = (EditText) view.findViewById(R.id.editText_dialog_new_list_name);
        AndroidUtils.disableSuggestions(nameInput);

        createButton = (Button) view.findViewById(R.id.button_dialog_new_list_enter);

        participateButton = (Button) view.findViewById(R.id.button_dialog_new_list_enter_code);
        titleView = (TextView) view.findViewById(R.id.textView_dialog_new_list_title);

        messageView = (TextView) view.findViewById(R.id.textView_dialog_new_list_text);

        createIcon = (ImageView) view.findViewById(R.id.imageView_new_list_enter);
        participateIcon = (ImageView) view.findViewById(R.id.imageView_enter_code);

        createLayout = (LinearLayout) view.findViewById(R.id.layout_button_new_list);
        participateLayout = (LinearLayout) view.findViewById(R.id.layout_button_participate);
        cancelLayout = (LinearLayout) view.findViewById(R.id.layout_button_cancel);
        enterLayout = (LinearLayout) view.findViewById(R.id.layout_button_enter);

        confirmButton = (Button) view.findViewById(R.id.button_enter);
        cancelButton = (Button) view.findViewById(R.id.button_cancel);

        nameInput.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        enterLayout.setVisibility(View.GONE);
        createLayout.setVisibility(View.VISIBLE);
        participateLayout.setVisibility(View.VISIBLE);

        createButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        participateButton.setOnClickListener(this);

        createButton.setText(getActivity().getApplicationContext().getString(R.string.create_new_list));
        titleView.setText(getActivity().getApplicationContext().getString(R.string.dialog_new_list_title));
        messageView.setText(getActivity().getApplicationContext().getString(R.string.dialog_new_list_text));
        participateButton.setText(getActivity().getApplicationContext().getString(R.string.dialog_new_list_code));

        createIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_shopping_cart_black_48dp));
        participateIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_sync_black_48dp));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system through the empty constructor, the dialog has no context, mode
        // or listener to act on, so it closes instead of showing.
        if (context == null) {
            dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.button_dialog_new_list_enter:
                // Both first-stage buttons lead to the same text screen, and only the flag and
                // prompt differ, so enter must read creating to know what the text means.
                creating = true;
                cancelLayout.setVisibility(View.VISIBLE);
                enterLayout.setVisibility(View.VISIBLE);
                createLayout.setVisibility(View.GONE);
                participateLayout.setVisibility(View.GONE);
                nameInput.setVisibility(View.VISIBLE);
                messageView.setText(getActivity().getApplicationContext().getString(R.string.dialog_new_list_enter_list_name));

                // Focuses the field and toggles the soft keyboard on so the user can type at once.
                nameInput.requestFocus();
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

                break;

            case R.id.button_dialog_new_list_enter_code:
                creating = false;
                cancelLayout.setVisibility(View.VISIBLE);
                enterLayout.setVisibility(View.VISIBLE);
                createLayout.setVisibility(View.GONE);
                participateLayout.setVisibility(View.GONE);
                nameInput.setVisibility(View.VISIBLE);
                messageView.setText(getActivity().getApplicationContext().getString(R.string.dialog_new_list_enter_participate_code));

                nameInput.requestFocus();
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);

                break;

            case R.id.button_cancel:
                // Toggles the keyboard again before closing, undoing the toggle made when the text
                // screen opened.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                dismiss();
                break;

            case R.id.button_enter:

                // Toggled before any check, so it happens even when the input is rejected and the
                // dialog stays open.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);

                if (creating) {
                // An empty name shows a toast, and the break leaves the switch without dismissing.
                if (nameInput.getText().toString().length() < 1) {

                    Toast.makeText(context, context.getApplicationContext().getString(R.string.correct_list_name), Toast.LENGTH_LONG).show();
                    break;

                } else {
                try {

                    // The store is opened only around this single write.
                    dataStore.open();

                    if (mode == 0) {
                        AllList.ListInfo listInfo = new AllList.ListInfo();
                        listInfo.setName(nameInput.getText().toString());
                        dataStore.createList(listInfo, false);
                    } else {
                        dataStore.updateListInfo(listId, nameInput.getText().toString(), ListUtils.currentTimestamp());
                    }

                    dataStore.close();

                    if (listener != null) {
                        // No action string is sent; after either write the listener gets null for
                        // both arguments.
                        listener.onChange(null, null);
                    }

                    dismiss();

                } catch (SQLException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getActivity().getApplicationContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
                }
                }
                } else {

                    // Joining needs the phone permission; without it the request starts and the
                    // dialog closes, so the user has to reopen it after granting.
                    if (!AndroidUtils.hasPhonePermission(context)) {

                        // The cast requires the constructor's context to be an AppCompatActivity.
                        AndroidUtils.requestPhoneStatePermission((AppCompatActivity) context);

                        dismiss();
                        break;

                    } else {

                        if (mode == 0) {
                            // A code that fails isValidCode shows a toast and the break keeps the
                            // dialog open; a valid one goes to ServerCalls.joinList along with the
                            // listener.
                            if (isValidCode(nameInput.getText().toString())) {
                                ServerCalls.joinList(context, nameInput.getText().toString(), listener);
                            } else {
                                Toast.makeText(context, context.getApplicationContext().getString(R.string.random_id_not_correct), Toast.LENGTH_LONG).show();
                                break;
                            }
                        }
                    }
                }

                // Common exit for every enter path that did not break early.
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.dialog_add_new_list_new, container, false);

        // The store is built on the hosting activity here, not on the stored context.
        dataStore = new ShoppingDatabase(getActivity());

        setupViews(mode);

        inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        return view;

    }

}
