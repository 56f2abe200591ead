/*
 * Shows the items of one stored shopping list, lets the user drag them into a new order, and
 * carries out the action picked for a row: buy, return, mark, unmark, rename, delete, delete all
 * bought items, or change category. Items are read from ShoppingDatabase in the constructor and
 * re-sorted by category. Each action then changes the in-memory item, writes it back during its
 * own open and close of the database, and refreshes the rows. For shared lists the action is also
 * sent through ServerCalls when notifyShared is set, and buy, return, remove, mark, unmark and
 * rename add an ActionLog entry when MyApplication is initialized. Row order is stored by
 * saveItemOrder, which runs after buy, return and delete and when a drag ends.
 */
package com.ixsavo.shoppinglist.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.MyApplication;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.callbacks.ListActions;
import com.ixsavo.shoppinglist.data.ActionLog;
import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingList;
import com.ixsavo.shoppinglist.dialogs.CategoryChangeListener;
import com.ixsavo.shoppinglist.dialogs2.ItemOptionsDialog;
import com.ixsavo.shoppinglist.enums.Action;
import com.ixsavo.shoppinglist.listeners.ItemListener;
import com.ixsavo.shoppinglist.listeners.ServerCalls;
import com.ixsavo.shoppinglist.listeners.SyncListener;
import com.ixsavo.shoppinglist.listeners.ViewHolderListener;
import com.ixsavo.shoppinglist.utils.ListUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

public class ShoppingListAdapter extends RecyclerView.Adapter implements ItemListener {

    private ShoppingList shoppingList;
    private AllList.ListInfo listInfo;
    private Context context;
    /**
     * Told when a row's drag handle is pressed so it can start dragging that holder.
     */
    private final ViewHolderListener dragStartListener;
    private SharedPreferences preferences;
    /**
     * Read from preferences: false makes a plain tap toggle the bought state, true requires a long
     * press.
     */
    private boolean strikethrough;
    private String tag = "ShoppingListAdapter";
    private ShoppingDatabase database;
    /**
     * When false, no action is sent to the server even for a shared list.
     */
    private boolean notifyShared;
    private String username;
    private ListActions listActions;
    /**
     * Category handed to resortList when the items are first loaded.
     */
    private String category ="";


    public ShoppingListAdapter(Context context, AllList.ListInfo listInfo, ViewHolderListener dragStartListener, boolean notifyShared, String category) {
        this.strikethrough = true;
        this.notifyShared = true;

        this.context = context;
        this.listInfo = listInfo;
        this.dragStartListener = dragStartListener;
        this.notifyShared = notifyShared;
        this.category = category;

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Name written into ActionLog entries; a fixed default is used when the setting is
        // missing.
        username = preferences.getString(context.getString(R.string.settings_username_key),"user'");
        strikethrough = preferences.getBoolean(context.getString(R.string.settings_strikethrough_key),false);
        database = new ShoppingDatabase(context);
        try{
            // The list's rand_name names the table that holds its items.
            shoppingList = loadList(listInfo.getRand_name());
        }catch (Exception ex) {
            // On any failure the trace is printed and MainActivity is asked to switch fragments.
            ex.printStackTrace();
            ((MainActivity) context).showFragment(2,null);
        }
        try{
            database.open();
            // Reorders the loaded items by the given category and the stored categories, during a
            // second open and close of the database.
            shoppingList.resortList(context,category,database.getCategories());
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Returns an empty ShoppingList when the read fails with SQLException, so in that case the
     * caller gets a list rather than null.
     */
    private ShoppingList loadList(String tableName){
        ShoppingList shoppingList = new ShoppingList();
        try {
            database.open();
            shoppingList = database.getSortedItems(tableName);
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return  shoppingList;
    }

    /**
     * itemId is matched against item_id, not used as a list index. The comment is what bindItem
     * shows on the category line, so shared lists are sent CATEGORY_CHANGED with the new text as
     * the last argument.
     */
    private void updateComment(int itemId, String randomId, String newComment){
        try{
            database.open();
            findItemById(itemId).setItem_comment(newComment);
            findItemById(itemId).setItem_modified(ListUtils.currentTimestamp());
            // Writes the whole changed item into the table named by the list's rand_name.
            database.updateItem(listInfo.getRand_name(),findItemById(itemId));

            if (listInfo.isShared_list()) {
                if (notifyShared) {
                    ServerCalls.sendTextItemAction(context, Action.CATEGORY_CHANGED, listInfo, randomId, "", "", "",newComment);
                }
            }

            // Rebinds every row, which redraws the category line from the new comment.
            notifyDataSetChanged();
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets only the strike-through bit of the paint flags and keeps the rest. The text is reset to
     * the name of the item at position, so the view shows that item.
     */
    private void strikeThrough(TextView nameText, int position){
        nameText.setPaintFlags(nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        nameText.setText(shoppingList.getItems().get(position).getItem_name());
        nameText.invalidate();
    }
    private void removeStrikeThrough(TextView nameText,int position){
        // ANDing with the complement clears just the strike-through bit: flags holding
        // strike-through and anti-alias keep only anti-alias.
        nameText.setPaintFlags(nameText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        nameText.setText(shoppingList.getItems().get(position).getItem_name());
        nameText.invalidate();
    }

    @Override
    public int getItemCount() {
        // Counts the in-memory items, so the count changes as soon as items are dismissed or
        // removed.
        return shoppingList.getItems().size();
    }

    public ShoppingItemViewHolder inflateHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.shopping_list_item,parent,false);

        return new ShoppingItemViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ShoppingItemViewHolder) holder, position);
    }

    /**
     * Every part of the row is rewritten on each bind because holders are recycled between items:
     * ids, name, font, marked background, strike-through and category text.
     */
    public void bindItem(final ShoppingItemViewHolder holder, int position){
        holder.setItemId(shoppingList.getItems().get(position).getItem_id());
        holder.getNameText().setText(shoppingList.getItems().get(position).getItem_name());

        // The font is created from assets again on every bind.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/ShortStack-Regular.otf");
        holder.getNameText().setTypeface(font);

        // The holder keeps item_id and random id, so later actions find the item by id rather than
        // by the bound position.
        holder.setRandomId(shoppingList.getItems().get(position).getItem_random_id());

        // item_marked 0 clears the background; any other value shows the marked drawable.
        if(shoppingList.getItems().get(position).getItem_marked() == 0){
            // setBackground only exists from Jelly Bean on, so older versions use
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.getNameText().setBackgroundDrawable(null);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.getNameText().setBackground(null);
            }
        }else{
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.getNameText().setBackgroundDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.background_marked));
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.getNameText().setBackground(context.getApplicationContext().getResources().getDrawable(R.drawable.background_marked));
            }
        }

        // Logic for strikethrough
        switch (shoppingList.getItems().get(position).getItem_status()){
            // Statuses other than init and bought leave the paint flags as they are.
            case "init":
                removeStrikeThrough(holder.getNameText(), position);
                break;

            case "bought":
                strikeThrough(holder.getNameText(),position);
                break;
        }
        // A null or empty comment falls back to the general category label.
        if(shoppingList.getItems().get(position).getItem_comment() != null && shoppingList.getItems().get(position).getItem_comment().length() >= 1) {
            holder.getCategoryText().setText(shoppingList.getItems().get(position).getItem_comment());
        }else{
            holder.getCategoryText().setText(context.getResources().getString(R.string.category_general));
        }

        holder.getReplaceImage().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Pressing the handle starts the drag at once. Returning false lets the view still
                // handle the touch itself.
                switch (MotionEventCompat.getActionMasked(motionEvent)){
                    case MotionEvent.ACTION_DOWN:
                        dragStartListener.onStartDrag(holder);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent,viewType);
    }

    /**
     * Sets each item's item_position to its current index and writes all items in one updateItems
     * call. After [A,B,C] becomes [B,A,C], B gets 0, A gets 1 and C gets 2.
     */
    public void saveItemOrder() {
        ArrayList<ShoppingList.Item> items = new ArrayList<>();
        for (int i = 0; i < shoppingList.getItems().size(); i++) {
            ShoppingList.Item item = shoppingList.getItems().get(i);
            item.setItem_position(i);
            items.add(item);
        }
        try {
            database.open();
            database.updateItems(listInfo.getRand_name(), items);
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Only the in-memory list changes here. The order is stored later by saveItemOrder, for
        // example from onItemClear.
        Collections.swap(shoppingList.getItems(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
    /**
     * Changes only the in-memory list and the view; no database call is made.
     */
    @Override
    public void onItemDismiss(int position) {
        shoppingList.getItems().remove(position);
        notifyItemRemoved(position);
    }


    /**
     * position is the adapter position and randomId the item's random id. The name sent to the
     * server and logged is read from nameText after strikeThrough has reset it to the item's name.
     */
    public void buyItem(TextView nameText, int position, String randomId){
        try {
            database.open();
            strikeThrough(nameText,position);
            shoppingList.getItems().get(position).setItem_status("bought");
            shoppingList.getItems().get(position).setItem_modified(ListUtils.currentTimestamp());
            database.updateItem(listInfo.getRand_name(), shoppingList.getItems().get(position));
            if (listInfo.isShared_list()) {
                if (notifyShared) {
                    ServerCalls.sendTextItemAction(context, Action.BOUGHT, listInfo, randomId, "", nameText.getText().toString(), "","");
                }
            }
            if(MyApplication.isInitialized()){

                database.insertLog(new ActionLog(
                        listInfo.getRand_name(),
                        username,
                        nameText.getText().toString() + " is bought",
                        ListUtils.currentTimestamp()
                ));
            }
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Move the bought item to the bottom of the list
        for (int i = position; i < getItemCount() - 1; i++) {
            // Adjacent swaps carry the item to the end and keep the others in order: buying B in
            // [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B].
            Collections.swap(shoppingList.getItems(), i, i + 1);
        }
        // One move notification from position to the last index matches the net effect of the
        // swaps.
        notifyItemMoved(position, getItemCount() - 1);
        // Stores the new order, since the item written by updateItem above still carried its old
        // item_position.
        saveItemOrder();
    }

    /**
     * Mirrors buyItem: sets the status back to init, sends RETURNED, logs the action, then moves
     * the item to the top.
     */
    public void returnItem(TextView nameText, int position,String randomId){
        try {
            database.open();
            removeStrikeThrough(nameText,position);
            shoppingList.getItems().get(position).setItem_status("init");
            shoppingList.getItems().get(position).setItem_modified(ListUtils.currentTimestamp());
            database.updateItem(listInfo.getRand_name(), shoppingList.getItems().get(position));
            if (listInfo.isShared_list()) {
                if (notifyShared) {
                    ServerCalls.sendTextItemAction(context, Action.RETURNED, listInfo, randomId, "", nameText.getText().toString(),"","");
                }
            }
            // Move the returned item to the top of the list
            for (int i = position; i > 0; i--) {
                // Returning D in [A,B,C,D] swaps it down to index 0: [A,B,D,C], then [A,D,B,C],
                // then [D,A,B,C].
                Collections.swap(shoppingList.getItems(), i, i - 1);
            }
            notifyItemMoved(position, 0);
            if(MyApplication.isInitialized()) {
                database.insertLog(new ActionLog(
                        listInfo.getRand_name(),
                        username,
                        nameText.getText().toString() + " is returned",
                        ListUtils.currentTimestamp()
                ));
            }
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Writes the positions after the move, during a separate open and close of the database.
        saveItemOrder();
    }

    /**
     * itemId is an item_id, and adapterPosition is not read; removeAll passes
     * RecyclerView.NO_POSITION for it. An id that is not in the list, such as an item dismissed
     * from memory, deletes nothing.
     */
    public void removeItem(int itemId, int adapterPosition,String randomId,String itemName){
        try {
            database.open();
            if(listInfo.isShared_list()) {
                if (notifyShared) {
                    ServerCalls.sendTextItemAction(context,Action.REMOVED,listInfo,randomId,"",itemName,"","");
                }
            }
            if (findItemById(itemId) != null) {
                database.deleteItem(listInfo.getRand_name(), findItemById(itemId));
                // findItemIndex returns an int, so this calls the index-based remove. The index is
                // valid because findItemById has just found the same id.
                shoppingList.getItems().remove(findItemIndex(itemId));
            }
            notifyDataSetChanged();
            if(MyApplication.isInitialized()) {
                database.insertLog(new ActionLog(
                        listInfo.getRand_name(),
                        username,
                        itemName + " is removed ",
                        ListUtils.currentTimestamp()
                ));
            }
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Renumbers the remaining items so that their stored positions have no gap.
        saveItemOrder();
        ((MainActivity) context).markListsDeleted(randomId);
        // The context must implement ListActions. The warning button is then highlighted while
        // the list has item pairs.
        listActions = (ListActions) context;
        if(listActions != null){
            if(listActions.hasItemPairs(listInfo)){
                listActions.setWarningHighlighted(true);
            }else{
                listActions.setWarningHighlighted(false);
            }
        }
    }

    /**
     * Deletes by item_id only when the item is in this adapter's list and the database reports it
     * as part of the given listInfo; the server message uses this adapter's own listInfo. Unlike
     * removeItem, it writes no log and leaves the warning highlight to the caller, as
     * DuplicateWarningAdapter does.
     */
    public void deleteItem(AllList.ListInfo listInfo,int itemId,String randomId,String name){
        try {
            database.open();
            if (findItemById(itemId) != null) {
                if( database.containsItem(listInfo,findItemById(itemId))){
                    if (this.listInfo.isShared_list()) {
                        if (notifyShared) {
                            ServerCalls.sendTextItemAction(context, Action.REMOVED, this.listInfo, randomId, "", name, "","");
                        }
                    }
                    database.deleteItem(listInfo.getRand_name(), findItemById(itemId));
                    shoppingList.getItems().remove(findItemIndex(itemId));
                }
            }
            notifyDataSetChanged();
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        saveItemOrder();
    }

    /**
     * Reads the bought items in one database pass, then removes each one through removeItem. Each
     * item therefore gets its own server message, log entry, order save and warning check, so
     * three bought items mean three of each. If the read fails, boughtItems stays null and nothing
     * is removed.
     */
    public void removeAll(AllList.ListInfo listInfo){
        ArrayList<ShoppingList.Item> boughtItems = null;
        try {
            database.open();
            boughtItems = database.getBoughtItems(listInfo);
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(boughtItems!=null) {
            for (int i = 0; i < boughtItems.size(); i++) {
                removeItem(boughtItems.get(i).getItem_id(),RecyclerView.NO_POSITION,boughtItems.get(i).getItem_random_id(),boughtItems.get(i).getItem_name().toString());
            }
        }
    }

    /**
     * holder.getShoppingItemId() is the item_id set in bindItem. The marked background is set on the
     * holder directly as well as through the refresh.
     */
    public void markItem(int adapterPosition, ShoppingItemViewHolder holder,String randomId,String name){
        try {
            database.open();
            // The item is looked up by the holder's item_id; adapterPosition is not read.
            findItemById(holder.getShoppingItemId()).setItem_marked(1);
            findItemById(holder.getShoppingItemId()).setItem_modified(ListUtils.currentTimestamp());
            database.updateItem(listInfo.getRand_name(),findItemById(holder.getShoppingItemId()));
            if (listInfo.isShared_list()) {
                if (notifyShared) {
                    ServerCalls.sendTextItemAction(context, Action.MARKED, listInfo, randomId, "", name, "","");
                }
            }
            notifyDataSetChanged();
            if(MyApplication.isInitialized()) {
                database.insertLog(new ActionLog(
                        listInfo.getRand_name(),
                        username,
                        name +" is marked",
                        ListUtils.currentTimestamp()
                ));
            }
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.getNameText().setBackgroundDrawable(context.getApplicationContext().getResources().getDrawable(R.drawable.background_marked));
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.getNameText().setBackground(context.getApplicationContext().getResources().getDrawable(R.drawable.background_marked));
        }

    }
    /**
     * Mirrors markItem: sets item_marked to 0, sends UNMARKED, logs the action, and clears the
     * background on the holder directly.
     */
    public void unmarkItem(int adapterPosition, ShoppingItemViewHolder holder,String randomId, String name){
        try {
            database.open();
            findItemById(holder.getShoppingItemId()).setItem_marked(0);
            findItemById(holder.getShoppingItemId()).setItem_modified(ListUtils.currentTimestamp());
            database.updateItem(listInfo.getRand_name(),findItemById(holder.getShoppingItemId()));
            if (listInfo.isShared_list()) {
                if (notifyShared) {
                    ServerCalls.sendTextItemAction(context, Action.UNMARKED, listInfo, randomId, "", name, "","");
                }
            }
            notifyDataSetChanged();
            if(MyApplication.isInitialized()) {
                database.insertLog(new ActionLog(
                        listInfo.getRand_name(),
                        username,
                        name +" is unmarked",
                        ListUtils.currentTimestamp()
                ));
            }
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.getNameText().setBackgroundDrawable(null);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            holder.getNameText().setBackground(null);
        }
    }
    /**
     * itemId is an item_id. Afterwards duplicates for this item are refreshed and the warning is
     * recomputed, as in removeItem.
     */
    public void renameItem(int itemId, String newName, int adapterPosition,String randomId, String oldName){
        try {
            database.open();
            findItemById(itemId).setItem_name(newName);
            findItemById(itemId).setItem_modified(ListUtils.currentTimestamp());

            database.updateItem(listInfo.getRand_name(),findItemById(itemId));
            if (listInfo.isShared_list()) {
                if (notifyShared) {
                    // The RENAMED message carries the new name, then the old name, then the new
                    // name again.
                    ServerCalls.sendTextItemAction(context, Action.RENAMED, listInfo, randomId, newName, oldName, newName,"");
                }
            }
            notifyDataSetChanged();
            if(MyApplication.isInitialized()) {
                database.insertLog(new ActionLog(
                        listInfo.getRand_name(),
                        username,
                        oldName +" is renamed as "+newName,
                        ListUtils.currentTimestamp()
                ));
            }
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ((MainActivity) context).markListsDeleted(randomId);
        listActions = (ListActions) context;
        if(listActions != null){
            if(listActions.hasItemPairs(listInfo)){
                listActions.setWarningHighlighted(true);
            }else{
                listActions.setWarningHighlighted(false);
            }
        }
    }

    /**
     * itemId holds the item_id and randomId the item's random id. Both are set again on every
     * bind.
     */
    public class ShoppingItemViewHolder extends RecyclerView.ViewHolder implements SyncListener {
        private final TextView nameText;
        private final TextView categoryText;
        private final ViewGroup options;
        private final ViewGroup container;
        private final RelativeLayout completeLayout;
        private final ImageView imageView;
        private final ImageView replaceImage;

        public ImageView getReplaceImage() {
            return replaceImage;
        }

        private int itemId;
        private String randomId;

        public TextView getCategoryText() {
            return categoryText;
        }

        public ShoppingItemViewHolder(View itemView) {
            super(itemView);

            this.container = (ViewGroup) itemView;
            this.options = (LinearLayout) itemView.findViewById(R.id.linearLay_options);
            this.nameText = (TextView) itemView.findViewById(R.id.textView_item_name);
            this.imageView = (ImageView) itemView.findViewById(R.id.imageView_item_image);
            this.replaceImage = (ImageView) itemView.findViewById(R.id.imageView_replace_item);
            this.categoryText = (TextView) itemView.findViewById(R.id.textView_category);
            this.completeLayout = (RelativeLayout) itemView.findViewById(R.id.relative_lay_complete_item);

            // A tap toggles the bought state when the strikethrough setting is off, and a long
            // press does so when it is on. The listener is attached once, when the holder is
            // created.
            if(!strikethrough){
                completeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition is read at click time, so the listener follows the
                        // item through moves. Status init means the item is not yet bought.
                        if(shoppingList.getItems().get(getAdapterPosition()).getItem_status().equals("init")) {
                            buyItem(getNameText(),getAdapterPosition(),randomId);
                        }else{
                            returnItem(getNameText(),getAdapterPosition(),randomId);
                        }
                    }
                });

            }else{
                completeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if(shoppingList.getItems().get(getAdapterPosition()).getItem_status().equals("init")) {
                            buyItem(getNameText(),getAdapterPosition(),randomId);
                        }else{
                            returnItem(getNameText(),getAdapterPosition(),randomId);
                        }
                        // Returning true consumes the long press.
                        return  true;
                    }
                });
            }

            getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the options dialog for the item with this holder's current item_id.
                    // The reason string the dialog returns picks the action, and an unknown reason
                    // does nothing.
                    new ItemOptionsDialog(context,
                            findItemById(getShoppingItemId()),new CategoryChangeListener() {
                        @Override
                        public void onChange(String reason, String comment) {
                            if(reason.equals("bought")){
                                buyItem(getNameText(),getAdapterPosition(),getRandomId());
                            }else if(reason.equals("init")){
                                returnItem(getNameText(),getAdapterPosition(),getRandomId());
                            }else if(reason.equals("rename")){
                                // For rename and change_category, comment carries the new name or
                                // the new category text.
                                renameItem(getShoppingItemId(),comment,getAdapterPosition(),getRandomId(),getNameText().getText().toString());
                            }else if(reason.equals("delete")){
                                removeItem(getShoppingItemId(),getAdapterPosition(),getRandomId(),getNameText().getText().toString());
                            }else if(reason.equals("mark")){
                                markItem(getAdapterPosition(), ShoppingItemViewHolder.this,getRandomId(),getNameText().getText().toString());
                            }else if(reason.equals("unmark")){
                                unmarkItem(getAdapterPosition(), ShoppingItemViewHolder.this,getRandomId(),getNameText().getText().toString());
                            }else if(reason.equals("delete_bought")){
                                // Removes every bought item of the list, not only this row.
                                removeAll(listInfo);
                            }else if(reason.equals("change_category")){
                                updateComment(getShoppingItemId(), getRandomId(),comment);
                            }
                        }
                    }).show(((AppCompatActivity) context).getSupportFragmentManager(), "tag_dialog_fragment_new_item");
                }
            });
        }

        public int getShoppingItemId() {
            return itemId;
        }

        @Override
        public void onItemSelected() {
        }
        @Override
        public void onItemClear() {
            // Stores the item order once the drag has ended.
            saveItemOrder();
        }

        public String getRandomId() {
            return randomId;
        }

        public TextView getNameText() {
            return nameText;
        }
        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public void setRandomId(String randomId) {
            this.randomId = randomId;
        }
        public ImageView getImageView() {
            return imageView;
        }

    }

    /**
     * This matches item_id. It returns the first match, or null when
     * no item has that id.
     */
    public ShoppingList.Item findItemById(int itemId){
        ShoppingList.Item foundItem = null;
        for (int i = 0; i < shoppingList.getItems().size() ; i++) {
            if(shoppingList.getItems().get(i).getItem_id() == itemId){
                foundItem = shoppingList.getItems().get(i);
                break;
            }
        }
        return foundItem;
    }
    /**
     * Returns the index of the first item with that item_id, or -1 when none matches. Callers here
     * use it only after findItemById has found the id.
     */
    public int findItemIndex(int itemId){
        int foundIndex = -1;
        for (int i = 0; i < shoppingList.getItems().size() ; i++) {
            if(shoppingList.getItems().get(i).getItem_id() == itemId){
                foundIndex = i;
                break;
            }
        }
        return foundIndex;
    }
}
