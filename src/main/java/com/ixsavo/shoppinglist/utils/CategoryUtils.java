/*
 * Lets the user pick a category for an item, or create a new one, from a dialog. The choice is
 * reported to a CategoryChangeListener as a "change_category" event with the category name. The
 * picker lists a create-new entry, then the general category, then names read from
 * ShoppingDatabase. Picking the first entry opens a second dialog whose save button stores the new
 * category, trimmed by validateCategoryName, before reporting it.
 */
package com.ixsavo.shoppinglist.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.Category;
import com.ixsavo.shoppinglist.data.ShoppingDatabase;
import com.ixsavo.shoppinglist.data.ShoppingList;
import com.ixsavo.shoppinglist.dialogs.CategoryChangeListener;

import java.sql.SQLException;
import java.util.ArrayList;

public class CategoryUtils {


	
	public static String validateCategoryName(Context context, String category_name) {
		// Names of 17 or more characters are cut to their first 16 and a toast says so. For
		// example, 20 characters become 16, while a 16-character name is kept as is.
		if (category_name.length() >= 17) {
			Toast.makeText(context, context.getResources().getString(R.string.category_name_max_length), Toast.LENGTH_LONG).show();
			category_name = category_name.substring(0, 16);
		}
		return category_name;
	}
	
	public static void showCategoryPicker(final Context context, final ShoppingList.Item item, final CategoryChangeListener listener) {
		final ArrayAdapter categories = new ArrayAdapter(context, android.R.layout.simple_selectable_list_item);
		ArrayList<Category> shopping_categories = null;
		// The order matters: the create-new label must sit at index 0, because the click handler
		// treats which == 0 as a request to create.
		categories.add(context.getString(R.string.create_new));
		categories.add(context.getString(R.string.category_general));
		// On SQLException shopping_categories stays null, so only the two fixed entries are shown.
		try {
			ShoppingDatabase db = new ShoppingDatabase(context);
			db.open();
			shopping_categories = db.getCategories();
			db.close();
		}
		catch(SQLException e) {
			e.printStackTrace();
		}
		
		if (shopping_categories != null) {
			// Database categories follow the two fixed entries, in the order getCategories returns
			// them.
			for(int i = 0; i < shopping_categories.size(); i++) {
				categories.add(shopping_categories.get(i).getName());
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.choose_or_create_category));
		builder.setIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
		builder.setAdapter(categories, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The first entry opens a dialog for creating a new category
				if (which == 0) {
					final AlertDialog dialog_nc = new AlertDialog.Builder(context).create();
					
					dialog_nc.setTitle(context.getString(R.string.create_new_category));
					dialog_nc.setIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
					View view = LayoutInflater.from(context).inflate(R.layout.new_category, null);
					final EditText text = (EditText) view.findViewById(R.id.new_category_edit_category);
					AndroidUtils.disableSuggestions(text);
					Button save = (Button) view.findViewById(R.id.new_category_button_save);
					
					dialog_nc.setView(view);
					save.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Empty input saves and reports nothing, but the dialog is still
							// dismissed below.
							if (text.getText() != null && text.getText().toString() != null && text.getText().toString().length() > 0) {
								String category_name = validateCategoryName(context, text.getText().toString());
								try {
									ShoppingDatabase db = new ShoppingDatabase(context);
									db.open();
									// The current count is passed as the new category's second
									// value. With 3 stored categories, the new one gets 3.
									int num_categories = db.countCategories();
									db.insertCategory(new Category(category_name, num_categories));
									db.close();
								} catch(SQLException e) {}
								
								// Runs even when the insert threw, because the catch above ignores
								// database errors.
								if (listener != null) {
									listener.onChange("change_category", category_name);
								}
							}
							dialog_nc.dismiss();
						}
					});
					// The picker is closed once the create dialog is shown. The return keeps the
					// create-new label from being reported as a category.
					dialog_nc.show();
					dialog.dismiss();
					return;
				}
				if (listener != null) {
					// The reported value is the shown label itself, so choosing the general entry
					// reports its localized string.
					String category = (String) categories.getItem(which);
					listener.onChange("change_category", category);
				}
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}
	
}
