/*
 * Supplies the five pages of a swipeable tutorial, each a fragment showing one text and one image.
 * getItem creates a new TutorialItemFragment and puts the page index into its arguments, which
 * onCreateView reads back to choose the content.
 */
package com.ixsavo.shoppinglist.tutorial;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsavo.shoppinglist.R;

public class TutorialPagerAdapter extends FragmentPagerAdapter {
	private Context context;

	public TutorialPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = new TutorialItemFragment();
		Bundle args = new Bundle();
		args.putInt(TutorialItemFragment.ARG_OBJECT, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		// Page indices therefore run from 0 to 4.
		return 5;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are one-based, so position 0 gives "OBJECT 1".
		return "OBJECT " + (position + 1);
	}

	/**
	 * Fragment for a single tutorial page; its content depends only on the index stored under
	 * ARG_OBJECT.
	 */
	public static class TutorialItemFragment extends Fragment {
		public static final String ARG_OBJECT = "object";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			View rootView = inflater.inflate(R.layout.tutorial_item, container, false);
			Bundle args = getArguments();
			// The index set by getItem picks the text and image below.
			int position = args.getInt(ARG_OBJECT);

			TextView text = (TextView) rootView.findViewById(R.id.textView_tutorial);
			ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView_tutorial);

			// The font is loaded from the app assets each time a page view is created.
			Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ShortStack-Regular.otf");

			text.setTypeface(type);

			if(position == 0){				
				text.setText(getActivity().getString(R.string.tutorial_01));
				imageView.setImageResource(R.drawable.tutorial_arrow_01_new);
			}
			else if(position == 1){
				text.setText(getActivity().getString(R.string.tutorial_02));
				imageView.setImageResource(R.drawable.tutorial_arrow_02);
			}
			else if(position == 2){
				text.setText(getActivity().getString(R.string.tutorial_03));
				imageView.setImageResource(R.drawable.tutorial_arrow_03);
			}
			else if(position == 3){
				text.setText(getActivity().getString(R.string.tutorial_04));
				imageView.setImageResource(R.drawable.tutorial_arrow_04);
			}
			else{
				text.setText(getActivity().getString(R.string.tutorial_05));
				imageView.setImageResource(R.drawable.tutorial_05);
			}

			return rootView;
		}
	}
}
