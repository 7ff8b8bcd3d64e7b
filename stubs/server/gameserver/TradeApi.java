// Test stand-in for the game's server (not the real server): trades between the characters of a
// campaign. A character offers items and gold it holds for items and gold another character holds
// (trade/make_offer); it has at most one offer pending and may take it back (trade/reject_offer).
// The other player learns of the offer from the game-state poll's trade_notification (NOTIFICATION_ID
// 1 for an offer, 2 for any other news), which stays until trade/reset_notification, and accepts or
// rejects it; the one who offered then learns the answer the same way. An accepted trade moves what
// both sides offered if they still hold it; an item with no space left waits with the gained items.
package gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TradeApi {

    /** A pending offer: what the one who offers (from) gives and what it asks of the other (to). */
    static final class Trade {
        long id, from, to, offerMoney, requestMoney;
        final List<Long> offer = new ArrayList<>(), request = new ArrayList<>();   // inventory ids
    }

    private final World w;
    private final GameApi g;
    private final Map<Long, Trade> trades = new LinkedHashMap<>();
    private long nextTrade = 1, nextNotice = 1;

    private TradeApi(World w, GameApi g) {
        this.w = w;
        this.g = g;
    }

    static TradeApi install(GameServer s, GameApi g) {
        TradeApi t = new TradeApi(s.world, g);
        s.route("trade/get_items", true, t::items);
        s.route("trade/make_offer", true, t::offer);
        s.route("trade/get_offer", true, t::view);
        s.route("trade/get_offer_id", true, r -> ok().put("trade_id", t.incoming(g.me(r)).id));
        s.route("trade/accept_offer", true, t::accept);
        s.route("trade/reject_offer", true, t::reject);
        s.route("trade/reset_notification", true, r -> {
            List<JSONObject> notices = g.hero(g.me(r)).notices;
            if (!notices.isEmpty()) {
                notices.remove(0);
            }
            return ok();
        });
        return t;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "OK");
    }

    /** The id of the character's pending offer (the sheet's my_offer_id), or JSON null. */
    Object offerOf(long characterId) {
        for (Trade t : trades.values()) {
            if (t.from == characterId) {
                return t.id;
            }
        }
        return JSONObject.NULL;
    }

    /** The offer made to the character that came first. */
    private Trade incoming(World.Character ch) {
        for (Trade t : trades.values()) {
            if (t.to == ch.id) {
                return t;
            }
        }
        throw new GameServer.Fail("There is no trade offer for you.");
    }

    /** The character target_id, another one in the campaign. */
    private World.Character partner(GameServer.Req r, World.Character me) {
        World.Character p = w.characters.get(r.id("target_id", "character"));
        if (p == null || p.campaignId != me.campaignId || p.id == me.id) {
            throw new GameServer.Fail("This character is not in your adventure.");
        }
        return p;
    }

    private JSONArray itemsJson(World.Character ch, List<Long> only) throws JSONException {
        JSONArray list = new JSONArray();
        for (long[] inv : g.hero(ch).inventory) {
            if (only == null || only.contains(inv[0])) {
                list.put(g.itemJson(inv[0], inv[1]));
            }
        }
        return list;
    }

    private JSONObject holdings(World.Character ch) throws JSONException {
        return new JSONObject().put("money", g.hero(ch).money).put("money_name", w.book.getString("money_name")).put("items", itemsJson(ch, null));
    }

    /** What the two sides of a trade hold: data1 the asking character's, data2 target_id's. */
    private JSONObject items(GameServer.Req r) throws JSONException {
        World.Character me = g.me(r);
        return ok().put("data1", holdings(me)).put("data2", holdings(partner(r, me)));
    }

    private static boolean holds(GameApi.Hero h, List<Long> items, long money) {
        int held = 0;
        for (long[] inv : h.inventory) {
            held += items.contains(inv[0]) ? 1 : 0;
        }
        return money >= 0 && money <= h.money && held == items.size() && new HashSet<>(items).size() == held;
    }

    /** One side of an offer, "{ "money": 5, "items": [ 101,102] }", which the character must hold: its gold. */
    private long side(String json, World.Character ch, List<Long> items) throws JSONException {
        JSONObject o = new JSONObject(json);
        for (int i = 0; o.optJSONArray("items") != null && i < o.getJSONArray("items").length(); i++) {
            items.add(o.getJSONArray("items").getLong(i));
        }
        if (!holds(g.hero(ch), items, o.optLong("money"))) {
            throw new GameServer.Fail(ch.name + " does not hold what the offer names.");
        }
        return o.optLong("money");
    }

    private JSONObject offer(GameServer.Req r) throws JSONException {
        World.Character me = g.me(r), other = partner(r, me);
        if (offerOf(me.id) != JSONObject.NULL) {
            throw new GameServer.Fail("You have a trade offer pending already.");
        }
        Trade t = new Trade();
        t.offerMoney = side(r.get("offer"), me, t.offer);
        t.requestMoney = side(r.get("request"), other, t.request);
        t.id = nextTrade++;
        t.from = me.id;
        t.to = other.id;
        trades.put(t.id, t);
        tell(other, me, 1, me.name + " offers you a trade.");
        return ok().put("trade_id", t.id);
    }

    private JSONObject view(GameServer.Req r) throws JSONException {
        World.Character me = g.me(r);
        Trade t = incoming(me);
        World.Character from = w.characters.get(t.from);
        return ok().put("TRADE_ID", t.id).put("CHARACTER_NAME", from.name).put("MONEY_NAME", w.book.getString("money_name"))
                .put("REQUEST_ITEMS", itemsJson(me, t.request)).put("REQUEST_MONEY", t.requestMoney)
                .put("OFFER_ITEMS", itemsJson(from, t.offer)).put("OFFER_MONEY", t.offerMoney);
    }

    /** The pending offer trade_id, made to the character or (mine) by it. */
    private Trade open(GameServer.Req r, World.Character ch, boolean mine) {
        Trade t = trades.get(r.id("trade_id", "trade offer"));
        if (t == null || !(t.to == ch.id || (mine && t.from == ch.id))) {
            throw new GameServer.Fail("This trade offer is not open any more.");
        }
        trades.remove(t.id);
        return t;
    }

    private JSONObject accept(GameServer.Req r) throws JSONException {
        World.Character me = g.me(r);
        Trade t = open(r, me, false);
        World.Character from = w.characters.get(t.from);
        GameApi.Hero a = g.hero(from), b = g.hero(me);
        if (!holds(a, t.offer, t.offerMoney) || !holds(b, t.request, t.requestMoney)) {
            throw new GameServer.Fail("This trade cannot be made any more: the items or the gold have changed hands.");
        }
        List<long[]> given = take(a, t.offer, t.offerMoney), asked = take(b, t.request, t.requestMoney);
        give(b, given, t.offerMoney);
        give(a, asked, t.requestMoney);
        tell(from, me, 2, me.name + " accepts your trade offer.");
        return ok();
    }

    private JSONObject reject(GameServer.Req r) throws JSONException {
        World.Character me = g.me(r);
        Trade t = open(r, me, true);
        boolean mine = t.from == me.id;
        tell(w.characters.get(mine ? t.to : t.from), me, 2, me.name + (mine ? " takes back the trade offer." : " rejects your trade offer."));
        return ok();
    }

    private static List<long[]> take(GameApi.Hero h, List<Long> items, long money) {
        List<long[]> taken = new ArrayList<>();
        h.inventory.removeIf(inv -> items.contains(inv[0]) && taken.add(inv));
        h.equipped.values().removeAll(items);
        h.money -= money;
        return taken;
    }

    private void give(GameApi.Hero h, List<long[]> items, long money) throws JSONException {
        for (long[] inv : items) {
            if (h.inventory.size() < w.book.getLong("inventory_space")) {
                h.inventory.add(inv);
            } else {
                h.gained.add(inv[1]);
            }
        }
        h.money += money;
    }

    private void tell(World.Character to, World.Character from, int kind, String text) throws JSONException {
        g.hero(to).notices.add(new JSONObject().put("NOTIFICATION_ID", kind).put("NOTIFICATION_TO_CHARACTER_ID", nextNotice++)
                .put("CHARACTER_ID", to.id).put("SENDER_ID", from.id).put("CHARACTER_NAME", from.name)
                .put("CAMPAIGN_ID", to.campaignId).put("TEXT", text));
    }
}
