package com.ixsavo.shoppinglist.dialogs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixsavo.shoppinglist.AppConstants;
import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.MyApplication;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.adapter.DuplicateWarningAdapter;
import com.ixsavo.shoppinglist.adapter.ShoppingListAdapter;
import com.ixsavo.shoppinglist.callbacks.ListActions;
import com.ixsavo.shoppinglist.data.AllList;
import com.ixsavo.shoppinglist.data.GcmListItem;
import com.ixsavo.shoppinglist.data.ItemPair;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingList;
import com.ixsavo.shoppinglist.enums.Action;
import com.ixsavo.shoppinglist.listeners.ListDiff;
import com.ixsavo.shoppinglist.listeners.ServerCalls;
import com.ixsavo.shoppinglist.listeners.SwipeTouchCallback;
import com.ixsavo.shoppinglist.listeners.ViewHolderListener;
import com.ixsavo.shoppinglist.utils.AndroidUtils;
import com.ixsavo.shoppinglist.utils.ListUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.sql.SQLException;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * A Fragment containing shopping list.
 */
public class ShopListFragment extends Fragment implements ViewHolderListener {
	
	protected RecyclerView.LayoutManager layoutManager;
    protected ShoppingListAdapter adapter;
    protected LayoutManagerType layoutManagerType;
    protected RecyclerView recyclerView;
    private View rootView;
    private ItemTouchHelper itemTouchHelper;
    
    private ImageButton micButton;
    private ImageButton warningButton;
    private ImageButton sortButton;
    
    private ListActions callbacks;
    private String TAG = "ShopListFragment";
    
    private boolean syncEnabled = true;

    private AllList.ListInfo listInfo;
    
    private enum LayoutManagerType {
        LINEAR_LAYOUT_MANAGER,
    }
    
    public ShopListFragment() {
    	
    }
    
    /**
     * Arguments given here are not kept when the system re-creates the fragment. The re-created
     * instance goes through the no-argument path, with listInfo null.
     */
    @SuppressLint("ValidFragment")
	public ShopListFragment(AllList.ListInfo listInfo, boolean syncEnabled) {
    	this.listInfo = listInfo;
    	this.syncEnabled = syncEnabled;
    }
    
    /*end of constructors*/
    
    /**
     * Finds out what string is used to separate few items.
     * 
     * @param spokenText
     * 		spoken text where different items can be in one message
     * 		separated by {@link AppConstants#CONJUNCTIONS}
     * @return
     * 		An item that separates one item name from another in {@link AppConstants#CONJUNCTIONS}
     */
	private String findSeparator(String spokenText) {
		// Conjunctions are tried in array order and the first one passing the check wins. The
		// spaces around each word make it match only as a whole word.
		for (int i = 0; i < AppConstants.CONJUNCTIONS.length; i++) {
			if (StringUtils.countMatches(spokenText.toLowerCase(), " " + AppConstants.CONJUNCTIONS[i] + " ") > 1) {
				return " " + AppConstants.CONJUNCTIONS[i] + " ";
			}
		}
		// An empty string means no separator was found; handleSpokenText relies on this to fall
		// back.
		return "";
	}

	/**
	 * Checks current available permissions and asks to
	 * allow to record audio if needed
	 */
	private void requestAudioPermission() {
		// The rationale is shown only when the user has declined before. Cancel dismisses it
		// without asking for the permission.
		if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
				Manifest.permission.RECORD_AUDIO)) {

			// Provide an additional rationale to the user if the permission was not granted
			// and the user would benefit from additional context for the use of the permission.
			// For example if the user has previously denied the permission.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getActivity().getApplicationContext().getString(
					R.string.permission_explanation_title));
			builder.setMessage(
					getActivity().getApplicationContext().getString(R.string.permission_explanation_record_sound));
			builder.setNegativeButton(getActivity().getApplicationContext().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(getActivity().getApplicationContext().getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Request code 345 must match the one checked where the permission
							// result is handled. Requests go through the activity, so the result
							// arrives there.
							ActivityCompat.requestPermissions(getActivity(),
									new String[]{Manifest.permission.RECORD_AUDIO},
									345);
						}
					});
			builder.show();

		} else {
			// permission has not been granted yet. Request it directly.
			ActivityCompat.requestPermissions(getActivity(),
					new String[]{Manifest.permission.RECORD_AUDIO},
					345);
		}
	}
	
	/**
	 * If new item is added that duplicates on other item the change will be
	 * recorded for future warning.
	 * 
	 * @param listInfo
	 * 		list information
	 * @param item
	 * 		item that was added
	 * @param existingItem
	 * 		item that duplicates the other one
	 */
	private void recordItemChange(AllList.ListInfo listInfo, ShoppingList.Item item, ShoppingList.Item existingItem) {
    	if (getActivity() != null) {
    		((MainActivity) getActivity()).getItemPairs()
					.add(new ItemPair(new AllList.ListInfo(listInfo.getId(), listInfo.getName(),
							listInfo.getRand_name(), listInfo.getServer_random(), listInfo.getServer_id(),
							listInfo.isShared_list(), listInfo.getModified(), listInfo.getParticipants()),
							new Random().nextInt(99999), item, existingItem));
    	}
    	// The warning highlight is recomputed after every recorded duplicate, with the same rule used in
    	// onCreateView.
    	if (callbacks.hasItemPairs(listInfo)) {
			callbacks.setWarningHighlighted(true);
		} else {
			callbacks.setWarningHighlighted(false);
		}
	}
	
	/**
	 * Separates few strings with items and adds them all one by one 
	 * to the list
	 * @param itemNames
	 * 		separated item names
	 */
	private void addItems(ArrayList<String> itemNames) {
		String itemName = "";

		ShoppingDatabase db = new ShoppingDatabase(getActivity());
		try {
			db.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The limit is checked once per batch, before any insert, so one spoken batch can take the
		// list past 120 items. A failed open is only printed, and the count still runs on this
		// database object.
		if (db.countItems(listInfo.getRand_name()) > 120) {
			Toast.makeText(getActivity(), getActivity().getApplicationContext().getString(
					R.string.max_list_items_number_reached), Toast.LENGTH_LONG).show();
			db.close();
		} else {

			ArrayList<GcmListItem> items = new ArrayList<>();
			for (int i = 0; i < itemNames.size(); i++) {
				// Names longer than MAX_NAME_LENGTH are cut to that length, both locally and in
				// what is sent to the server.
				if (itemNames.get(i).length() > AppConstants.MAX_NAME_LENGTH) {
					itemName = itemNames.get(i).substring(0, AppConstants.MAX_NAME_LENGTH);
				} else {
					itemName = itemNames.get(i);
				}

				// add item name to the list
				ShoppingList.Item item = new ShoppingList.Item();
				item.setItem_name(itemName);
				String itemRandom = AndroidUtils.generateRandomId();
				item.setItem_random_id(itemRandom);
				item.setItem_modified(ListUtils.currentTimestamp());
				item.setItem_id((int) db.insertItem(item, listInfo.getRand_name()));

				if (ListUtils.findMatchingItem(getActivity(), item, listInfo) != null) {
					// new item added that has a similar one in the list - show warning icon
					recordItemChange(listInfo, item, ListUtils.findMatchingItem(getActivity(),
							item, listInfo));
				}
				// Collects the random id and name of each inserted item so the whole batch goes to
				// the server in one ADDED_MULTIPLE call.
				items.add(new GcmListItem(itemRandom, itemName));
			}

			db.close();
			callbacks.reloadShopList(true, syncEnabled);

			if (listInfo.isShared_list() && syncEnabled) {
				// Any failure while serialising or sending is swallowed; the items already
				// inserted locally stay.
				try {
					// tell server about changes in the list
					String json = new Gson().toJson(items);
					ServerCalls.sendTextItemAction(getActivity(), Action.ADDED_MULTIPLE, listInfo, "", json, "",
							"", getActivity().getResources().getString(R.string.category_general));
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Tells if audio permission was granted.
	 * @param context
	 * 		current activity context
	 * @return
	 * 		true if audio permission was granted.
	 */
	private boolean hasAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
	
	/**
	 * Finds out if string to be used as separation is language-specific
	 * @param spokenText
	 * 		spoken text to be fitered out
	 * @return
	 * 		language-specific string to be used in separation text (or empty)
	 */
	private String findConjunction(String spokenText) {
		// Uses a lower threshold than findSeparator, so one occurrence of " and " or " und " is
		// enough to split.
		if (StringUtils.countMatches(spokenText.toLowerCase(), " and ") > 0) {
			return " and ";
		} else if (StringUtils.countMatches(spokenText.toLowerCase(), " und ") > 0) {
			return " und ";
		}
		return "";
	}
	
	/**
	 * Starts microphone to record voice
	 */
	private void startSpeechRecognition() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // A language tag such as "en-US"; before API 21 the locale's "en_US" form.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? Locale.getDefault().toLanguageTag() : Locale.getDefault().toString());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10);

        try {
        	// Started from the activity, so the result with request code 100 arrives in the
        	// activity's onActivityResult, not this fragment's. Up to 10 alternatives are
        	// requested so the user can pick one.
        	getActivity().startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity().getApplicationContext(),
            		getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Analyzes text that was spoken
	 * 
	 * @param spokenText
	 * 		text that was spoken
	 * @param category
	 * 		category of the item that is to be added
	 */
	private void handleSpokenText(String spokenText, String category) {

		// Tries the general conjunctions first, then the language-specific ones, and only then
		// adds the text as one item. The category is used only in the single-item case; batches
		// are sent with the general category.
		String separator;
		separator = findSeparator(spokenText);
		if (!separator.equals("") && separator.length() > 0) {
			addItems(splitByDelimiter(spokenText, separator));
		} else {
			separator = findConjunction(spokenText);
			if (!separator.equals("") && separator.length() > 0) {
				addItems(splitByDelimiter(spokenText, separator));
			} else {
				addSingleItem(spokenText, category);
			}
		}
	}
	
	/**
	 * Shows alert dialog with the list of all found warnings
	 */
	private void showWarnings() {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View alertLayout = inflater.inflate(R.layout.alert_dialog_warning, null);

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setView(alertLayout);
		alert.show();

		RecyclerView recyclerView = (RecyclerView) alertLayout
				.findViewById(R.id.warningsList);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		
		// The duplicate adapter receives the list adapter so it can act on the items shown in this
		// list.
		final DuplicateWarningAdapter mAdapter = new DuplicateWarningAdapter(getActivity(), listInfo, adapter);
		recyclerView.setAdapter(mAdapter);
	}

	/**
	 * Adds only one item to the list
	 * @param spokenText
	 * 		item name to be added
	 * @param category
	 * 		category of the item that is to be added 
	 */
	private void addSingleItem(String spokenText, String category) {
		String itemName = "";
		if (spokenText.length() > AppConstants.MAX_NAME_LENGTH) {
			itemName = spokenText.substring(0, AppConstants.MAX_NAME_LENGTH);
		} else {
			itemName = spokenText;
		}

		ShoppingDatabase db = new ShoppingDatabase(getActivity());
		try {
			db.open();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (db.countItems(listInfo.getRand_name()) > 120) {
			Toast.makeText(getActivity(), getActivity().getApplicationContext().getString(
					R.string.max_list_items_number_reached), Toast.LENGTH_LONG).show();
			db.close();
		} else {

			// add item name to the list
			ShoppingList.Item item = new ShoppingList.Item();
			item.setItem_name(itemName);
			String itemRandom = AndroidUtils.generateRandomId();
			item.setItem_random_id(itemRandom);
			item.setItem_modified(ListUtils.currentTimestamp());
			item.setItem_id((int) db.insertItem(item, listInfo.getRand_name()));

			// Items are reported to the server only for shared lists with sync enabled. For a
			// local-only list the item is stored locally and nothing is sent.
			if (listInfo.isShared_list()) {
				// tell server about changes in the list
				if (syncEnabled) {
					ServerCalls.sendTextItemAction(getActivity(), Action.ADDED, listInfo, itemRandom, itemName,
							"", "", category);
				}
			}

			if (ListUtils.findMatchingItem(getActivity(), item, listInfo) != null) {
				// new item added that has a similar one in the list - show warning icon
				recordItemChange(listInfo, item, ListUtils.findMatchingItem(getActivity(),
						item, listInfo));
			}
			
			db.close();
			callbacks.reloadShopList(true, syncEnabled);
		}
	}
	
	/**
	 * Shows a menu with sorting options
	 */
	private void showSortMenu() {
		PopupMenu popup = new PopupMenu(getActivity(), sortButton);
		popup.getMenuInflater().inflate(R.menu.sort_menu, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem item) {
				SharedPreferences sharedApp = PreferenceManager.getDefaultSharedPreferences(
						getActivity().getApplicationContext());
				switch (item.getItemId()) {
					case R.id.sort_alphabet:
						// The choice is committed synchronously before the reload, so the last
						// sorting type persists even if the app stops right after.
						sharedApp.edit().putString("shared_pref_last_sorting_type", AppConstants.SORT_ALPHABETICALLY).commit();
						reloadList(false, syncEnabled, AppConstants.SORT_ALPHABETICALLY);
						return true;
					case R.id.sort_category:
						sharedApp.edit().putString("shared_pref_last_sorting_type", AppConstants.SORT_BY_CATEGORIES).commit();
						reloadList(false, syncEnabled, AppConstants.SORT_BY_CATEGORIES);
						return true;
					case R.id.sort_custom:
						sharedApp.edit().putString("shared_pref_last_sorting_type", AppConstants.SORT_CUSTOM).commit();
						reloadList(false, syncEnabled, AppConstants.SORT_CUSTOM);
						return true;
				}
				return false;
			}
		});
		popup.show();
	}
	
	/**
	 * Method that splits {@link String} by some delimiter.
	 * 
	 * @param text
	 * 			 string of symbols that has to be split by some delimiter.
	 * @param delimiter
	 * 			 a list of characters that should separate {@code text}
	 * @return
	 * 		 new list where each element is separated by delimiter.
	 */
	public ArrayList<String> splitByDelimiter(String text, String delimiter) {
		// Splits on every occurrence of the delimiter, keeping the text between them. For "milk
		// and eggs and bread" with " and " the result is [milk, eggs, bread]. An empty text gives
		// an empty list, and a trailing delimiter adds no empty element: "milk and " gives [milk].
		int textIndex = 0;
		int delimiterLength = delimiter.length();

		ArrayList<String> elements = new ArrayList<String>();
		// The search starts at index 1, so a delimiter at the very start of the text is not
		// treated as a split point.
		int index = text.indexOf(delimiter, 1);
		while (index != -1 && textIndex < (text.length() - 1)) {
			String each = text.substring(textIndex, index);
			elements.add(each);
			textIndex = index + delimiterLength;
			index = text.indexOf(delimiter, textIndex + 1);
		}
		// The part after the last delimiter is added only if some text remains after it.
		if (index == -1 && textIndex < (text.length())) {
			elements.add(text.substring(textIndex, text.length()));
		}

		return elements;
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		itemTouchHelper.startDrag(viewHolder);
	}
	
	/**
	 * Reloads list items
	 * @param scrollToEnd
	 * 		true if need to scroll all the way down after updating the list
	 */
	public void reloadList(Boolean scrollToEnd, boolean syncEnabled, String sortingType) {
		// The sync flag given here stays in effect for later item additions.
		this.syncEnabled = syncEnabled;
		// Each reload creates a new adapter and a new touch helper, and detaches the old helper,
		// so drag and swipe always act on the current adapter.
		adapter = new ShoppingListAdapter(getActivity(), listInfo, this, syncEnabled, sortingType);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        SwipeTouchCallback callback =
                new SwipeTouchCallback(adapter);
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        if (scrollToEnd) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
	}
	
	/**
	 * Acts on data received from user
	 * @param result
	 * 		result of voice recording
	 */
	public void handleVoiceResults(final ArrayList<String> result, final String category) {
		// The preference defaults to true, which shows the chooser. With it off, the first
		// recognition result is used directly, and only if it is non-empty.
		if (!PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(
				getString(R.string.settings_voice_input_key), true)) {
			if (result != null && result.get(0) != null && result.get(0).length() > 0) {
				handleSpokenText(result.get(0), category);
			}
		} else {
			android.support.v7.app.AlertDialog.Builder builderSingle =
					new android.support.v7.app.AlertDialog.Builder(getActivity());
        	builderSingle.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
            builderSingle.setTitle(getActivity().getApplicationContext().getString(
            		R.string.choose_one));

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), 
            		android.R.layout.select_dialog_singlechoice);
            for (String listItem : result) {
            	arrayAdapter.add(listItem);
            }

            builderSingle.setNegativeButton(getActivity().getApplicationContext().getString(
            		R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// which is a valid index into result because the adapter was filled from it in
                	// the same order.
                	handleSpokenText(result.get(which), category);
                	dialog.dismiss();
                }
            });
            builderSingle.show();
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shop_list, container,
                false);
        // A fragment made with the no-argument constructor has no list. It returns a bare view
        // with no listeners, and callbacks stays null. onPause guards against both cases.
        if (listInfo == null) {
            return rootView;
        }
        ListDiff.loadCurrentList(getActivity().getApplicationContext(), listInfo.getRand_name());
        
        // The hosting activity must implement ListActions; otherwise this cast throws.
        callbacks = ((ListActions) getActivity());
        if (callbacks.hasItemPairs(listInfo)) {
			callbacks.setWarningHighlighted(true);
		} else {
			callbacks.setWarningHighlighted(false);
		}

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManagerType = LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built from the list info passed to the constructor. The database copy
        // below replaces it only afterwards. If opening fails, the passed-in info is kept.
        reloadList(false, syncEnabled, null);
        
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // while scrolling, pass the visible add-item fragment's tag to the activity
				if (getActivity().getSupportFragmentManager().findFragmentByTag(
    					"tag_fragment_add_new_item") != null
						&& getActivity().getSupportFragmentManager().findFragmentByTag(
            					"tag_fragment_add_new_item").isVisible()
						&& callbacks != null) {
            		callbacks.removeFragment("tag_fragment_add_new_item");
            	}
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        ShoppingDatabase db = new ShoppingDatabase(getActivity());
        try {
        	db.open();
        	listInfo = db.getListInfo(listInfo.getRand_name());
        	db.close();
        } catch (SQLException e) {
			e.printStackTrace();
		}
        
        // The mic, warning and sort buttons live in the activity's toolbar, not in this fragment's
        // layout, so the activity must provide all three views.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
   	 
	    micButton = (ImageButton) toolbar.findViewById(R.id.imageViewMic);
	    micButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Permission is checked on every tap because the user can revoke it at any time.
				if (hasAudioPermission(getActivity())) {
					startSpeechRecognition();
				} else {
					requestAudioPermission();
				}
			}
	    });
		
	    // add listener to show warning dialog
        warningButton = (ImageButton) toolbar.findViewById(R.id.imageViewWarning);
        warningButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWarnings();
			}
        });
        
        // add listener to show sorting options
        sortButton = (ImageButton) toolbar.findViewById(R.id.imageViewSort);
        sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSortMenu();
			}
		});
        
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        return rootView;
    }

	@Override
	public void onDetach() {
	    super.onDetach();

	    try {
	        // Clears the support library's private child fragment manager so a later re-attach
	        // does not reuse one bound to the old activity. This depends on the field name; if it
	        // is absent, detaching throws a RuntimeException.
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);


	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// For shared lists the list is refreshed first. LIST_CHANGED is sent only when there are
		// pending local item changes.
		if (listInfo != null && listInfo.isShared_list()) {
			ServerCalls.refreshList(getActivity(), listInfo);
			if (ServerCalls.getLocalChanges(
					getActivity().getApplicationContext(), listInfo.getRand_name()).getItemChanges().size() > 0) {
				ServerCalls.sendAction(getActivity(), Action.LIST_CHANGED, listInfo, "");
			}
		}
		
		// Tells the activity when the add-item fragment is still visible as this fragment pauses;
		// the scroll listener does the same while scrolling.
		if (getActivity().getSupportFragmentManager().findFragmentByTag(
				"tag_fragment_add_new_item") != null
				&& getActivity().getSupportFragmentManager().findFragmentByTag(
						"tag_fragment_add_new_item").isVisible()
			&& callbacks != null) {
			callbacks.removeFragment("tag_fragment_add_new_item");
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
		// MyApplication.tracker must be set up before any fragment resumes.
		final Tracker tracker = MyApplication.tracker;
	    tracker.setScreenName("fragment_shopping_list");
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
