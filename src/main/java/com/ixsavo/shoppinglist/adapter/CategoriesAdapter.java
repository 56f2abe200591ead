/*
 * RecyclerView adapter for categories. It loads them from ShoppingDatabase and keeps them sorted
 * by their stored position. Pressing the replace handle starts a drag through the listener. Each
 * move swaps items only in memory, and when the drag clears, saveOrder writes the new list indexes
 * back as positions. Tapping the image opens an options dialog that renames or deletes the
 * category, and both actions reload and re-sort the whole list. The context must be an
 * AppCompatActivity, because the dialog is shown through its fragment manager.
 */
package com.ixsavo.shoppinglist.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.Category;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.dialogs.CategoryChangeListener;
import com.ixsavo.shoppinglist.dialogs2.CategoriesOptionsDialog;
import com.ixsavo.shoppinglist.listeners.ItemListener;
import com.ixsavo.shoppinglist.listeners.SyncListener;
import com.ixsavo.shoppinglist.listeners.ViewHolderListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoriesAdapter extends RecyclerView.Adapter implements ItemListener {
    /**
     * Told on a touch-down on a row's replace button, so a drag starts only from that handle.
     */
    private final ViewHolderListener dragStartListener;
    private Context context;
    /**
     * Kept sorted by position. The index of each entry is what saveOrder stores as its new
     * position.
     */
    private ArrayList<Category> categories;
    /**
     * Replaced by a new instance on each rename or delete. saveOrder reopens whichever instance is
     * current.
     */
    private ShoppingDatabase database;

    public CategoriesAdapter(Context context, ViewHolderListener dragStartListener) {
        this.context = context;
        this.dragStartListener = dragStartListener;
        // If loading fails, the list falls back to empty so the sort below and getItemCount still
        // work.
        try {
            database = new ShoppingDatabase(context);
            database.open();
            categories = database.getCategories();
            database.close();

        } catch (SQLException e) {
            e.printStackTrace();
            categories = new ArrayList<>();
        }
        // Sorts ascending by stored position. For example, categories stored with positions 2, 0
        // and 1 show in the order 0, 1, 2.
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category lhs, Category rhs) {
                return Integer.compare(lhs.getPosition(), rhs.getPosition());
            }
        });
    }


    private void deleteCategory(Category category) {
        try {
            // After the delete, the list is reloaded and re-sorted so that row indexes match the
            // database again.
            database = new ShoppingDatabase(context);
            database.open();
            database.deleteCategory(category);
            categories = database.getCategories();
            Collections.sort(categories, new Comparator<Category>() {
                @Override
                public int compare(Category lhs, Category rhs) {
                    return Integer.compare(lhs.getPosition(), rhs.getPosition());
                }
            });
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // This runs even when the database call threw, in which case the list as it was before is
        // redrawn.
        notifyDataSetChanged();

    }

    private void renameCategory(Category category, String newName) {
        try {
            // Works like deleteCategory: rename, then reload and re-sort so that rows show the
            // stored names.
            database = new ShoppingDatabase(context);
            database.open();
            database.renameCategory(category, newName);
            categories = database.getCategories();
            Collections.sort(categories, new Comparator<Category>() {
                @Override
                public int compare(Category lhs, Category rhs) {
                    return Integer.compare(lhs.getPosition(), rhs.getPosition());
                }
            });
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();

    }

/**
 * Not static, so onItemClear can call saveOrder on the enclosing adapter.
 */
public class CategoryViewHolder extends RecyclerView.ViewHolder implements SyncListener {
    private final TextView nameView;
    private final RelativeLayout itemLayout;
    private final ImageView replaceButton;
    private final ImageView imageView;
    private Category category;

    public CategoryViewHolder(View v) {
        super(v);
        nameView = (TextView) v.findViewById(R.id.textView_item_name);
        itemLayout = (RelativeLayout) v.findViewById(R.id.category_item_relative);
        replaceButton = (ImageView) v.findViewById(R.id.imageView_replace_item);
        imageView = (ImageView) v.findViewById(R.id.imageView_item_image);
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public void onItemSelected(){

    }

    @Override
    public void onItemClear(){
        // Fires when the user lets go of a dragged row, so the order built by the onItemMove swaps
        // is saved once at that point rather than on every move.
        saveOrder();
    }

    public Category getCategory() {
        return category;
    }

    public TextView getNameView() {
        return nameView;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public ImageView getReplaceButton() {
        return replaceButton;
    }
}

    /**
     * Writes each category's list index as its position, keyed by name. For example, dragging C
     * above A and B gives the list [C, A, B] and stores C=0, A=1, B=2. It reuses the database set
     * by the constructor or by the last rename or delete.
     */
    public void saveOrder() {
        try {
            database.open();
            for (int i = 0; i < categories.size(); i++) {
                database.setCategoryPosition(categories.get(i).getName(), i);
            }
            database.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A failed load leaves an empty list, which shows as empty.
        return (categories!=null)? categories.size() : 0;
    }


    /**
     * The view is inflated with attachToRoot false, because RecyclerView attaches row views
     * itself.
     */
    public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    public void bindCategory(final CategoryViewHolder holder, final int position) {
        // The holder keeps its bound category, and the dialog callbacks read it at tap time, so
        // they act on whatever this row shows now.
        holder.setCategory(categories.get(position));
        holder.getNameView().setText(categories.get(position).getName());

        // Returning false leaves the touch unconsumed. Only ACTION_DOWN hands the holder to the
        // drag listener.
        holder.getReplaceButton().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("CategoriesAdapter", "onTouch()");
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });

        holder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The category is read from the holder both when the dialog opens and again when
                // it reports back.
                CategoriesOptionsDialog dialog = new CategoriesOptionsDialog(context, holder.getCategory(), new CategoryChangeListener() {
                    @Override
                    public void onChange(String reason, String newName) {
                        // The dialog reports its action as "rename" or "delete"; any other value
                        // does nothing. reason must not be null.
                        if (reason.equals("rename")) {
                            renameCategory(holder.getCategory(), newName);
                        } else  if (reason.equals("delete")) {
                            deleteCategory(holder.getCategory());
                        }
                    }
                });
                dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "tag_dialog_fragment_new_item");
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Each step swaps neighbouring items in memory only. The database is not written until
        // saveOrder runs when the drag clears.
        Collections.swap(categories, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }
}
