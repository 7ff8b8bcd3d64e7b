// Test stand-in for the game's server (not the real server): the character sheet and the items a
// character holds. The items are the inventory the game keeps (GameApi.Hero: at most the book's
// inventory_space; gained items wait for space) with the character's gold. An item with a "slot"
// can be equipped there, one item a slot; an equipped item adds its "bonus" to the attributes the
// sheet shows. The sheet lists the slots that the character holds an item for.
package gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class ItemApi {

    private final World w;
    private final GameApi g;
    private final TradeApi trades;

    private ItemApi(World w, GameApi g, TradeApi trades) {
        this.w = w;
        this.g = g;
        this.trades = trades;
    }

    static void install(GameServer s, GameApi g, TradeApi trades) {
        ItemApi items = new ItemApi(s.world, g, trades);
        s.route("character/data", true, items::sheet);
        s.route("game/set_character_equipped_slot", true, items::equip);
        s.route("game/delete_character_items", true, items::delete);
    }

    private static JSONObject byId(JSONArray a, long id) {
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i).optLong("id") == id) {
                return a.optJSONObject(i);
            }
        }
        return null;
    }

    private boolean equipped(GameApi.Hero h, long[] inv) {
        Long at = h.equipped.get(g.items.get(inv[1]).optLong("slot"));
        return at != null && at == inv[0];
    }

    /** The sheet (SRCharacterData): abilities, attributes with the equipment's bonus, traits, items, slots, the pending offer. */
    private JSONObject sheet(GameServer.Req r) throws JSONException {
        World.Character ch = g.me(r);
        GameApi.Hero h = g.hero(ch);
        JSONObject o = g.training(r);
        JSONArray attrs = o.getJSONArray("attributes"), book = w.book.getJSONArray("attributes");
        for (int i = 0; i < attrs.length(); i++) {
            for (long[] inv : h.inventory) {
                JSONObject bonus = g.items.get(inv[1]).optJSONObject("bonus");
                if (bonus != null && equipped(h, inv)) {
                    attrs.getJSONObject(i).put("VALUE", attrs.getJSONObject(i).getLong("VALUE") + bonus.optLong(book.getJSONObject(i).getString("key")));
                }
            }
        }
        JSONArray traits = new JSONArray(), mine = g.stats.get(ch.classId).getJSONArray("traits");
        for (int i = 0; i < mine.length(); i++) {
            JSONObject t = byId(w.book.getJSONArray("traits"), mine.getLong(i));
            traits.put(new JSONObject().put("ATTRIBUTE_ID", t.getLong("id")).put("ATTRIBUTE_NAME", t.getString("name"))
                    .put("DESCRIPTION", t.getString("description")).put("VALUE", t.getLong("value")));
        }
        JSONArray items = new JSONArray(), slots = new JSONArray(), all = w.book.getJSONArray("slots");
        for (long[] inv : h.inventory) {
            items.put(g.itemJson(inv[0], inv[1]).put("IS_EQUIPPED", equipped(h, inv) ? "1" : "0"));
        }
        for (int i = 0; i < all.length(); i++) {
            JSONObject slot = all.getJSONObject(i);
            JSONArray fit = new JSONArray();
            Object on = JSONObject.NULL;
            for (long[] inv : h.inventory) {
                if (g.items.get(inv[1]).optLong("slot") == slot.getLong("id")) {
                    fit.put(g.itemJson(inv[0], inv[1]));
                    on = equipped(h, inv) ? inv[1] : on;
                }
            }
            if (fit.length() > 0) {
                slots.put(new JSONObject().put("ITEM_SLOT_ID", slot.getLong("id")).put("ITEM_SLOT_NAME", slot.getString("name"))
                        .put("DESCRIPTION", slot.getString("description")).put("ITEM_ID", on).put("INVENTORY", new JSONObject().put("items", fit)));
            }
        }
        return o.put("traits", traits).put("slots", slots).put("my_offer_id", trades.offerOf(ch.id))
                .put("items", new JSONObject().put("items", items).put("money", h.money).put("money_name", w.book.getString("money_name"))
                        .put("inventory_space", h.inventory.size()).put("inventory_space_all", w.book.getLong("inventory_space")));
    }

    /** Equips the first held item with item_id in slot_id, if it fits there. */
    private JSONObject equip(GameServer.Req r) throws JSONException {
        GameApi.Hero h = g.hero(g.me(r));
        JSONObject slot = byId(w.book.getJSONArray("slots"), r.id("slot_id", "slot"));
        for (long[] inv : h.inventory) {
            if (slot != null && inv[1] == r.id("item_id", "item") && g.items.get(inv[1]).optLong("slot") == slot.getLong("id")) {
                h.equipped.put(slot.getLong("id"), inv[0]);
                return sheet(r);
            }
        }
        throw new GameServer.Fail("This item does not fit that slot.");
    }

    /** Drops the inventory entries in items ("[ {"inventory_id":"12", …}, … ]"). */
    private JSONObject delete(GameServer.Req r) throws JSONException {
        GameApi.Hero h = g.hero(g.me(r));
        List<long[]> keep = new ArrayList<>(h.inventory);
        JSONArray drop = new JSONArray(r.get("items"));
        for (int i = 0; i < drop.length(); i++) {
            long id = drop.getJSONObject(i).optLong("inventory_id");
            if (!keep.removeIf(inv -> inv[0] == id)) {
                throw new GameServer.Fail("Unknown item.");
            }
        }
        h.inventory.retainAll(keep);
        return sheet(r);
    }
}
