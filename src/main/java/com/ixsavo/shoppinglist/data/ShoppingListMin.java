/*
 * Holds a list of compact items whose short-named fields are filled by the constructors with an
 * item's name (n), status (s), marked value (m), random id (r), modified value (mod) and comment
 * (c). Getters and setters expose each field unchanged; getItems returns the live list and
 * setItems replaces it.
 */
package com.ixsavo.shoppinglist.data;

import java.util.ArrayList;

public class ShoppingListMin {

    private ArrayList<Item> items = new ArrayList<>();

    public ArrayList<Item> getItems() {
        return items;
    }

    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    public static class Item {
        private String n = "";
        /**
         * The defaults match ShoppingList.Item: status "init", marked 0 and empty strings, while r
         * has no default and stays null until set.
         */
        private String s = "init";
        private int m = 0;
        private String r;
        private String mod = "";
        private String c = "";

        ///////////////////////////
        //  CONSTRUCTORS         //
        ///////////////////////////

        public Item() {
        }

        /**
         * Takes the same five values as ShoppingList.Item's short constructor and leaves c empty;
         * the six-argument form below also sets c.
         */
        public Item(String itemName, String itemStatus, int itemMarked, String itemRand, String itemModified) {
            this.n = itemName;
            this.s = itemStatus;
            this.m = itemMarked;
            this.r = itemRand;
            this.mod = itemModified;
        }

        public Item(String itemName, String itemStatus, int itemMarked, String itemRand, String itemModified, String itemComment) {
            this.n = itemName;
            this.s = itemStatus;
            this.m = itemMarked;
            this.r = itemRand;
            this.mod = itemModified;
            this.c = itemComment;
        }

        ///////////////////////////
        //  GETTERS & SETTERS    //
        ///////////////////////////

        public String getC() {
            return c;
        }

        public int getM() {
            return m;
        }

        public String getMod() {
            return mod;
        }

        public String getN() {
            return n;
        }

        public String getR() {
            return r;
        }

        public String getS() {
            return s;
        }

        public void setC(String c) {
            this.c = c;
        }

        public void setM(int m) {
            this.m = m;
        }

        public void setMod(String mod) {
            this.mod = mod;
        }

        public void setN(String n) {
            this.n = n;
        }

        public void setR(String r) {
            this.r = r;
        }

        public void setS(String s) {
            this.s = s;
        }
    }
}
