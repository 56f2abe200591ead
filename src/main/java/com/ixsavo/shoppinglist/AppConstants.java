/*
 * Holds app-wide preference and intent keys, a name-length limit and an array of short words
 * written partly in escaped Unicode. The key and limit fields are not final and get their values
 * in the static initializer when the class first loads, so other classes read them at runtime
 * rather than as compile-time constants.
 */
package com.ixsavo.shoppinglist;

public class AppConstants {
    public static String SORT_ALPHABETICALLY;
    public static String SORT_CUSTOM;
    public static String SORT_BY_CATEGORIES;
    public static String INTENT_ARG_RANDOM_LIST_ID;

    public static int MAX_NAME_LENGTH;
    /**
     * The array contains repeats, such as "og" three times and "e" twice, so code that counts or
     * indexes it should not assume the entries are distinct.
     */
    public static final String[] CONJUNCTIONS = {"and", "&", "und", "i", "y", "en", "dhe", "\u1293", "\u0648", "\u0565\u0582",
            "v\u0259", "eta", "\u098f\u09ac\u0982", "\u0438", "ug", "ndi", "\u548c", "e", "a", "og", "kaj", "ja", "at",
            "et", "e", "\u10d3\u10d0", "\u03ba\u03b1\u03b9", "\u0a85\u0aa8\u0ac7", "ak", "kuma", "\u0924\u0925\u093e",
            "thiab", "\u00e9s", "og", "na", "dan", "agus", "\u305d\u3057\u3066", "lan",
            "\u0cae\u0ca4\u0ccd\u0ca4\u0cc1", "\u0436\u04d9\u043d\u0435", "\u1793\u17b7\u1784", "\uacfc", "\u00fb",
            "\u0436\u0430\u043d\u0430", "\u0ec1\u0ea5\u0eb0", "un", "ir", "an", "ary", "dan",
            "\u0d12\u0d2a\u0d4d\u0d2a\u0d02", "u", "\u0906\u0923\u093f", "\u0431\u043e\u043b\u043e\u043d",
            "\u1014\u103e\u1004\u1037\u103a", "\u1014\u103e\u1004\u1037\u103a", "og", "\u0627\u0648", "\u0648",
            "\u0a05\u0a24\u0a47", "\u0219i", "ma", "agus", "le", "uye", "\u06fd", "\u0dc3\u0dc4", "iyo", "jeung", "na",
            "och", "\u0432\u0430", "\u0bae\u0bb1\u0bcd\u0bb1\u0bc1\u0bae\u0bcd", "\u0c2e\u0c30\u0c3f\u0c2f\u0c41",
            "\u0e41\u0e25\u0e30", "ve", "\u0627\u0648\u0631", "va", "v\u00e0", "ac", "kwaye", "\u05d0\u05d5\u05df",
            "ati", "futhi"};

    static {
        SORT_ALPHABETICALLY = "sort_alphabetically";
        SORT_CUSTOM = "sort_custom";
        SORT_BY_CATEGORIES = "sort_by_categories";
        INTENT_ARG_RANDOM_LIST_ID = "intent_arg_random_list_id";

        // This limit is only stored here; any check against it is done by code that reads it.
        MAX_NAME_LENGTH = 32;
    }
}
