/*
 * Shows the item pairs that MainActivity reports for one list and lets the user settle each pair
 * with three buttons: keep the left item, keep the right item, or keep both. The pairs are taken
 * from MainActivity's getItemPairs by matching the list's rand_name, once when the adapter is
 * built and again after each deletion. A deletion goes through the ShoppingListAdapter passed as
 * callback. The pair is then dropped from MainActivity and from the local list, and the warning
 * highlight is recomputed from MainActivity's hasItemPairs. The context must be a MainActivity,
 * because each of these calls casts it.
 */
package com.ixsavo.shoppinglist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.ItemPair;

import java.util.ArrayList;

public class DuplicateWarningAdapter extends RecyclerView.Adapter {

    /**
     * Pairs that belong to listInfo, or null when none matched, which getItemCount treats as
     * empty.
     */
    private ArrayList<ItemPair> duplicates;
    /**
     * Adapter of the open list, used only to delete the item the user discards.
     */
    private ShoppingListAdapter callback;
    private AllList.ListInfo listInfo;
    private Context context;

    public DuplicateWarningAdapter(Context context, AllList.ListInfo listInfo,ShoppingListAdapter callback){
        this.context = context;
        this.listInfo = listInfo;
        this.callback = callback;
        this.duplicates = findDuplicates(this.context,this.listInfo);
    }

    /**
     * Keeps the pairs whose ListInfo rand_name equals that of listInfo, each rebuilt as a new
     * ItemPair from its list info, index, item and other item. The context argument is not read;
     * the field is cast instead. With three reported pairs, one of them for this list, the result
     * has one entry; with no match it is null rather than empty.
     */
    private ArrayList<ItemPair> findDuplicates(Context context, AllList.ListInfo listInfo){
        ArrayList<ItemPair> duplicates = ((MainActivity) this.context).getItemPairs();
        ArrayList<ItemPair> pairs = new ArrayList<>();
        for (int i = 0; i < duplicates.size() ; i++) {
            if(duplicates.get(i).getListInfo().getRand_name().equals(listInfo.getRand_name())){
                pairs.add(new ItemPair(duplicates.get(i).getListInfo(),duplicates.get(i).getIndex(),duplicates.get(i).getItem(),duplicates.get(i).getOtherItem()));
            }
        }

        if(pairs.size() == 0){
            pairs = null;
        }

        return  pairs;
    }


    /**
     * Runs after the settled pair has already been removed, so it only handles the remaining pairs
     * that also contain the deleted item, whose random id is randomId.
     */
    private void removeDuplicate(AllList.ListInfo listInfo, String randomId){
        // Pairs containing the removed item no longer match the list
        for (int i = 0; i <duplicates.size() ; i++) {
            if( (duplicates.get(i).getItem().getItem_random_id().equals(randomId)) || (duplicates.get(i).getOtherItem().getItem_random_id().equals(randomId)) ){
                // Giving these pairs a different rand_name makes the findDuplicates call below
                // skip them.
                duplicates.get(i).getListInfo().setRand_name("obrisan");
            }
        }
        // Rebuilds the list from MainActivity, so it becomes null when no pairs are left.
        duplicates = findDuplicates(this.context, listInfo);
        ((MainActivity) context).markListsDeleted(randomId);

        // The warning is highlighted while the list still has item pairs. The same check runs after each
        // kind of resolution.
        if(((MainActivity) context).hasItemPairs(listInfo)){
            ((MainActivity) context).setWarningHighlighted(true);
        }else{
            ((MainActivity) context).setWarningHighlighted(false);
        }
    }

    @Override
    public int getItemCount() {
        // findDuplicates returns null for a list without pairs, so null counts as zero rows.
        if(duplicates == null || duplicates.size() == 0){
            return 0;
        }else{
            return duplicates.size();
        }
    }

    public DuplicateViewHolder createHolder(ViewGroup parent, int viewType){
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.warning_item,parent,false);

        return new DuplicateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDuplicateHolder((DuplicateViewHolder) holder, position);
    }

    /**
     * position is captured when the row is bound. The notifyDataSetChanged in each handler rebinds
     * the rows, so later clicks use the new positions. The left text shows the pair's item and the
     * right text its other item.
     */
    public void bindDuplicateHolder(DuplicateViewHolder holder, final int position){
        holder.getFirstText().setText(duplicates.get(position).getItem().getItem_name());
        holder.getSecondText().setText(duplicates.get(position).getOtherItem().getItem_name());


        holder.getOnlyLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeping the left item means deleting the pair's other item through the callback.
                callback.deleteItem(listInfo,
                        duplicates.get(position).getOtherItem().getItem_id(),
                        duplicates.get(position).getOtherItem().getItem_random_id(),
                        duplicates.get(position).getOtherItem().getItem_name().toString());

                // Read before the pair is removed, because afterwards duplicates.get(position)
                // refers to a different pair or fails.
                String randomId = duplicates.get(position).getOtherItem().getItem_random_id();
                ((MainActivity) context).removeItemPair(duplicates.get(position));
                duplicates.remove(position);
                removeDuplicate(listInfo, randomId);
                notifyDataSetChanged();
            }
        });

        // Keeping both deletes nothing, so only the pair is dropped and the highlight recomputed;
        // removeDuplicate is not needed.
        holder.getStoreBothButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).removeItemPair(duplicates.get(position));
                duplicates.remove(position);
                notifyDataSetChanged();

                if(((MainActivity) context).hasItemPairs(listInfo)){
                    ((MainActivity) context).setWarningHighlighted(true);
                }else{
                    ((MainActivity) context).setWarningHighlighted(false);
                }
            }
        });
        holder.getOnlyRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeping the right item means deleting the pair's item, mirroring the left
                // button.
                callback.deleteItem(listInfo,
                        duplicates.get(position).getItem().getItem_id(),
                        duplicates.get(position).getItem().getItem_random_id(),
                        duplicates.get(position).getItem().getItem_name().toString());
                String randomId = duplicates.get(position).getItem().getItem_random_id();
                ((MainActivity) context).removeItemPair(duplicates.get(position));
                duplicates.remove(position);
                removeDuplicate(listInfo,randomId);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds the two name texts and the three resolution buttons of one warning_item row.
     */
    public class DuplicateViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView otherNameText;
        private final Button onlyLeftButton;
        private final Button onlyRightButton;
        private final  Button storeBothButton;

        public DuplicateViewHolder(View itemView) {
            super(itemView);

            this.nameText =(TextView) itemView.findViewById(R.id.text_duplikat_1);
            this.otherNameText = (TextView) itemView.findViewById(R.id.text_duplikat_2);
            this.onlyLeftButton = (Button) itemView.findViewById(R.id.button_only_left);
            this.onlyRightButton = (Button) itemView.findViewById(R.id.button_only_right);
            this.storeBothButton = (Button) itemView.findViewById(R.id.button_store_both);
        }

        public Button getOnlyLeftButton() {
            return onlyLeftButton;
        }

        public Button getOnlyRightButton() {
            return onlyRightButton;
        }

        public Button getStoreBothButton() {
            return storeBothButton;
        }

        public TextView getFirstText() {
            return nameText;
        }

        public TextView getSecondText() {
            return otherNameText;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }
}
