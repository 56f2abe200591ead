/*
 * Keeps shopping lists in a local SQLite file. A registry table, all_lists, has one row per list,
 * and each list's items live in their own table named after that row's rand_name; categories and
 * logs are separate tables. open() must run before any other method, because it sets the database
 * handle that every query uses, and close() releases it. When a list is imported,
 * importShoppingList first moves aside any registered table with the same name, then createList
 * adds the registry row and the item table, and importItems fills the table and adds any new
 * categories. Items keep the category name itself in column c, so renaming or deleting a category
 * also rewrites c in every list table.
 */
package com.ixsavo.shoppinglist.data;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.ixsavo.shoppinglist.MainActivity;
import com.ixsavo.shoppinglist.R;
import com.ixsavo.shoppinglist.data.AllList.ListInfo;
import com.ixsavo.shoppinglist.data.ShoppingList.Item;
import com.ixsavo.shoppinglist.messages.ParticipateListResponseMessage;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class ShoppingDatabase {

	/**
	 * The directory is fixed on external storage. dbPath is static and shared by all instances,
	 * and DatabaseHelper reads it when open() builds the helper, so once any instance has switched
	 * it to the external path it stays there.
	 */
	public static final File storageDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ixsavo.shoppinglist.data");
	public static String dbPath = "shoppinglist.db";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;

	private Context context;

	public ShoppingDatabase(Context context) {
		this.context = context;
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			// The file goes under storageDir only when write permission is granted. Otherwise the
			// plain file name is left for SQLiteOpenHelper to place in the app's default database
			// location.
			dbPath = storageDir + File.separator + "shoppinglist.db";
		}

	}

	// Returns the table name stored for the list, or an empty string when none was chosen
	private String insertListInfo(ListInfo listInfo, Boolean isManual) {

		// With isManual the caller's rand_name is used as given. Otherwise a null or empty name is
		// replaced by eight random letters. The registry row is inserted either way, and
		// createList decides success from the returned name.
		String rand_name = "";
		if (isManual) {
			rand_name = listInfo.getRand_name();
		} else {
			rand_name = listInfo.getRand_name();
			if (listInfo.getRand_name() == null || listInfo.getRand_name().length() < 1) {
				rand_name = generateRandomName();
			}
		}

		ContentValues values = new ContentValues();
		values.put("name", listInfo.getName());
		values.put("rand_name", rand_name);
		values.put("modified", listInfo.getModified());
		values.put("participants", listInfo.getParticipants());
		values.put("item_server_id", listInfo.getServer_id());
		values.put("item_server_random", listInfo.getServer_random());
		values.put("shared_list", listInfo.isShared_list() ? 1 : 0);

		// The row id returned by insert is not used. The caller gets back the name it must use for
		// the item table.
		database.insert("all_lists", null, values);
		return rand_name;

	}

	/**
	 * Parses the list JSON carried by the message into ShoppingListMin and inserts each item into
	 * the table named by the message's rand_name. That table must already exist, which
	 * importShoppingList ensures by calling createList first. Categories are then added from every
	 * list, not only the imported one.
	 */
	private void importItems(ParticipateListResponseMessage plrm) {

		Gson gson = new Gson();
		ShoppingListMin shoppingList = gson.fromJson(plrm.getShoppinglist(), ShoppingListMin.class);
		for (int i = 0; i < shoppingList.getItems().size(); i++) {
			insertItem(shoppingList.getItems().get(i), plrm.getRand_name());
		}
		addMissingCategories();

	}

	/**
	 * Builds eight uppercase letters, for 26^8 = 208,827,064,576 possible names. Nothing here
	 * checks the result against names already in use.
	 */
	private String generateRandomName() {

		char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < 8; i++) {
			char c = chars[random.nextInt(chars.length)];
			sb.append(c);
		}
		return sb.toString();

	}

	/**
	 * Wraps the name in double quotes and doubles any quote inside it, so ab"c becomes "ab""c".
	 * This lets any rand_name be placed safely in concatenated SQL as a table name, and every
	 * per-list table name passes through it.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private boolean createListTable(String rand_name) {

		boolean isOK = false;

		try {

			// Column r is unique, so a second row with the same item random id is rejected. The
			// item methods fill n, c, q, s, m, p, r and mod from the item's name, comment,
			// quantity, status, marked flag, position, random id and modified value.
			String s = "create table " + quoteIdentifier(rand_name) + "(id integer primary key autoincrement, r text unique, mod text, n text, i text, s text, q integer, m integer, p integer, c text );";

			database.execSQL(s);

			isOK = true;
		} catch (SQLException e) {
			e.printStackTrace();
			isOK = false;
		}
		return isOK;
	}

	// Moves an existing list with the same table name to a new random name
	private void renameListTable(String rand_name) {

		// Only a name found in the registry counts as a clash. The table is renamed to a fresh
		// random name and the registry row is updated to match, which frees the original name for
		// the incoming list.
		AllList allList = getAllLists();
		boolean hasList = false;

		for (int i = 0; i < allList.getListInfos().size(); i++) {
			if (allList.getListInfos().get(i).getRand_name().equals(rand_name)) {
				hasList = true;
			}
		}
		if (hasList) {
			String newName = generateRandomName();
			String s = "ALTER TABLE " + quoteIdentifier(rand_name) + " RENAME TO " + quoteIdentifier(newName) + ";";
			database.execSQL(s);

			ContentValues values = new ContentValues();
			values.put("rand_name", newName);
			database.update("all_lists", values, "rand_name=?", new String[] { rand_name });
		}

	}

	public int countBoughtItems(ListInfo listInfo) {

		// The count comes from fetching every row whose s equals 'bought' and reading the cursor's
		// row count.
		String s = "SELECT * FROM " + quoteIdentifier(listInfo.getRand_name()) + " WHERE s = 'bought' ;";
		Cursor cursor = database.rawQuery(s, null);
		int size = cursor.getCount();
		cursor.close();

		return size;
	}

	@Deprecated
	public long insertItem(ShoppingList.Item item, String tableName) {
		ContentValues values = new ContentValues();

		values.put("n", item.getItem_name());
		values.put("c", item.getItem_comment());
		values.put("q", item.getItem_quantity());
		values.put("s", item.getItem_status());
		values.put("m", item.getItem_marked());
		values.put("p", countListItems(tableName));
		values.put("r", item.getItem_random_id());
		values.put("mod", item.getItem_modified());

		return database.insert(quoteIdentifier(tableName), null, values);
	}

	/**
	 * Returns -1 without inserting when the category or its name is null, when the name equals the
	 * general category's name, or when the name is already stored. Otherwise it returns the new
	 * row id. The general category is therefore never a stored row.
	 */
	public long insertCategory(Category category) {
		long id = -1;
		if (category != null && category.getName() != null) {
			if (!category.getName().equals(context.getResources().getString(R.string.category_general))) {
				if (!categoryExists(category.getName())) {
					ContentValues values = new ContentValues();
					values.put("name", category.getName());
					values.put("pos", category.getPosition());

					id = database.insert("categories", null, values);
				}
			}
		}

		return id;
	}

	public ListInfo getListInfo(String rand_name) {

		// The caller must pass a registered rand_name, because the first row is read without
		// checking that one exists. If several rows share the name, only the first is used.
		String s = "SELECT * FROM all_lists WHERE rand_name = ? ;";
		Cursor c = database.rawQuery(s, new String[] { rand_name });

		c.moveToFirst();

		int columnIdIndex = c.getColumnIndex("id");
		int columnNameIndex = c.getColumnIndex("name");
		int columnRandNameIndex = c.getColumnIndex("rand_name");
		int columnServerRandomIndex = c.getColumnIndex("item_server_random");
		int columnServerIdIndex = c.getColumnIndex("item_server_id");
		int columnSharedIndex = c.getColumnIndex("shared_list");
		int columnModifiedIndex = c.getColumnIndex("modified");
		int columnParticipantsIndex = c.getColumnIndex("participants");

		// shared_list is stored as 1 or 0 and is read back as true only for 1.
		ListInfo list = new ListInfo(c.getInt(columnIdIndex), c.getString(columnNameIndex), c.getString(columnRandNameIndex), c.getString(columnServerRandomIndex),
				c.getInt(columnServerIdIndex), c.getInt(columnSharedIndex) == 1, c.getString(columnModifiedIndex), c.getString(columnParticipantsIndex));
		c.close();
		return list;
	}

	/**
	 * This is the only place that sets dbHelper and database, so every other method depends on it
	 * having run. getWritableDatabase creates the file and runs onCreate the first time, and it
	 * runs onOpen on every open.
	 */
	public ShoppingDatabase open() throws java.sql.SQLException {

		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();

		return this;
	}

	public void insertLog(ActionLog log) {
		// Adds one row per logged action, keyed by the list's rand_name.
		ContentValues values = new ContentValues();
		values.put("rand_name", log.getRand_name());
		values.put("username", log.getUsername());
		values.put("action", log.getAction());
		values.put("datetime", log.getDatetime());
		database.insert("logs", null, values);

	}

	public void insertItem(ShoppingListMin.Item item, String tableName) {
		// Unlike the deprecated overload, this leaves p, q and i unset. Column c becomes "" for a
		// null or empty category or for the general category's name, so "Fruit" stays "Fruit"
		// while the general name is stored as "". An insert failure is printed, not thrown, so a
		// duplicate r simply adds no row.
		ContentValues values = new ContentValues();

		values.put("n", item.getN());
		values.put("s", item.getS());
		values.put("m", item.getM());
		values.put("r", item.getR());
		values.put("mod", item.getMod());
		values.put("c", item.getC() != null && item.getC().length() > 0
				&& !item.getC().equals(context.getResources().getString(R.string.category_general)) ? item.getC() : "");

		try {
			database.insert(quoteIdentifier(tableName), null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void renameCategory(Category category, String new_category) {

		// If the new name is already a category, only a toast is shown and nothing changes.
		// Because categoryExists always reports false for the general name, renaming to that name
		// goes ahead.
		if (categoryExists(new_category)) {
			Toast.makeText(context, context.getResources().getString(R.string.category_already_exists), Toast.LENGTH_LONG).show();
		} else {

			ContentValues values = new ContentValues();
			values.put("name", new_category);

			// The registry row is renamed first. The loop then rewrites c from the old name to the
			// new one in every list table.
			database.update("categories", values, "name=?", new String[] { category.getName() });

			AllList allList = getAllLists();
			for (int i = 0; i < allList.getListInfos().size(); i++) {
				ContentValues values2 = new ContentValues();
				values2.put("c", new_category);
				database.update(quoteIdentifier(allList.getListInfos().get(i).getRand_name()), values2, "c=?", new String[] { category.getName() });
			}

		}

	}

	public void importShoppingList(ParticipateListResponseMessage plrm) {

		// Any clash is moved aside first so that creating a table with the message's rand_name can
		// succeed. createList is called with isManual true so that name is kept, and items are
		// imported only after the table exists.
		renameListTable(plrm.getRand_name());

		ListInfo listInfo = new ListInfo();
		listInfo.setName(plrm.getList_name());
		listInfo.setServer_random(plrm.getServer_random());
		listInfo.setRand_name(plrm.getRand_name());
		listInfo.setShared_list(true);
		listInfo.setParticipants(plrm.getParticipate_names());
		createList(listInfo, true);
		importItems(plrm);

		return;
	}

	public void setCategoryPosition(String category, int position) {
		// Matches the category by name, so an unknown name updates no row.
		ContentValues values = new ContentValues();

		values.put("pos", position);

		database.update("categories", values, "name=?", new String[] { category });

	}

	public void deleteItem(String tableName, ShoppingList.Item item) {

		// Deletes by the item's random id r, not by its row id.
		String s = "DELETE FROM " + quoteIdentifier(tableName) + " WHERE r = ? ;";
		database.execSQL(s, new Object[] { item.getItem_random_id() });
	}

	public void deleteItem(String tableName, ShoppingListMin.Item item) {

		String s = "DELETE FROM " + quoteIdentifier(tableName) + " WHERE r = ? ;";
		database.execSQL(s, new Object[] { item.getR() });

	}

	public void updateListInfo(String rand_name, String listName, String mod) {

		// Changes only the list's name and modified value and leaves the other registry columns as
		// they are.
		ContentValues values = new ContentValues();
		values.put("name", listName);
		values.put("modified", mod);

		database.update("all_lists", values, "rand_name=?", new String[] { rand_name });
	}

	public void updateItems(String rand_name, ArrayList<Item> items) {

		// Each item goes through the deprecated updateItem, which matches rows by row id.
		for (int i = 0; i < items.size(); i++) {
			updateItem(rand_name, items.get(i));
		}

	}

	public boolean containsItem(ListInfo listInfo, Item item) {

		// Returns true when any row has the item's random id. hasItem does the same with a plain
		// table name and id.
		String s = "SELECT * FROM " + quoteIdentifier(listInfo.getRand_name()) + " WHERE r = ? ;";
		Cursor cursor = database.rawQuery(s, new String[] { item.getItem_random_id() });
		int size = cursor.getCount();
		cursor.close();

		if (size > 0) {
			return true;
		} else {
			return false;
		}

	}

	public boolean createList(ListInfo listInfo, Boolean isManual) {

		boolean isOK = false;

		// The result depends only on the name: it is true when a non-empty table name came back.
		// The registry row is written before the item table is created.
		String rand_name = insertListInfo(listInfo, isManual);

		if (rand_name != null && rand_name.length() > 0) {
			isOK = true;
			createListTable(rand_name);
		} else {
			isOK = false;
		}

		return isOK;
	}

	public boolean hasItem(String tableName, String randomId) {
		String s = "SELECT * FROM " + quoteIdentifier(tableName) + " WHERE r = ? ;";
		Cursor cursor = database.rawQuery(s, new String[] { randomId });
		int size = cursor.getCount();
		cursor.close();

		return size > 0 ? true : false;
	}

	public int countItems(String tableName) {
		// Counts every row in the list's table.
		String s = "SELECT * FROM " + quoteIdentifier(tableName) + " ;";
		Cursor cursor = database.rawQuery(s, null);
		int size = cursor.getCount();
		cursor.close();

		return size;
	}

	public ArrayList<Item> getBoughtItems(ListInfo listInfo) {

		// Returns null instead of an empty list both when the query fails and when no item is
		// bought, so callers must check for null. Items come back in the table's natural order.
		ArrayList<Item> items = new ArrayList<ShoppingList.Item>();

		String s = "SELECT * FROM " + quoteIdentifier(listInfo.getRand_name()) + " WHERE s= 'bought' ;";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(s, null);
		} catch (Exception e) {
			return null;
		}
		int size = cursor.getCount();
		if (size == 0) {
			cursor.close();
			return null;
		}

		int columnIdIndex = cursor.getColumnIndex("id");
		int columnNameIndex = cursor.getColumnIndex("n");
		int columnImageIndex = cursor.getColumnIndex("i");
		int columnStatusIndex = cursor.getColumnIndex("s");
		int columnCommentIndex = cursor.getColumnIndex("c");
		int columnQuantityIndex = cursor.getColumnIndex("q");
		int columnMarkedIndex = cursor.getColumnIndex("m");
		int columnPositionIndex = cursor.getColumnIndex("p");
		int columnRandomIdIndex = cursor.getColumnIndex("r");
		int columnModifiedIndex = cursor.getColumnIndex("mod");

		cursor.moveToFirst();

		for (int i = 0; i < size; i++) {
			Item item = new ShoppingList.Item(cursor.getInt(columnIdIndex), cursor.getString(columnNameIndex), cursor.getString(columnStatusIndex), cursor.getString(columnImageIndex),
					cursor.getString(columnCommentIndex), cursor.getInt(columnQuantityIndex), cursor.getInt(columnMarkedIndex), cursor.getInt(columnPositionIndex),
					cursor.getString(columnRandomIdIndex), cursor.getString(columnModifiedIndex));
			items.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return items;
	}

	public void close() {
		// Closing the helper closes the shared database, so open() must be called again before any
		// further use.
		dbHelper.close();
	}

	public void deleteCategory(Category category) {

		// Deletes the category by id, then sets c to "" wherever it equals the category's name in
		// every list. Those items end up with no category.
		database.delete("categories", "id=" + category.getId(), null);
		AllList allList = getAllLists();
		for (int i = 0; i < allList.getListInfos().size(); i++) {
			ContentValues values = new ContentValues();
			values.put("c", "");
			database.update(quoteIdentifier(allList.getListInfos().get(i).getRand_name()), values, "c=?", new String[] { category.getName() });
		}

	}

	@Deprecated
	public void updateItem(String tableName, ShoppingList.Item item) {
		ContentValues values = new ContentValues();

		values.put("n", item.getItem_name());
		values.put("i", item.getItem_image());
		values.put("c", item.getItem_comment());
		values.put("s", item.getItem_status());
		values.put("q", item.getItem_quantity());
		values.put("p", item.getItem_position());
		values.put("r", item.getItem_random_id());
		values.put("mod", item.getItem_modified());
		values.put("m", item.getItem_marked());

		database.update(quoteIdentifier(tableName), values, "id=" + item.getItem_id(), null);
	}

	/**
	 * Matches the row by random id and updates n, s, mod, m and c, storing a null category as "".
	 * Unlike insertItem, a general-category name is stored unchanged.
	 */
	public void updateItem(String rand_name, ShoppingListMin.Item item) {
		ContentValues values = new ContentValues();

		values.put("n", item.getN());
		values.put("s", item.getS());
		values.put("mod", item.getMod());
		values.put("m", item.getM());
		values.put("c", item.getC() != null ? item.getC() : "");

		database.update(quoteIdentifier(rand_name), values, "r=?", new String[] { item.getR() });
	}

	public AllList getAllLists() {

		// An empty registry gives an empty AllList, because the loop runs zero times. Rows come
		// back in table order.
		AllList allList = new AllList();
		Cursor cursor = database.rawQuery("SELECT * FROM all_lists ;", null);

		int size = cursor.getCount();

		cursor.moveToFirst();

		int columnIdIndex = cursor.getColumnIndex("id");
		int columnNameIndex = cursor.getColumnIndex("name");
		int columnRandNameIndex = cursor.getColumnIndex("rand_name");
		int columnServerRandomIndex = cursor.getColumnIndex("item_server_random");
		int columnServerIdIndex = cursor.getColumnIndex("item_server_id");
		int columnSharedIndex = cursor.getColumnIndex("shared_list");
		int columnModifiedIndex = cursor.getColumnIndex("modified");
		int columnParticipantsIndex = cursor.getColumnIndex("participants");

		for (int i = 0; i < size; i++) {

			ListInfo list = new ListInfo(cursor.getInt(columnIdIndex), cursor.getString(columnNameIndex), cursor.getString(columnRandNameIndex), cursor.getString(columnServerRandomIndex),
					cursor.getInt(columnServerIdIndex), cursor.getInt(columnSharedIndex) == 1, cursor.getString(columnModifiedIndex), cursor.getString(columnParticipantsIndex));
			allList.getListInfos().add(list);

			cursor.moveToNext();
		}

		cursor.close();
		return allList;
	}

	public ShoppingList getShoppingList(String tableName) {

		// Rows come back unordered. getSortedItems returns the same fields ordered by position.
		ShoppingList shoppingList = new ShoppingList();
		String s = "SELECT * FROM " + quoteIdentifier(tableName) + " ;";
		Cursor cursor = database.rawQuery(s, null);

		int size = cursor.getCount();

		int columnIdIndex = cursor.getColumnIndex("id");
		int columnNameIndex = cursor.getColumnIndex("n");
		int columnImageIndex = cursor.getColumnIndex("i");
		int columnStatusIndex = cursor.getColumnIndex("s");
		int columnCommentIndex = cursor.getColumnIndex("c");
		int columnQuantityIndex = cursor.getColumnIndex("q");
		int columnMarkedIndex = cursor.getColumnIndex("m");
		int columnPositionIndex = cursor.getColumnIndex("p");
		int columnRandomIdIndex = cursor.getColumnIndex("r");
		int columnModifiedIndex = cursor.getColumnIndex("mod");

		cursor.moveToFirst();

		for (int i = 0; i < size; i++) {
			Item item = new ShoppingList.Item(cursor.getInt(columnIdIndex), cursor.getString(columnNameIndex), cursor.getString(columnStatusIndex), cursor.getString(columnImageIndex),
					cursor.getString(columnCommentIndex), cursor.getInt(columnQuantityIndex), cursor.getInt(columnMarkedIndex), cursor.getInt(columnPositionIndex),
					cursor.getString(columnRandomIdIndex), cursor.getString(columnModifiedIndex));
			shoppingList.getItems().add(item);
			cursor.moveToNext();
		}

		cursor.close();
		return shoppingList;
	}

	public void updateList(ListInfo listInfo) {

		// Matches by rand_name. The id and rand_name are never changed here.
		ContentValues values = new ContentValues();
		values.put("name", listInfo.getName());
		values.put("item_server_id", listInfo.getServer_id());
		values.put("shared_list", listInfo.isShared_list() ? 1 : 0);
		values.put("participants", listInfo.getParticipants());
		values.put("modified", listInfo.getModified());
		values.put("item_server_random", listInfo.getServer_random());

		database.update("all_lists", values, "rand_name=?", new String[] { listInfo.getRand_name() });

	}

	public void updateModified(String rand_name, ShoppingListMin.Item item) {
		// Copies only the item's modified value, matched by random id.
		ContentValues values = new ContentValues();
		values.put("mod", item.getMod());

		database.update(quoteIdentifier(rand_name), values, "r=?", new String[] { item.getR() });
	}

	public int countSharedLists() {

		// Counts registry rows whose shared_list is 1.
		String s = "SELECT * FROM all_lists WHERE shared_list = 1 ;";
		Cursor cursor = database.rawQuery(s, null);
		int size = cursor.getCount();
		cursor.close();
		return size;
	}

	public ShoppingListMin getMinShoppingList(String tableName) {
		// Builds the reduced item form, which has no id, image, quantity or position. A category
		// that is null, empty or the general name is given as "", the same rule insertItem applies
		// to this item type.
		ShoppingListMin shoppingList = new ShoppingListMin();
		String s = "SELECT * FROM " + quoteIdentifier(tableName) + " ;";
		Cursor cursor = database.rawQuery(s, null);

		int size = cursor.getCount();

		int columnNameIndex = cursor.getColumnIndex("n");
		int columnStatusIndex = cursor.getColumnIndex("s");
		int columnMarkedIndex = cursor.getColumnIndex("m");
		int columnRandomIdIndex = cursor.getColumnIndex("r");
		int columnModifiedIndex = cursor.getColumnIndex("mod");
		int columnCategoryIndex = cursor.getColumnIndex("c");

		cursor.moveToFirst();

		for (int i = 0; i < size; i++) {

			ShoppingListMin.Item item = new ShoppingListMin.Item(cursor.getString(columnNameIndex), cursor.getString(columnStatusIndex), cursor.getInt(columnMarkedIndex), cursor.getString(columnRandomIdIndex),
					cursor.getString(columnModifiedIndex),
					cursor.getString(columnCategoryIndex) != null && cursor.getString(columnCategoryIndex).length() > 0
					&& !cursor.getString(columnCategoryIndex).equals(context.getResources().getString(R.string.category_general)) ? cursor.getString(columnCategoryIndex) : "");
			shoppingList.getItems().add(item);
			cursor.moveToNext();
		}
		cursor.close();
		return shoppingList;

	}

	public void updateStatus(String rand_name, ShoppingListMin.Item item) {

		try {
			ContentValues values = new ContentValues();
			values.put("s", item.getS());

			database.update(quoteIdentifier(rand_name), values, "r=?", new String[] { item.getR() });
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public ShoppingList getSortedItems(String tableName) {

		ShoppingList shoppingList = new ShoppingList();
		// Orders by position p ascending. SQL leaves the order of rows with equal p unspecified.
		String s = "SELECT * FROM " + quoteIdentifier(tableName) + " ORDER BY p ASC;";
		Cursor cursor = database.rawQuery(s, null);

		int size = cursor.getCount();

		int columnIdIndex = cursor.getColumnIndex("id");
		int columnNameIndex = cursor.getColumnIndex("n");
		int columnImageIndex = cursor.getColumnIndex("i");
		int columnStatusIndex = cursor.getColumnIndex("s");
		int columnCommentIndex = cursor.getColumnIndex("c");
		int columnQuantityIndex = cursor.getColumnIndex("q");
		int columnMarkedIndex = cursor.getColumnIndex("m");
		int columnPositionIndex = cursor.getColumnIndex("p");
		int columnRandomIdIndex = cursor.getColumnIndex("r");
		int columnModifiedIndex = cursor.getColumnIndex("mod");

		cursor.moveToFirst();

		for (int i = 0; i < size; i++) {
			Item item = new ShoppingList.Item(cursor.getInt(columnIdIndex), cursor.getString(columnNameIndex), cursor.getString(columnStatusIndex), cursor.getString(columnImageIndex),
					cursor.getString(columnCommentIndex), cursor.getInt(columnQuantityIndex), cursor.getInt(columnMarkedIndex), cursor.getInt(columnPositionIndex),
					cursor.getString(columnRandomIdIndex), cursor.getString(columnModifiedIndex));
			shoppingList.getItems().add(item);
			cursor.moveToNext();
		}
		cursor.close();

		return shoppingList;
	}

	public void clearSharedState() {

		// Rewrites every registry row through updateList, turning off shared_list and clearing the
		// server random. The name, server id, modified value and participants are kept.
		AllList allList = getAllLists();
		for (int i = 0; i < allList.getListInfos().size(); i++) {

			ListInfo listInfo = new ListInfo(allList.getListInfos().get(i).getId(), allList.getListInfos().get(i).getName(), allList.getListInfos().get(i).getRand_name(), "",
					allList.getListInfos().get(i).getServer_id(), false, allList.getListInfos().get(i).getModified(), allList.getListInfos().get(i).getParticipants());

			updateList(listInfo);

		}
	}

	public void updateMarked(String rand_name, ShoppingListMin.Item item) {

		ContentValues values = new ContentValues();
		values.put("m", item.getM());

		database.update(quoteIdentifier(rand_name), values, "r=?", new String[] { item.getR() });

	}

	public ArrayList<Category> getCategories() {

		ArrayList<Category> categories = new ArrayList<Category>();
		// Categories come back ordered by pos ascending, which is the order setCategoryPosition
		// and getMaxCategoryPosition maintain.
		String s = "SELECT * FROM categories ORDER BY pos ASC;";
		Cursor cursor = database.rawQuery(s, null);

		int size = cursor.getCount();

		int columnIdIndex = cursor.getColumnIndex("id");
		int columnNameIndex = cursor.getColumnIndex("name");
		int columnPosIndex = cursor.getColumnIndex("pos");

		cursor.moveToFirst();

		for (int i = 0; i < size; i++) {

			Category category = new Category(cursor.getInt(columnIdIndex), cursor.getString(columnNameIndex), cursor.getInt(columnPosIndex));
			categories.add(category);
			cursor.moveToNext();
		}

		cursor.close();
		return categories;

	}

	/**
	 * The schema version is 1 and onUpgrade does nothing. all_lists and logs are created only when
	 * the file is new, while categories is created in onOpen with IF NOT EXISTS, so an existing
	 * file that lacks it gains it on the next open.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, dbPath, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table all_lists(id integer primary key , name text ,rand_name text, item_server_id integer, shared_list integer, participants text, modified text, item_server_random text  );");
			db.execSQL("create table logs(id integer primary key , rand_name text ,username text ,action text, datetime text  );");
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			db.execSQL("create table IF NOT EXISTS categories(id integer primary key , name text ,pos integer  );");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

	public void dropList(String rand_name) {

		// Drops the item table first, and IF EXISTS lets this run even when the table is gone. The
		// registry row is then removed.
		String s = "DROP TABLE IF EXISTS " + quoteIdentifier(rand_name) + " ";
		database.execSQL(s);

		s = "DELETE FROM all_lists WHERE rand_name = ? ;";
		database.execSQL(s, new Object[] { rand_name });
	}

	public void updateMinName(String rand_name, ShoppingListMin.Item item) {
		// Writes only the name column n for the row with the item's random id.
		ContentValues values = new ContentValues();

		values.put("n", item.getN());

		database.update(quoteIdentifier(rand_name), values, "r=?", new String[] { item.getR() });
	}

	public int countCategories() {

		String s = "SELECT * FROM categories ;";
		Cursor cursor = database.rawQuery(s, null);
		int size = cursor.getCount();
		cursor.close();
		return size;
	}

	/**
	 * Loads every row of the list just to count them. insertItem uses it to pick the next
	 * position.
	 */
	int countListItems(String tableName) {
		return getShoppingList(tableName).getItems().size();
	}

	public int getMaxCategoryPosition() {

		Cursor cursor = database.rawQuery("SELECT * FROM categories;", null);
		// With no categories this returns -1, so a caller adding max + 1 places the first category
		// at 0. With positions 0, 1 and 4 it returns 4 and the next category gets 5. If the MAX
		// query throws, it returns 0.
		int kolku = cursor.getCount();

		if (kolku < 1) {
			cursor.close();
			return -1;
		}
		cursor.close();

		Cursor maks = null;
		int maksimum = 0;

		try {
			maks = database.rawQuery("SELECT MAX(pos) AS maksimum FROM categories ;", null);
		} catch (Exception e) {

			return maksimum;
		}
		maks.moveToFirst();
		maksimum = maks.getInt(maks.getColumnIndex("maksimum"));
		maks.close();
		return maksimum;
	}

	public boolean hasSharedList(String server_random) {

		boolean isHas = false;

		AllList allList = getAllLists();
		// Only shared lists are compared, and the server random is matched without regard to case.
		// The first match ends the search.
		for (int i = 0; i < allList.getListInfos().size(); i++) {
			if (allList.getListInfos().get(i).isShared_list()) {
				if (allList.getListInfos().get(i).getServer_random().toUpperCase().equals(server_random.toUpperCase())) {
					isHas = true;
					break;
				}
			}
		}

		return isHas;
	}

	// Creates a category for every item category that is not stored yet
	public void addMissingCategories() {

		// Each list's items are scanned, and an item's comment value is used as its category name,
		// with empty names skipped. A new category gets the current maximum position + 1, so an
		// empty table yields 0 and then 1. The general name is never added, because categoryExists
		// reports false for it and insertCategory refuses it.
		AllList allList = getAllLists();
		for (int i = 0; i < allList.getListInfos().size(); i++) {
			ShoppingList shoppingList = getShoppingList(allList.getListInfos().get(i).getRand_name());

			for (int j = 0; j < shoppingList.getItems().size(); j++) {

				String categoryName = shoppingList.getItems().get(j).getItem_comment();
				if (categoryName != null && categoryName.length() > 0) {
					if (!categoryExists(categoryName)) {
						insertCategory(new Category(categoryName, getMaxCategoryPosition() + 1));
					}
				}

			}

		}

	}

	// Stores what a new installation starts with: the default categories, in their given order
	public void populateDefaults() {
		// Each default gets its array index as position. A name that is already stored, or that
		// equals the general name, is skipped by insertCategory, which can leave gaps in the
		// positions.
		String[] names = context.getResources().getStringArray(R.array.default_categories);
		for (int i = 0; i < names.length; i++) {
			insertCategory(new Category(names[i], i));
		}
	}

	/**
	 * An item is pending while it is in one of this list's duplicate pairs that MainActivity keeps
	 * (recorded when an item was added, ShopListFragment.recordItemChange and
	 * AddItemFragment.addAndNotify) and the user has not resolved yet, so a server change leaves it
	 * as the warning shows it. A pair whose item was removed or renamed carries the list name
	 * "obrisan" and no longer matches. The context must be the MainActivity.
	 */
	public boolean isItemPending(String tableName, String randomId) {
		// The table name is compared with each pair's list rand_name, and the random id with
		// either item of the pair. The first pair that matches returns true.
		ArrayList<ItemPair> pairs = ((MainActivity) context).getItemPairs();
		for (int i = 0; i < pairs.size(); i++) {
			if (pairs.get(i).getListInfo().getRand_name().equals(tableName)
					&& (pairs.get(i).getItem().getItem_random_id().equals(randomId) || pairs.get(i).getOtherItem().getItem_random_id().equals(randomId))) {
				return true;
			}
		}
		return false;
	}

	public boolean categoryExists(String category) {

		String s = "SELECT * FROM categories WHERE name = ? ;";
		// SQLite's = compares text case-sensitively by default, so "milk" does not match "Milk".
		// Even when a row matches, the general category's name always gives false.
		Cursor cursor = database.rawQuery(s, new String[] { category });

		int count = cursor.getCount();
		cursor.close();

		return count > 0 && !category.equals(context.getResources().getString(R.string.category_general)) ? true : false;

	}

}
