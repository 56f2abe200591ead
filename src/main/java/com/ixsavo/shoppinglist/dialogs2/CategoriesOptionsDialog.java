/*
 * Shows a small options dialog for one category and reports the user's choice to a
 * CategoryChangeListener as an action string, leaving the actual change to the listener. The
 * caller supplies the context, the category and the listener through the three-argument
 * constructor; onCreateView inflates the layout, binds the widgets and routes all four buttons to
 * onClick. The first screen offers edit and delete: edit swaps it for a name field with cancel and
 * enter buttons, while delete puts a confirmation view into the frame. Each path that acts on the
 * category ends in dismiss.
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
import com.ixsavo.shoppinglist.data.Category;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.dialogs.CategoryChangeListener;
import com.ixsavo.shoppinglist.utils.AndroidUtils;

public class CategoriesOptionsDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout, set in onCreateView; bindViews and the delete confirmation both
     * search it for widgets, so it must be set before either runs.
     */
    private View view;

    private ShoppingDatabase dataStore;

    private String tag = CategoriesOptionsDialog.class.getSimpleName();
    /**
     * Receives "rename" with the new name or "delete" with null; when it is null, enter only
     * closes the dialog and the delete button does nothing.
     */
    private CategoryChangeListener listener;

    /**
     * Holds the edit and delete choices; hiding it after either is picked switches the dialog to
     * its second screen.
     */
    private LinearLayout optionsLayout;
    /**
     * Container into which the delete confirmation view is added at run time.
     */
    private FrameLayout optionsFrame;

    private Button editButton;
    private Button deleteButton;
    private Button cancelButton;
    private Button enterButton;
    private EditText nameInput;
    private TextView titleView;
    private TextView messageView;

    /**
     * Category being acted on; its name seeds the rename field.
     */
    private Category category;
    private Context context;

    public CategoriesOptionsDialog() {
    }

    @SuppressLint("ValidFragment")
    public CategoriesOptionsDialog(Context context, Category category, CategoryChangeListener listener) {

        this.context = context;
        this.category = category;
        this.listener = listener;

    }

    /**
     * Looks up every widget through view, so it can only run after onCreateView has inflated the
     * layout; it also routes the four buttons to this fragment's onClick.
     */
    private void bindViews() {

        optionsLayout = (LinearLayout) view.findViewById(R.id.linearLay_options);

        optionsFrame = (FrameLayout) view.findViewById(R.id.dialog_item_options_frame);

        editButton = (Button) view.findViewById(R.id.button_edit);
        deleteButton = (Button) view.findViewById(R.id.button_delete);
        cancelButton = (Button) view.findViewById(R.id.button_dialog_new_item_cancel);
        enterButton = (Button) view.findViewById(R.id.button_dialog_new_item_enter);
        nameInput = (EditText) view.findViewById(R.id.editText_dialog_new_item_name);
        AndroidUtils.disableSuggestions(nameInput);
        titleView = (TextView) view.findViewById(R.id.textView_dialog_new_item_title);
        messageView = (TextView) view.findViewById(R.id.textView_dialog_new_item_text);

        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system through the empty constructor, the dialog has no category or
        // listener to act on, so it closes instead of showing.
        if (category == null) {
            dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here, once the dialog's window exists, so the DialogAnimation style drives the
        // window's show and hide animations.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_edit:
                // Switches to the rename screen: the option row goes, and the message, the field
                // and both buttons appear.
                optionsLayout.setVisibility(View.GONE);
                messageView.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                enterButton.setVisibility(View.VISIBLE);
                nameInput.setVisibility(View.VISIBLE);
                // A null or empty name leaves the field as the layout defines it instead of
                // filling it.
                if (category.getName() != null && category.getName().length() > 0) {
                    nameInput.setText(category.getName());
                }
                enterButton.setText(getActivity().getApplicationContext().getString(R.string.rename));
                break;
            case R.id.button_delete:
                if (listener != null) {

                    titleView.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.GONE);

                    // Inflated against optionsFrame so its layout params come from the frame, then
                    // added by hand because attachToRoot is false.
                    View confirmView = LayoutInflater.from(getContext()).inflate(R.layout.view_delete_category_confirm, optionsFrame, false);
                    optionsFrame.addView(confirmView);

                    // this.view is the fragment's root, not the clicked button that the parameter
                    // names; the confirm buttons sit inside the view just added, so a search from
                    // the root finds them.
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
                            // Only the confirm button reports the delete; the cancel button here
                            // closes the dialog without calling the listener.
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
                // An empty field sends nothing, yet the dialog still closes; e.g. clearing "Dairy"
                // and pressing enter leaves the category unchanged.
                if (listener != null && nameInput.getText().length() > 0) {
                    listener.onChange("rename", nameInput.getText().toString());
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.categories_dialog_item_options, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Built from the constructor's context, which stays null when the system rebuilds the
        // fragment through the empty constructor.
        dataStore = new ShoppingDatabase(context);

        bindViews();

        return view;

    }

}
