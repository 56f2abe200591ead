/*
 * Checks that a fresh MainActivity start shows the list overview, with its GridView of lists in
 * the view tree.
 */
package com.ixsavo.shoppinglist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheListOverview() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted main-thread work, such as the fragment transaction, before the visible tag
        // is read.
        ShadowLooper.idleMainLooper();
        assertEquals("tag_fragment_choose_list", activity.getVisibleFragmentTag());
        assertTrue(activity.findViewById(R.id.grid_view_lists) instanceof GridView);
    }
}
