/*
 * Value holder pairing a list's info and an index with two shopping-list items; all four fields
 * are assigned only in the constructor and read back through getters, with no setters.
 */
package com.ixsavo.shoppinglist.data;

public class ItemPair {

  private int index;
  private ShoppingList.Item item;
  private ShoppingList.Item otherItem;
  private AllList.ListInfo listInfo;

  public ItemPair(AllList.ListInfo listInfo, int index, ShoppingList.Item item, ShoppingList.Item otherItem) {
    this.listInfo = listInfo;
    this.index = index;
    this.item = item;
    this.otherItem = otherItem;
  }

  public int getIndex() {
    return index;
  }

  public AllList.ListInfo getListInfo() {
    return listInfo;
  }

  public ShoppingList.Item getItem() {
    return item;
  }

  public ShoppingList.Item getOtherItem() {
    return otherItem;
  }
}
