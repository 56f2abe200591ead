/*
 * Builds the categories screen. It inflates the layout and fills its vertical RecyclerView from
 * CategoriesAdapter. It then attaches an ItemTouchHelper driven by SwipeTouchCallback on that
 * adapter. The adapter gets this fragment as its ViewHolderListener, so a drag request for a row
 * comes back through onStartDrag. onStartDrag hands the row to the helper built in onCreateView.
 */
package com.ixsavo.shoppinglist.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.adapter.CategoriesAdapter;
import com.ixsavo.shoppinglist.callbacks.ListActions;
import com.ixsavo.shoppinglist.listeners.SwipeTouchCallback;
import com.ixsavo.shoppinglist.listeners.ViewHolderListener;

/**
 * The categories screen: the stored categories through CategoriesAdapter, each dragged to a new
 * place by its handle.
 */
public class CategoriesFragment extends Fragment implements ViewHolderListener {

    /**
     * Set in onCreateView and used by onStartDrag, so a drag can only start once the view has been
     * created.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * The framework uses the no-argument constructor when it re-creates the fragment, for example
     * after a rotation.
     */
    public CategoriesFragment() {
        super();
    }

    /**
     * The ValidFragment lint check flags constructors with arguments. The callback is not kept, so
     * a fragment re-created through the empty constructor lacks nothing this one has.
     */
    @SuppressLint("ValidFragment")
    public CategoriesFragment(ListActions callback) {
        // MainActivity hands itself in; this screen needs nothing from it.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_categories);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        CategoriesAdapter adapter = new CategoriesAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // The helper gets the same adapter the list shows. It must be attached to this
        // RecyclerView to receive its touch events.
        itemTouchHelper = new ItemTouchHelper(new SwipeTouchCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        return view;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // startDrag begins moving the given row at once, without waiting for a long press. That is
        // what lets a touch on the handle alone start the drag.
        itemTouchHelper.startDrag(viewHolder);
    }
}
