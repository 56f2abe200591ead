/*
 * Exercises the list server directly through the app's HttpRequest, without Robolectric, with
 * devices B and C posting under their tokens. Before each test shareAndJoin has B share "Weekend"
 * and C join it by the returned code. The tests then check what enterList and exitList reply to
 * each device, and how unknown codes and checkouts are answered.
 */
package com.ixsavo.shoppinglist.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixsavo.shoppinglist.AppHost;
import com.ixsavo.shoppinglist.listeners.HttpRequest;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The server stand-in's rules the sharing jobs rest on, through the requests the devices post:
 * B shares "Weekend" (Milk, Bread) and C joins it.
 */
public class ListServerTest {

    /**
     * Empty until shareAndJoin stores the server's reply, so the share_list request itself carries
     * an empty random_server_id.
     */
    private String code = "";

    /** A device's request: its token, the endpoint, then name/value pairs (the list's code unless given). */
    private JsonObject post(String token, String endpoint, String... params) {
        HttpRequest request = new HttpRequest().addParam("gcm_reg_id", token).addParam("random_server_id", code);
        for (int i = 0; i < params.length; i += 2) request.addParam(params[i], params[i + 1]);
        // The reply must parse as a JSON object, or getAsJsonObject throws and fails the test.
        return new JsonParser().parse(request.post(endpoint)).getAsJsonObject();
    }

    /** The reply's changes as "change item-id name". */
    private static List<String> changes(JsonObject reply) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : reply.getAsJsonArray("changes")) {
            JsonObject item = e.getAsJsonObject().getAsJsonObject("item_new");
            // A change "added" whose item_new has r c1 and n Cheese becomes "added c1 Cheese".
            out.add(e.getAsJsonObject().get("change").getAsString() + " " + item.get("r").getAsString() + " " + item.get("n").getAsString());
        }
        return out;
    }

    @Before
    public void shareAndJoin() throws Exception {
        AppHost.startServer();
        code = post("B", "share_list", "name", "Weekend", "random_id", "WEEKENDX",
                "shopping_list", "{items:[{n:Milk,r:m1},{n:Bread,r:b1}]}").get("random_id").getAsString();
        post("C", "participate_list");
    }

    @Test
    public void enterListRepliesWhatTheParticipantHasNotGotOnce() {
        post("B", "gcmAction", "gcm_action", "ADDED", "random_id", "c1", "gcm_action_details", "Cheese");
        post("B", "gcmAction", "gcm_action", "RENAMED", "random_id", "b1", "gcm_action_details", "Rye bread");
        post("B", "gcmAction", "gcm_action", "BOUGHT", "random_id", "m1");
        post("B", "gcmAction", "gcm_action", "MARKED", "random_id", "m1");
        post("B", "gcmAction", "gcm_action", "REMOVED", "random_id", "b1");

        JsonObject reply = post("C", "enterList");
        // The reply is grouped as bought, marked, added, removed rather than in posting order.
        // Bread, renamed and then removed, appears only as removed under its old name.
        assertEquals(Arrays.asList("bought m1 Milk", "marked m1 Milk", "added c1 Cheese", "removed b1 Bread"), changes(reply));
        assertEquals(2, reply.get("num_of_part").getAsInt());
        // A second enterList has nothing new for C, and B, whose own actions these were, is owed
        // nothing.
        assertFalse(post("C", "enterList").get("is_changed").getAsBoolean());
        assertFalse(post("B", "enterList").get("is_changed").getAsBoolean());
    }

    @Test
    public void exitListTakesTheUploadAndRepliesOnlyWhatTheDeviceLacksUntilNoneIsLeft() {
        post("B", "gcmAction", "gcm_action", "ADDED", "random_id", "c1", "gcm_action_details", "Cheese");
        // C's copy has Milk bought, a new Jam, and no Bread.
        String upload = "{items:[{n:Milk,s:bought,r:m1},{n:Jam,r:j1}]}";

        // The reply carries only Cheese, the one change C's upload lacks.
        assertEquals(Arrays.asList("added c1 Cheese"), changes(post("C", "exitList", "shopping_list", upload)));
        // Once the upload contains Cheese, nothing is left to reply.
        assertFalse(post("C", "exitList", "shopping_list", "{items:[{n:Milk,s:bought,r:m1},{n:Jam,r:j1},{n:Cheese,r:c1}]}").get("is_changed").getAsBoolean());
        // B receives C's upload as changes, and Bread's absence from it counts as a removal.
        assertEquals(Arrays.asList("bought m1 Milk", "added j1 Jam", "removed b1 Bread"), changes(post("B", "enterList")));
    }

    @Test
    public void unknownCodesAndLeavingParticipantsGetNoList() {
        JsonObject unknown = post("C", "participate_list", "random_server_id", "ZZZZ9999");
        assertFalse(unknown.get("status").getAsString().contains("success"));
        assertFalse(unknown.get("message").getAsString().isEmpty());
        // The unknown code gets the message LIST_DONT_EXISTS from enterList.
        assertEquals("LIST_DONT_EXISTS", post("C", "enterList", "random_server_id", "ZZZZ9999").get("message").getAsString());

        post("C", "setUsername", "username", "Carol");
        assertEquals(2, post("B", "getParticipants", "random_id", code).getAsJsonArray("friends").size());
        assertEquals("success", post("C", "participating_checkout").get("status").getAsString());
        assertEquals("LIST_DONT_EXISTS", post("C", "enterList").get("message").getAsString());
        // After checkout only B remains, listed under the name "user" because B never set one.
        assertEquals("[\"user\"]", post("B", "getParticipants", "random_id", code).getAsJsonArray("friends").toString());
        assertEquals(1, post("B", "enterList").get("num_of_part").getAsInt());
    }
}
