/*
 * Shows one dialog layout in two roles chosen by mode: in mode 1 it renames the list listId, and
 * in mode 0 it offers to create a list or join one by code. setupViews relabels the two buttons
 * only for mode 1, where the first becomes Cancel and the second Rename, with the field prefilled
 * from listName; in mode 0 the layout's own labels stand. onClick routes each button by mode,
 * writing through ShoppingDatabase or calling ServerCalls.joinList, and calls the listener with
 * nulls after a successful write. The dialog stays open on rejected input or a failed write.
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
import android.widget.ImageView;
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

public class RenameListDialog extends DialogFragment implements View.OnClickListener {

    private View view;

    private ShoppingDatabase dataStore;

    private String tag = "RenameListFragmentDialog";

    /**
     * 0 gives create-and-join and 1 gives rename; setupViews and onClick both branch on it.
     */
    private int mode = 0;
    private String listId;
    /**
     * Current name of the list, read only to prefill the field in mode 1.
     */
    private String listName;

    private EditText nameInput;
    /**
     * In mode 0 this creates a list from the typed name; in mode 1 it is relabelled Cancel.
     */
    private Button enterButton;
    /**
     * In mode 0 this joins by code; in mode 1 it is relabelled Rename and saves the new name.
     */
    private Button renameButton;

    private TextView titleView;
    private TextView messageView;

    private ImageView closeIcon;
    private ImageView textIcon;

    private CategoryChangeListener listener;

    private Context context;

    public RenameListDialog() {
    }

    @SuppressLint("ValidFragment")
    public RenameListDialog(Context context, int mode, String listId, String listName, CategoryChangeListener listener) {

        this.context = context;
        this.listener = listener;
        this.mode = mode;
        this.listId = listId;
        this.listName = listName;

    }

    /**
     * True for any string whose upper-cased form has length 8, e.g. "ab12cd34" passes and "ab1"
     * fails; no other check is made.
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

    private void setupViews(int mode) {

        // Called from onCreateView, which runs before DialogFragment sets the dialog's content, so
        // the no-title request takes effect.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        nameInput = (EditText) view.findViewById(R.id.editText_dialog_new_list_name);
        AndroidUtils.disableSuggestions(nameInput);
        enterButton = (Button) view.findViewById(R.id.button_dialog_new_list_enter);
        renameButton = (Button) view.findViewById(R.id.button_dialog_new_list_enter_code);
        titleView = (TextView) view.findViewById(R.id.textView_dialog_new_list_title);
        messageView = (TextView) view.findViewById(R.id.textView_dialog_new_list_text);
        closeIcon = (ImageView) view.findViewById(R.id.imageView_new_list_enter);
        textIcon = (ImageView) view.findViewById(R.id.imageView_enter_code);

        enterButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);

        switch (mode) {
            case 1:
                titleView.setText(getActivity().getApplicationContext().getString(R.string.dialog_rename_list_title));
                messageView.setText(getActivity().getApplicationContext().getString(R.string.dialog_rename_list_text));
                renameButton.setText(getActivity().getApplicationContext().getString(R.string.rename));
                enterButton.setText(getActivity().getApplicationContext().getString(R.string.cancel));
                textIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_format_black_48dp));
                closeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_black_48dp));
                // A null or empty name leaves the field at its layout default, so the user types
                // the name from scratch.
                if (listName != null && listName.length() > 0) {
                    nameInput.setText(listName);
                }
                break;
            default:
                break;
        }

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
        // Set once the dialog's window exists, so the DialogAnimation style drives its show and
        // hide animations.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.button_dialog_new_list_enter:

                // In mode 1 this button carries the Cancel label and only closes the dialog.
                if (mode == 1) {
                    dismiss();
                    break;
                }
                // Outside mode 1, an empty name shows a toast and the dialog stays open for
                // another try.
                if (nameInput.getText().toString().length() < 1) {

                    Toast.makeText(context, context.getApplicationContext().getString(R.string.correct_list_name), Toast.LENGTH_LONG).show();

                } else {
                    try {


                        // Only mode 0 writes here; the store is opened and closed around the
                        // single createList call.
                        if (mode == 0) {
                            dataStore.open();
                            AllList.ListInfo listInfo = new AllList.ListInfo();
                            listInfo.setName(nameInput.getText().toString());
                            dataStore.createList(listInfo, false);
                            dataStore.close();
                        }

                        // Both arguments are null, so the listener learns only that a change
                        // happened.
                        if (listener != null) {
                            listener.onChange(null, null);
                        }

                        dismiss();

                    } catch (SQLException e) {
                        // A failed write shows the error toast and skips dismiss, leaving the
                        // dialog open with the typed name.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getActivity().getApplicationContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.button_dialog_new_list_enter_code:

                // In mode 0 this button joins: a code failing isValidCode shows a toast and the
                // break keeps the dialog open, while a valid one goes to ServerCalls.joinList and
                // the dialog closes.
                if (mode == 0) {
                    if (isValidCode(nameInput.getText().toString())) {
                        ServerCalls.joinList(context, nameInput.getText().toString(), listener);
                    } else {
                        Toast.makeText(context, context.getApplicationContext().getString(R.string.random_id_not_correct), Toast.LENGTH_LONG).show();
                        break;
                    }
                } else {
                    // An empty name shows a toast, and the break keeps the dialog open.
                    if (nameInput.getText().toString().length() < 1) {
                        Toast.makeText(context, context.getApplicationContext().getString(R.string.correct_list_name), Toast.LENGTH_LONG).show();
                        break;
                    }
                    try {

                        dataStore.open();
                        // Keyed by the listId given to the constructor; the timestamp is taken at
                        // the moment of the click.
                        dataStore.updateListInfo(listId, nameInput.getText().toString(), ListUtils.currentTimestamp());
                        dataStore.close();

                    } catch (SQLException e) {
                        // A failed rename shows the error toast, and the break keeps the dialog
                        // open.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getActivity().getApplicationContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Reached only after the update returned without an exception.
                    if (listener != null) {
                        listener.onChange(null, null);
                    }
                }

                // Common exit for a successful join or rename.
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.dialog_add_new_list, container, false);

        // Built on the hosting activity, not on the stored context.
        dataStore = new ShoppingDatabase(getActivity());

        setupViews(mode);

        return view;

    }

}
