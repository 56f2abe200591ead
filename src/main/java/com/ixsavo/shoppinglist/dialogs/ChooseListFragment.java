package com.ixsavo.shoppinglist.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.adapter.ChooseListAdapter;
import com.ixsavo.shoppinglist.tutorial.TutorialPagerAdapter;

/**
 * The list overview: every stored list in a grid through ChooseListAdapter. When the settings'
 * tutorial entry has set MainActivity.showTutorial, the tutorial pages show over it once.
 */
public class ChooseListFragment extends Fragment {

    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_list, container, false);
        gridView = (GridView) view.findViewById(R.id.grid_view_lists);
        refreshLists();
        if (MainActivity.showTutorial) {
            MainActivity.showTutorial = false;
            ViewPager pager = (ViewPager) view.findViewById(R.id.tutorial_view_pager);
            pager.setAdapter(new TutorialPagerAdapter(getChildFragmentManager(), getActivity()));
            pager.setVisibility(View.VISIBLE);
        }
        return view;
    }

    // Reloads every list from the database into the grid
    public void refreshLists() {
        gridView.setAdapter(new ChooseListAdapter(getActivity(), new CategoryChangeListener() {
            @Override
            public void onChange(String reason, String value) {
                refreshLists();
            }
        }));
    }
}
