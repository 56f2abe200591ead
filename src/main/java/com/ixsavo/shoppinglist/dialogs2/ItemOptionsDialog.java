/*
 * Shows the options for one shopping-list item and turns each button into an action string for a
 * CategoryChangeListener, which carries out the change. The caller passes the context, the item
 * and the listener to the constructor; onCreateView inflates the layout, and bindViews wires eight
 * buttons to onClick and labels the toggles from the item's current state. Bought and mark act as
 * toggles whose action depends on that state, while edit and the two delete choices swap the first
 * screen for a rename field or a confirmation view. Changing category hands the item and listener
 * to CategoryUtils and closes this dialog.
 */
package com.ixsavo.shoppinglist.dialogs2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingList;
import com.ixsavo.shoppinglist.dialogs.CategoryChangeListener;
import com.ixsavo.shoppinglist.utils.AndroidUtils;
import com.ixsavo.shoppinglist.utils.CategoryUtils;

public class ItemOptionsDialog extends DialogFragment implements View.OnClickListener {

    private View view;

    private ShoppingDatabase dataStore;

    private String tag = ItemOptionsDialog.class.getSimpleName();
    /**
     * Receives "rename" with a name, or one of "delete", "delete_bought", "init", "bought",
     * "mark", "unmark" with null; with a null listener most buttons just close the dialog, and the
     * two delete buttons do nothing.
     */
    private CategoryChangeListener listener;

    /**
     * Row of first-screen choices; hiding it moves the dialog to the rename or confirmation
     * screen.
     */
    private LinearLayout optionsLayout;
    /**
     * Container that receives whichever confirmation view a delete button inflates.
     */
    private FrameLayout optionsFrame;

    private Button boughtButton;
    private Button editButton;
    private Button deleteButton;
    private Button markButton;
    private Button deleteBoughtButton;
    private Button changeCategoryButton;
    private Button cancelButton;
    private Button enterButton;
    private EditText nameInput;
    private TextView titleView;
    private TextView messageView;

    /**
     * Item the options apply to; its status, mark flag and name drive both the labels and the
     * actions sent.
     */
    private ShoppingList.Item item;
    private Context context;

    public ItemOptionsDialog() {
    }

    @SuppressLint("ValidFragment")
    public ItemOptionsDialog(Context context, ShoppingList.Item item, CategoryChangeListener listener) {

        // The stored context supplies the label strings in bindViews and is passed on to the
        // category picker.
        this.context = context;
        this.item = item;
        this.listener = listener;

    }

    /**
     * Runs from onCreateView after the layout is inflated, since every lookup goes through view;
     * item and context must be non-null by then.
     */
    private void bindViews() {

        optionsLayout = (LinearLayout) view.findViewById(R.id.linearLay_options);

        optionsFrame = (FrameLayout) view.findViewById(R.id.dialog_item_options_frame);

        boughtButton = (Button) view.findViewById(R.id.button_bought_return);
        editButton = (Button) view.findViewById(R.id.button_edit);
        deleteButton = (Button) view.findViewById(R.id.button_delete);
        markButton = (Button) view.findViewById(R.id.button_mark);
        deleteBoughtButton = (Button) view.findViewById(R.id.button_delete_bought);
        changeCategoryButton = (Button) view.findViewById(R.id.button_change_category);
        cancelButton = (Button) view.findViewById(R.id.button_dialog_new_item_cancel);
        enterButton = (Button) view.findViewById(R.id.button_dialog_new_item_enter);
        nameInput = (EditText) view.findViewById(R.id.editText_dialog_new_item_name);
        AndroidUtils.disableSuggestions(nameInput);
        titleView = (TextView) view.findViewById(R.id.textView_dialog_new_item_title);
        messageView = (TextView) view.findViewById(R.id.textView_dialog_new_item_text);

        boughtButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        markButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        deleteBoughtButton.setOnClickListener(this);
        changeCategoryButton.setOnClickListener(this);

        // Status must not be null; "bought" gives the button the return label and any other value
        // the bought label, matching what onClick sends for the same status.
        if (item.getItem_status().equals("bought")) {
            boughtButton.setText(context.getApplicationContext().getString(R.string.return_));
        } else {
            boughtButton.setText(context.getApplicationContext().getString(R.string.bought));
        }

        // A mark flag of 0 means unmarked, so the button offers to mark; any other value, e.g. 1,
        // offers to unmark.
        if (item.getItem_marked() == 0) {
            markButton.setText(context.getApplicationContext().getString(R.string.mark));
        } else {
            markButton.setText(context.getApplicationContext().getString(R.string.unmark));
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system through the empty constructor, the dialog has no item or
        // listener to act on, so it closes instead of showing.
        if (item == null) {
            dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applied once the dialog's window exists, so the DialogAnimation style drives its show
        // and hide animations.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_edit:
                // Rename screen: hides the option row and shows the message, the name field and
                // the cancel and enter buttons.
                optionsLayout.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                enterButton.setVisibility(View.VISIBLE);
                nameInput.setVisibility(View.VISIBLE);
                // A null or empty name leaves the field at its layout default rather than filling
                // it.
                if (item.getItem_name() != null && item.getItem_name().length() > 0) {
                    nameInput.setText(item.getItem_name());
                }
                enterButton.setText(getActivity().getApplicationContext().getString(R.string.rename));
                break;
            case R.id.button_delete:
                if (listener != null) {

                    titleView.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.GONE);

                    // Inflated against optionsFrame for its layout params, then added by hand
                    // because attachToRoot is false.
                    View confirmView = LayoutInflater.from(getContext()).inflate(R.layout.view_delete_confirm, optionsFrame, false);
                    optionsFrame.addView(confirmView);

                    // this.view is the fragment's root, not the clicked button named by the
                    // parameter; the new confirm buttons live inside it once added.
                    Button confirmCancelButton = (Button) this.view.findViewById(R.id.view_delete_confirm_cancel);
                    Button confirmButton = (Button) this.view.findViewById(R.id.view_delete_confirm_confirm);

                    confirmCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });

                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the confirmation sends the delete; the cancel button closes the
                            // dialog without a callback.
                            listener.onChange("delete", null);
                            dismiss();
                        }
                    });

                }
                break;
            case R.id.button_dialog_new_item_cancel:
                dismiss();
                break;
            case R.id.button_dialog_new_item_enter:
                // An empty field sends no rename but still closes the dialog; e.g. clearing "Milk"
                // and pressing enter leaves the item as it was.
                if (listener != null && nameInput.getText().length() > 0) {
                    listener.onChange("rename", nameInput.getText().toString());
                }
                dismiss();
                break;
            case R.id.button_bought_return:
                // The action flips the current status: a "bought" item is sent "init", and any
                // other status is sent "bought".
                if (item.getItem_status().equals("bought")) {
                    if (listener != null) {
                        listener.onChange("init", null);
                    }
                } else {
                    if (listener != null) {
                        listener.onChange("bought", null);
                    }
                }
                dismiss();
                break;
            case R.id.button_mark:
                if (listener != null) {
                    // Mirrors the label chosen in bindViews: flag 0 sends "mark", and any other
                    // value sends "unmark".
                    if (item.getItem_marked() == 0) {
                        listener.onChange("mark", null);
                    } else {
                        listener.onChange("unmark", null);
                    }
                }
                dismiss();
                break;
            case R.id.button_delete_bought:
                if (listener != null) {

                    titleView.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.GONE);

                    // Same two-step flow as delete, but with its own layout and button ids, and
                    // the confirm button reports "delete_bought" instead.
                    View confirmView = LayoutInflater.from(getContext()).inflate(R.layout.view_delete_all_bought_confirm, optionsFrame, false);
                    optionsFrame.addView(confirmView);

                    Button confirmCancelButton = (Button) this.view.findViewById(R.id.view_delete_bought_confirm_cancel);
                    Button confirmButton = (Button) this.view.findViewById(R.id.view_delete_bought_confirm_confirm);

                    confirmCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });

                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onChange("delete_bought", null);
                            dismiss();
                        }
                    });

                }
                break;
            case R.id.button_change_category:
                // Hands the item and listener to the category picker, then closes this dialog
                // right away.
                CategoryUtils.showCategoryPicker(context, item, listener);
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.dialog_item_options, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Built from the constructor's context, which stays null when the system rebuilds the
        // fragment through the empty constructor.
        dataStore = new ShoppingDatabase(context);

        bindViews();

        return view;

    }

}
