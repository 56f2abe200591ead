package com.ixsavo.shoppinglist.data;

/**
 * One stored category: its row id, its name and its place in the category order.
 */
public class Category {
    private int id;
    private String name;
    private int position;

    public Category(int id, String name, int position) {
        this.id = id;
        this.name = name;
        this.position = position;
    }

    public Category(String name, int position) {
        this.name = name;
        this.position = position;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }
}
