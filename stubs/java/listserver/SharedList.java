// Stand-in for the app's backend (not the real one): one shared list as ListServer keeps it.
// Written from the app's callers only: items are shaped like data/ShoppingListMin.Item (JSON keys
// n, s, m, r, mod, c) and changes like utils/Changes.ItemChanges (change, item_new, item_old).
package listserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class SharedList {

    static class Item {
        String n = "";
        String s = "init";
        int m;
        String r;
        String mod = "";
        String c = "";

        Item copy() {
            Item i = new Item();
            i.n = n; i.s = s; i.m = m; i.r = r; i.mod = mod; i.c = c;
            return i;
        }
    }

    /** The body of ShoppingListMin: {"items": [...]}. */
    static class Items {
        List<Item> items = new ArrayList<>();
    }

    static class Change {
        String change;
        Item item_new;
        Item item_old;

        Change(String change, Item itemNew, Item itemOld) {
            this.change = change; this.item_new = itemNew; this.item_old = itemOld;
        }
    }

    final String code;
    final String name;
    final String randName;
    final int serverId;
    List<Item> items;
    /** Per participant (gcm_reg_id): the items that participant has as far as the server knows. */
    final Map<String, List<Item>> seen = new LinkedHashMap<>();

    SharedList(String code, String name, String randName, int serverId, List<Item> items) {
        this.code = code; this.name = name; this.randName = randName; this.serverId = serverId;
        this.items = items;
    }

    static Item find(List<Item> list, String r) {
        for (Item i : list) if (Objects.equals(i.r, r)) return i;
        return null;
    }

    static List<Item> copy(List<Item> list) {
        List<Item> out = new ArrayList<>();
        for (Item i : list) out.add(i.copy());
        return out;
    }

    /** The changes that turn {@code have} into {@code want}, in the app's order: rename, status, mark. */
    static List<Change> diff(List<Item> have, List<Item> want) {
        List<Change> out = new ArrayList<>();
        for (Item w : want) {
            Item h = find(have, w.r);
            if (h == null) {
                out.add(new Change("added", w, w));
                continue;
            }
            if (!Objects.equals(h.n, w.n)) out.add(new Change("renamed", w, h));
            if (!Objects.equals(h.s, w.s)) out.add(new Change("bought".equals(w.s) ? "bought" : "returned", w, h));
            if (h.m != w.m) out.add(new Change(w.m == 1 ? "marked" : "unmarked", w, h));
        }
        for (Item h : have) {
            if (find(want, h.r) == null) out.add(new Change("removed", h, h));
        }
        return out;
    }

    /**
     * Carries into the stored items what a device changed since {@code base} (what it last had):
     * items it added, items it removed and fields it edited.
     */
    void mergeDeviceChanges(List<Item> base, List<Item> local) {
        for (Item l : local) {
            Item b = find(base, l.r);
            Item s = find(items, l.r);
            if (b == null) {
                if (s == null) items.add(l.copy());
            } else if (s != null) {
                boolean edited = false;
                if (!Objects.equals(l.n, b.n)) { s.n = l.n; edited = true; }
                if (!Objects.equals(l.s, b.s)) { s.s = l.s; edited = true; }
                if (l.m != b.m) { s.m = l.m; edited = true; }
                if (!Objects.equals(l.c, b.c)) { s.c = l.c; edited = true; }
                if (edited) s.mod = l.mod;
            }
        }
        for (Item b : base) {
            if (find(local, b.r) == null) items.remove(find(items, b.r));
        }
    }

    /**
     * Applies one push action (enums/Action name) to a list of items, as the app's push receiver
     * applies it to its database. Actions that are not about an item leave the list as it is.
     */
    static void apply(List<Item> list, Map<String, String> p, JsonArray gcmItems) {
        String action = p.getOrDefault("gcm_action", "");
        String r = p.get("random_id");
        String time = p.getOrDefault("gcm_time", "");
        String category = p.getOrDefault("gcm_category", "");
        if (action.equals("ADDED")) {
            add(list, r, p.getOrDefault("gcm_action_details", ""), category, time);
            return;
        }
        if (action.equals("ADDED_MULTIPLE")) {
            if (gcmItems == null) return;
            for (JsonElement e : gcmItems) {
                JsonObject o = e.getAsJsonObject();
                add(list, str(o, "randomId"), str(o, "name"), category, time);
            }
            return;
        }
        Item item = find(list, r);
        if (item == null) return;
        switch (action) {
            case "REMOVED": list.remove(item); return;
            case "MARKED": item.m = 1; break;
            case "UNMARKED": item.m = 0; break;
            case "BOUGHT": item.s = "bought"; break;
            case "RETURNED": item.s = "init"; break;
            case "RENAMED": item.n = p.getOrDefault("gcm_action_details", ""); break;
            case "CATEGORY_CHANGED":
                if (category.isEmpty()) return;
                item.c = category;
                break;
            default: return;
        }
        item.mod = time;
    }

    private static void add(List<Item> list, String r, String name, String category, String time) {
        if (find(list, r) != null) return;
        Item i = new Item();
        i.n = name; i.r = r; i.c = category; i.mod = time;
        list.add(i);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
