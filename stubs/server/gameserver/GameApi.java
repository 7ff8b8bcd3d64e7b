// Test stand-in for the game's server (not the real server): the game-state poll and the story
// requests. A campaign's characters read one page at a time, in timed action rounds:
// - A round lasts its campaign's duration; every living character starts it with action_points. A story
//   choice spends all of them (a vote); an ability spends its "ap". When every living character
//   has spent its points, or the time is up, the round ends: a story page moves to the page of
//   the most voted choice (the first voted wins a tie; with no vote to next_page_id or nowhere),
//   an encounter's enemies strike the first living character. Then a new round begins.
// - Entering a page adds its story lines, hurts every character by its "damage" (at 0 health a
//   character is defeated until revived for a credit) and gives its "items": into the inventory
//   while there is space, else they wait until the player chooses what to keep.
// - An encounter is won when all its enemies are down; then its page's choices are offered. An
//   ability costs its ap, mana and credits and hurts an enemy (not one whose restriction makes it
//   immune to the ability's kind) or heals; its rank (raised by training) adds to its damage.
// - Chapter-end (-1) and book-end (-11, -12, -13) choices are not votes: game/end_chapter may gain
//   a level with points to spend, game/new_chapter spends them and goes on to the next chapter,
//   game/end_book_N ends the book as book_ends says.
// The poll's last_update is a hash of the state it shows, so any change gives a new one.
package gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GameApi {

    /** A character in play, made from its class when first needed. */
    static final class Hero {
        long hp, mana, ap, abilityPoints, attributePoints, endedPage;
        boolean dead;
        final Map<Long, Long> abilities = new LinkedHashMap<>(), attributes = new LinkedHashMap<>();
        final List<long[]> inventory = new ArrayList<>();   // {inventory id, item id}
        final List<Long> gained = new ArrayList<>();         // items waiting for space
        long money;                                          // gold, from the class (ItemApi, TradeApi)
        final Map<Long, Long> equipped = new HashMap<>();    // slot -> inventory id (ItemApi)
        final List<JSONObject> notices = new ArrayList<>(); // trade notifications; the poll shows the first (TradeApi)
    }

    /** A campaign's way through the book: the pages visited with their story lines, and the round. */
    static final class Run {
        final List<long[]> visits = new ArrayList<>();      // {page id, index of its first line}
        final List<JSONObject> lines = new ArrayList<>();   // {ID, TEXT, PAGE}
        final Map<Long, Long> votes = new LinkedHashMap<>(); // character -> choice
        final List<long[]> enemies = new ArrayList<>();      // {enemy index, health}
        long deadline;
    }

    private final World w;
    private final Map<Long, Hero> heroes = new HashMap<>();
    private final Map<Long, Run> runs = new HashMap<>();
    final Map<Long, JSONObject> abilities = new HashMap<>(), items = new HashMap<>(), stats = new HashMap<>(),
            encounters = new HashMap<>(), chapterEnds = new HashMap<>(), bookEnds = new HashMap<>();
    private final Map<String, String> icons = new HashMap<>();  // restriction icon colour -> image URL
    private long nextInventory = 1;

    private GameApi(World w) throws JSONException {
        this.w = w;
        index("abilities", "id", abilities);
        index("items", "id", items);
        index("class_stats", "class_id", stats);
        index("encounters", "page_id", encounters);
        index("chapter_ends", "page_id", chapterEnds);
        index("book_ends", "end", bookEnds);
        for (JSONObject e : encounters.values()) {
            JSONArray foes = e.getJSONArray("enemies");
            for (int i = 0; i < foes.length(); i++) {
                JSONArray rs = foes.getJSONObject(i).optJSONArray("restrictions");
                for (int j = 0; rs != null && j < rs.length(); j++) {
                    icons.computeIfAbsent(rs.getJSONObject(j).getString("icon"), colour -> w.imageUrl(w.addImage(0, "image/png",
                            World.solidPng(32, 32, Integer.parseInt(colour.substring(1), 16))).id));
                }
            }
        }
    }

    private void index(String key, String id, Map<Long, JSONObject> into) throws JSONException {
        JSONArray a = w.book.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            into.put(a.getJSONObject(i).getLong(id), a.getJSONObject(i));
        }
    }

    static GameApi install(GameServer s) {
        GameApi g;
        try {
            g = new GameApi(s.world);
        } catch (JSONException e) {
            throw new IllegalStateException("gameserver/book.json: " + e, e);
        }
        s.route("game/get_data", true, g::data);
        s.route("game/execute_choice", true, g::choose);
        s.route("game/get_encounter_targets", true, g::targets);
        s.route("game/execute_ability", true, g::ability);
        s.route("game/reviving_character", true, g::revive);
        s.route("game/end_chapter", true, g::endChapter);
        s.route("character/real_attributes", true, g::training);
        s.route("game/new_chapter", true, g::newChapter);
        for (int n = 1; n <= 3; n++) {
            int end = n;
            s.route("game/end_book_" + n, true, r -> g.endBook(r, end));
        }
        s.route("game/get_character_distributed_items", true, g::distributed);
        s.route("game/accept_character_items", true, g::accept);
        return g;
    }

    // ---- state ----

    /** The request's own character, in the request's campaign, with the round brought up to date. */
    World.Character me(GameServer.Req r) throws JSONException {
        World.Character ch = w.characters.get(r.id("character_id", "character"));
        if (ch == null || ch.userId != r.user.id || ch.campaignId == 0 || !r.get("campaign_id").equals(String.valueOf(ch.campaignId))) {
            throw new GameServer.Fail("This character is not in this adventure.");
        }
        Run run = run(ch.campaignId);
        if (System.currentTimeMillis() >= run.deadline) {
            endRound(ch.campaignId, true);
        }
        return ch;
    }

    private Run run(long campaignId) throws JSONException {
        Run run = runs.get(campaignId);
        if (run == null) {
            run = new Run();
            runs.put(campaignId, run);
            enter(campaignId, w.campaigns.get(campaignId).pageId);
        }
        return run;
    }

    Hero hero(World.Character ch) throws JSONException {
        Hero h = heroes.get(ch.id);
        if (h == null) {
            h = new Hero();
            JSONObject s = stats.get(ch.classId);
            for (long id : ids(s.getJSONArray("abilities"))) {
                h.abilities.put(id, 1L);
            }
            JSONArray base = s.getJSONArray("attributes");
            for (int i = 0; i < base.length(); i++) {
                h.attributes.put((long) i + 1, base.getLong(i));
            }
            for (long item : ids(s.getJSONArray("items"))) {
                h.inventory.add(new long[]{nextInventory++, item});
            }
            heroes.put(ch.id, h);
            h.money = s.optLong("money");
            h.hp = maxHp(ch);
            h.mana = maxMana(ch);
            h.ap = w.book.getLong("action_points");
        }
        return h;
    }

    private long maxHp(World.Character ch) {
        return stats.get(ch.classId).optLong("health") + 2 * (ch.level - 1);
    }

    private long maxMana(World.Character ch) {
        return stats.get(ch.classId).optLong("mana") + ch.level - 1;
    }

    List<World.Character> party(long campaignId) {
        List<World.Character> list = new ArrayList<>();
        for (long id : w.campaigns.get(campaignId).characterIds) {
            list.add(w.characters.get(id));
        }
        return list;
    }

    private static List<Long> ids(JSONArray a) {
        List<Long> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.optLong(i));
        }
        return list;
    }

    private void line(Run run, String text) throws JSONException {
        run.lines.add(new JSONObject().put("ID", run.lines.size() + 1).put("TEXT", text));
    }

    private JSONObject choice(JSONObject page, long id) {
        JSONArray cs = page.optJSONArray("choices");
        for (int i = 0; cs != null && i < cs.length(); i++) {
            if (cs.optJSONObject(i).optLong("id") == id) {
                return cs.optJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject foe(long pageId, long[] enemy) throws JSONException {
        return encounters.get(pageId).getJSONArray("enemies").getJSONObject((int) enemy[0]);
    }

    private boolean fighting(Run run) {
        for (long[] e : run.enemies) {
            if (e[1] > 0) {
                return true;
            }
        }
        return false;
    }

    /** Moves the campaign to the page: its story lines, damage, items, enemies and a new round. */
    private void enter(long campaignId, long pageId) throws JSONException {
        World.Campaign c = w.campaigns.get(campaignId);
        Run run = runs.get(campaignId);
        JSONObject page = w.pages.get(pageId);
        c.pageId = pageId;
        run.visits.add(new long[]{pageId, run.lines.size()});
        JSONArray lines = page.optJSONArray("lines");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            line(run, lines.getString(i));
        }
        for (World.Character ch : party(campaignId)) {
            Hero h = hero(ch);
            if (page.optLong("damage") > 0 && !h.dead) {
                hurt(run, ch, page.getString("damage_by"), page.optLong("damage"));
            }
            for (long item : ids(page.optJSONArray("items"))) {
                if (h.inventory.size() < w.book.getLong("inventory_space")) {
                    h.inventory.add(new long[]{nextInventory++, item});
                } else {
                    h.gained.add(item);
                }
                line(run, ch.name + " gains " + items.get(item).getString("name") + ".");
            }
        }
        run.enemies.clear();
        JSONObject e = encounters.get(pageId);
        for (int i = 0; e != null && i < e.getJSONArray("enemies").length(); i++) {
            run.enemies.add(new long[]{i, e.getJSONArray("enemies").getJSONObject(i).getLong("health")});
        }
        newRound(campaignId);
    }

    private void newRound(long campaignId) throws JSONException {
        Run run = runs.get(campaignId);
        run.votes.clear();
        JSONObject page = w.pages.get(w.campaigns.get(campaignId).pageId);
        run.deadline = System.currentTimeMillis() + 1000 * page.optLong("round_seconds", w.campaigns.get(campaignId).roundSeconds);
        for (World.Character ch : party(campaignId)) {
            Hero h = hero(ch);
            h.ap = h.dead ? 0 : w.book.getLong("action_points");
        }
    }

    /** Ends the round when every living character has spent its points, or (timeUp) in any case. */
    private void endRound(long campaignId, boolean timeUp) throws JSONException {
        List<World.Character> party = party(campaignId);
        for (World.Character ch : party) {
            if (!timeUp && hero(ch).ap > 0) {
                return;
            }
        }
        Run run = runs.get(campaignId);
        JSONObject page = w.pages.get(w.campaigns.get(campaignId).pageId);
        if (fighting(run)) {
            for (long[] e : run.enemies) {
                for (World.Character ch : party) {
                    if (e[1] > 0 && !hero(ch).dead) {
                        hurt(run, ch, "The " + foe(page.getLong("id"), e).getString("name"), foe(page.getLong("id"), e).getLong("damage"));
                        break;
                    }
                }
            }
        } else if (!run.votes.isEmpty()) {
            Map<Long, Integer> count = new LinkedHashMap<>();
            long best = 0;
            for (long v : run.votes.values()) {
                count.merge(v, 1, Integer::sum);
                best = best == 0 || count.get(v) > count.get(best) ? v : best;
            }
            enter(campaignId, choice(page, best).getLong("to"));
            return;
        } else if (page.optLong("next_page_id") > 0) {
            enter(campaignId, page.getLong("next_page_id"));
            return;
        }
        newRound(campaignId);
    }

    private void hurt(Run run, World.Character ch, String by, long damage) throws JSONException {
        Hero h = hero(ch);
        h.hp = Math.max(0, h.hp - damage);
        line(run, by + " hurts " + ch.name + ": " + damage + " damage.");
        if (h.hp == 0) {
            h.dead = true;
            h.ap = 0;
            line(run, ch.name + " is defeated.");
        }
    }

    // ---- the game-state poll ----

    private JSONObject data(GameServer.Req r) throws JSONException {
        World.Character ch = me(r);
        Hero h = hero(ch);
        World.Campaign c = w.campaigns.get(ch.campaignId);
        Run run = runs.get(c.id);
        JSONObject page = w.pages.get(c.pageId);
        JSONObject o = new JSONObject();
        o.put("status", "OK");
        o.put("campaign_id", String.valueOf(c.id));
        o.put("character_id", ch.id);
        o.put("page_id", c.pageId);
        JSONArray chars = new JSONArray();
        for (World.Character m : party(c.id)) {
            if (m.id != ch.id) {  // the other characters; the player's own comes apart
                chars.put(characterJson(m));
            }
        }
        o.put("campaign_characters", chars);
        o.put("character_attributes", characterJson(ch));
        o.put("trade_notification", h.notices.isEmpty() ? null : h.notices.get(0));
        JSONArray earlier = new JSONArray();
        for (int i = 0; i < run.visits.size() - 1; i++) {
            earlier.put(pageJson(c.id, i));
        }
        o.put("page_info", earlier);
        o.put("current_page", pageJson(c.id, run.visits.size() - 1));
        JSONArray choices = new JSONArray();
        JSONArray cs = page.getJSONArray("choices");
        for (int i = 0; !fighting(run) && i < cs.length(); i++) {
            JSONObject to = w.pages.get(cs.getJSONObject(i).getLong("to"));
            choices.put(new JSONObject().put("CHOICE_ID", cs.getJSONObject(i).getString("id")).put("TEXT", cs.getJSONObject(i).getString("text"))
                    .put("DESTINATION_PAGE_ID", to.getLong("id")).put("DESTINATION_PAGE", new JSONObject().put("PAGE_ID", to.getLong("id")).put("TEXT", to.getString("text"))));
        }
        o.put("choices", new JSONObject().put("choices", choices));
        JSONArray usable = new JSONArray();
        for (Map.Entry<Long, Long> a : h.abilities.entrySet()) {
            if (fighting(run)) {  // the class's abilities in a fight; the button ones anywhere
                usable.put(abilityJson(a.getKey(), a.getValue()));
            }
        }
        for (JSONObject a : abilities.values()) {
            if (a.optInt("button") == 1) {
                usable.put(abilityJson(a.getLong("id"), 1));
            }
        }
        o.put("abilities", usable);
        o.put("encounter", encounters.containsKey(c.pageId) ? "true" : "false");
        o.put("encounter_completed", encounters.containsKey(c.pageId) && !fighting(run) ? "true" : "false");
        o.put("is_completed", c.bookCompleted ? 1 : 0);
        o.put("items_exist", h.gained.isEmpty() ? "false" : "true");
        o.put("choice_help_text", w.book.getJSONObject("choice_help_texts").getString(c.bookCompleted ? "completed" : "running"));
        o.put("is_game_creator", c.creatorUserId == r.user.id ? "1" : "0");
        o.put("credits", String.valueOf(r.user.credits));
        o.put("paypal_choices", w.paypalChoices());
        o.put("money_name", w.book.getString("money_name"));
        o.put("rate_message", w.book.getString("rate_message"));
        o.put("invitation_subject", "Join me in " + w.title);
        o.put("invitation_text", ch.name + " invites you to an adventure in " + w.title + ".");
        o.put("invitation_link", InviteApi.invitationLink(c));
        o.put("round_ends", run.deadline);
        String version = "v" + Integer.toHexString(o.toString().hashCode());
        if (version.equals(r.get("last_update"))) {
            return new JSONObject().put("status", "OK").put("last_update", version);
        }
        long left = Math.max(0, (run.deadline - System.currentTimeMillis() + 999) / 1000);
        return o.put("last_update", version).put("total_seconds_left", left).put("minutes_left", left / 60).put("seconds_left", left % 60);
    }

    /** A visited page in the shape of SRPageInfo; the current one tells who is defeated. */
    private JSONObject pageJson(long campaignId, int visit) throws JSONException {
        Run run = runs.get(campaignId);
        long pageId = run.visits.get(visit)[0];
        JSONObject page = w.pages.get(pageId);
        StringBuilder text = new StringBuilder(page.getString("text"));
        JSONArray lines = new JSONArray();
        int end = visit + 1 < run.visits.size() ? (int) run.visits.get(visit + 1)[1] : run.lines.size();
        for (int i = (int) run.visits.get(visit)[1]; i < end; i++) {
            lines.put(run.lines.get(i));
        }
        for (World.Character m : party(campaignId)) {
            if (visit == run.visits.size() - 1 && hero(m).dead) {
                text.append("<div id=\"defeated_character").append(m.id).append("\"></div>");
            }
        }
        return new JSONObject().put("PAGE_ID", pageId).put("TEXT", text.toString()).put("IMAGE_URL", page.optString("image"))
                .put("CHAPTER_ID", page.getString("chapter_id")).put("PAGE_TYPE", page.getString("type"))
                .put("ACTION_ROUND", String.valueOf(visit + 1)).put("END_CHAPTER", chapterEnds.containsKey(pageId) ? "1" : "0")
                .put("CHOICE_LABEL_TEXT", page.getString("choice_label")).put("STORY_TEXT", lines);
    }

    private JSONObject characterJson(World.Character m) throws JSONException {
        Hero h = hero(m);
        JSONObject o = new JSONObject();
        o.put("character_id", m.id);
        o.put("CHARACTER_ID", m.id);
        o.put("character_name", m.name);
        o.put("class_name", w.classes.get(m.classId).name);
        o.put("user_id", m.userId);
        o.put("level", m.level);
        o.put("health_points", h.hp);
        o.put("max_health_points", maxHp(m));
        o.put("ability_points", h.mana);
        o.put("max_ability_points", maxMana(m));
        o.put("action_points", h.ap);
        o.put("max_action_points", w.book.getLong("action_points"));
        JSONArray attrs = w.book.getJSONArray("attributes");
        for (int i = 0; i < attrs.length(); i++) {
            o.put(attrs.getJSONObject(i).getString("key"), h.attributes.get(attrs.getJSONObject(i).getLong("id")));
        }
        o.put("inventory_space", w.book.getLong("inventory_space"));
        o.put("money", h.money);
        o.put("dead", h.dead ? 1 : 0);
        o.put("count_towards_max", 1);
        o.put("image", w.imageJson(m.imageId));
        return o;
    }

    private JSONObject abilityJson(long id, long rank) throws JSONException {
        JSONObject a = abilities.get(id);
        return new JSONObject().put("ABILITY_ID", id).put("ABILITY_NAME", a.getString("name")).put("ABILITY_PREFIX", a.getString("prefix"))
                .put("PREFIX", a.getString("prefix")).put("DESCRIPTION", a.getString("description")).put("VALUE", rank)
                .put("SHOW_AS_BUTTON", a.optInt("button") == 1 ? "1" : "0");
    }

    // ---- choices and abilities ----

    private Hero alive(World.Character ch) throws JSONException {
        Hero h = hero(ch);
        if (h.dead) {
            throw new GameServer.Fail(ch.name + " is defeated. Revive " + ch.name + " to act again.");
        }
        return h;
    }

    private JSONObject choose(GameServer.Req r) throws JSONException {
        World.Character ch = me(r);
        Hero h = alive(ch);
        Run run = runs.get(ch.campaignId);
        JSONObject c = choice(w.pages.get(w.campaigns.get(ch.campaignId).pageId), r.id("choice_id", "choice"));
        if (c == null || c.getLong("id") < 0 || fighting(run)) {
            throw new GameServer.Fail("This choice is not open on the current page.");
        }
        if (h.ap <= 0) {
            throw new GameServer.Fail(ch.name + " has no action points left in this round.");
        }
        h.ap = 0;
        run.votes.put(ch.id, c.getLong("id"));
        ch.lastChoice = c.getString("text");
        line(run, ch.name + " chooses: " + c.getString("text") + ".");
        endRound(ch.campaignId, false);
        return new JSONObject().put("status", "OK");
    }

    /** The ability, if the character has it (its class's, or one every character has). */
    private JSONObject abilityOf(Hero h, GameServer.Req r) {
        JSONObject a = abilities.get(r.id("ability_id", "ability"));
        if (a == null || !(h.abilities.containsKey(a.optLong("id")) || a.optInt("button") == 1)) {
            throw new GameServer.Fail("Unknown ability.");
        }
        return a;
    }

    private JSONObject targets(GameServer.Req r) throws JSONException {
        World.Character ch = me(r);
        JSONObject a = abilityOf(hero(ch), r);
        Run run = runs.get(ch.campaignId);
        JSONArray list = new JSONArray();
        if (a.getString("target").equals("enemy")) {
            for (long[] e : run.enemies) {
                JSONObject foe = foe(w.campaigns.get(ch.campaignId).pageId, e);
                JSONArray book = foe.optJSONArray("restrictions"), rs = new JSONArray();
                for (int j = 0; book != null && j < book.length(); j++) {
                    JSONObject x = book.getJSONObject(j);
                    rs.put(new JSONObject().put("NAME", x.getString("name")).put("HELP_TEXT", x.getString("help")).put("ICON_ID", j + 1)
                            .put("ICON_PATH", icons.get(x.getString("icon"))).put("RESTRICTION_TYPE", 1).put("OPERATOR", "").put("VALUE", ""));
                }
                if (e[1] > 0) {
                    list.put(target("e" + e[0], foe.getString("name"), foe.getLong("health"), e[1]).put("TARGET_RESTRICTIONS", new JSONObject().put(a.getString("id"), rs)));
                }
            }
        } else {
            for (World.Character m : party(ch.campaignId)) {
                if (!hero(m).dead && (a.getString("target").equals("party") || m.id == ch.id)) {
                    list.put(target(String.valueOf(m.id), m.name, maxHp(m), hero(m).hp).put("TARGET_RESTRICTIONS", new JSONObject()));
                }
            }
        }
        return new JSONObject().put("status", "OK").put("targets", list);
    }

    private static JSONObject target(String id, String name, long max, long hp) throws JSONException {
        return new JSONObject().put("CHARACTER_ID", id).put("CHARACTER_NAME", name).put("MAX_HEALTH_POINTS", max).put("HEALTH_POINTS", hp);
    }

    private JSONObject ability(GameServer.Req r) throws JSONException {
        World.Character ch = me(r);
        Hero h = alive(ch);
        JSONObject a = abilityOf(h, r);
        World.Campaign c = w.campaigns.get(ch.campaignId);
        Run run = runs.get(c.id);
        String name = a.getString("name");
        if (r.id("page_id", "page") != c.pageId || (!a.getString("target").equals("self") && !fighting(run))) {
            throw new GameServer.Fail(name + " can only be used in a fight on the current page.");
        }
        if (h.ap < a.optLong("ap") || h.mana < a.optLong("mana")) {
            throw new GameServer.Fail(ch.name + " has not enough " + (h.ap < a.optLong("ap") ? "action points" : "mana") + " left for " + name + ".");
        }
        if (r.user.credits < a.optLong("credits")) {
            throw new GameServer.Fail("You have no credits left. Buy credits to use " + name + ".");
        }
        boolean won = false;
        if (a.getString("target").equals("enemy")) {
            long[] e = null;
            for (long[] x : run.enemies) {
                e = x[1] > 0 && ("e" + x[0]).equals(r.get("target_id")) ? x : e;
            }
            if (e == null) {
                throw new GameServer.Fail("Unknown target.");
            }
            JSONObject foe = foe(c.pageId, e);
            JSONArray rs = foe.optJSONArray("restrictions");
            boolean immune = false;
            for (int j = 0; rs != null && j < rs.length(); j++) {
                immune |= a.has("kind") && a.getString("kind").equals(rs.getJSONObject(j).optString("immune"));
            }
            long damage = immune ? 0 : a.getLong("damage") + h.abilities.get(a.getLong("id")) - 1;
            e[1] = Math.max(0, e[1] - damage);
            line(run, ch.name + " uses " + name + " on the " + foe.getString("name") + ": " + (immune ? "it does no harm." : damage + " damage."));
            if (e[1] == 0) {
                line(run, "The " + foe.getString("name") + " is defeated.");
                won = !fighting(run);
            }
        } else {
            World.Character m = w.characters.get(r.id("target_id", "target"));
            if (m == null || m.campaignId != c.id || hero(m).dead || (a.getString("target").equals("self") && m.id != ch.id)) {
                throw new GameServer.Fail("Unknown target.");
            }
            hero(m).hp = Math.min(maxHp(m), hero(m).hp + a.getLong("heal"));
            line(run, ch.name + (m.id == ch.id ? "" : " helps " + m.name + " and") + " uses " + name + ": " + m.name + " has " + hero(m).hp + " health.");
        }
        h.ap -= a.optLong("ap");
        h.mana -= a.optLong("mana");
        r.user.credits -= a.optLong("credits");
        if (won) {
            newRound(c.id);
        } else if (fighting(run)) {
            endRound(c.id, false);
        }
        return new JSONObject().put("status", "OK");
    }

    private JSONObject revive(GameServer.Req r) throws JSONException {
        World.Character ch = me(r);
        World.Character m = w.characters.get(r.id("target_id", "character"));
        if (m == null || m.campaignId != ch.campaignId || !hero(m).dead) {
            return refused("There is nobody defeated to revive.");
        }
        if (r.user.credits <= 0) {
            return refused("You have no credits left. Buy credits to revive " + m.name + ".");
        }
        r.user.credits--;
        Hero h = hero(m);
        h.dead = false;
        h.hp = maxHp(m);
        h.ap = w.book.getLong("action_points");
        line(runs.get(m.campaignId), m.name + " is revived.");
        return new JSONObject().put("status", "OK").put("code", 100).put("text", m.name + " is revived.");
    }

    /** A revive the server refuses: the app shows the text of a reply whose code is not 100. */
    private static JSONObject refused(String text) throws JSONException {
        return new JSONObject().put("code", 0).put("text", text);
    }

    // ---- chapter and book ends ----

    private JSONObject endChapter(GameServer.Req r) throws JSONException {
        World.Character ch = me(r);
        Hero h = hero(ch);
        World.Campaign c = w.campaigns.get(ch.campaignId);
        JSONObject page = w.pages.get(c.pageId);
        boolean book = r.get("end").equals("1");
        if (r.id("page_id", "page") != c.pageId || (book ? choice(page, -11) == null : choice(page, -1) == null)) {
            throw new GameServer.Fail("The " + (book ? "book" : "chapter") + " does not end on this page.");
        }
        JSONObject end = chapterEnds.get(c.pageId);
        boolean gain = end != null && end.optInt("gain_level") == 1 && h.endedPage != c.pageId;
        h.endedPage = c.pageId;
        if (gain) {
            ch.level++;
            h.abilityPoints += end.optLong("ability_points");
            h.attributePoints += end.optLong("attribute_points");
        }
        return new JSONObject().put("status", "OK").put("is_gained_level", gain ? 1 : 0).put("level", String.valueOf(ch.level))
                .put("ability_prerequisites", new JSONArray());
    }

    JSONObject training(GameServer.Req r) throws JSONException {
        World.Character ch = me(r);
        Hero h = hero(ch);
        JSONArray abs = new JSONArray();
        for (Map.Entry<Long, Long> a : h.abilities.entrySet()) {
            abs.put(abilityJson(a.getKey(), a.getValue()));
        }
        JSONArray attrs = new JSONArray();
        JSONArray book = w.book.getJSONArray("attributes");
        for (int i = 0; i < book.length(); i++) {
            JSONObject a = book.getJSONObject(i);
            attrs.put(new JSONObject().put("ATTRIBUTE_ID", a.getLong("id")).put("ATTRIBUTE_NAME", a.getString("name"))
                    .put("DESCRIPTION", a.getString("description")).put("VALUE", h.attributes.get(a.getLong("id"))));
        }
        return new JSONObject().put("status", "OK").put("undistributed_ability_points", h.abilityPoints).put("abilities", abs)
                .put("undistributed_attribute_points", h.attributePoints).put("attributes", attrs).put("ability_prerequisites", new JSONArray());
    }

    /** Spends the points named in "abilities" ("kind:id" joined by commas), then goes on to the next chapter. */
    private JSONObject newChapter(GameServer.Req r) throws JSONException {
        World.Character ch = me(r);
        Hero h = hero(ch);
        long abilityPoints = h.abilityPoints, attributePoints = h.attributePoints;
        for (String entry : r.get("abilities").isEmpty() ? new String[0] : r.get("abilities").split(",")) {
            String[] kv = entry.split(":");
            Map<Long, Long> into = kv[0].equals("ability") ? h.abilities : h.attributes;
            boolean left = kv[0].equals("ability") ? abilityPoints-- > 0 : attributePoints-- > 0;
            if (kv.length != 2 || !left || !into.containsKey(Long.parseLong(kv[1]))) {
                throw new GameServer.Fail("These points cannot be spent: " + entry + ".");
            }
        }
        for (String entry : r.get("abilities").isEmpty() ? new String[0] : r.get("abilities").split(",")) {
            String[] kv = entry.split(":");
            (kv[0].equals("ability") ? h.abilities : h.attributes).merge(Long.parseLong(kv[1]), 1L, Long::sum);
        }
        h.abilityPoints = abilityPoints;
        h.attributePoints = attributePoints;
        World.Campaign c = w.campaigns.get(ch.campaignId);
        JSONObject end = chapterEnds.get(c.pageId);
        if (h.endedPage == c.pageId && end != null && end.optLong("next_page_id") > 0) {
            h.endedPage = 0;
            for (World.Character m : party(c.id)) {
                hero(m).hp = hero(m).dead ? 0 : maxHp(m);
                hero(m).mana = maxMana(m);
            }
            enter(c.id, end.getLong("next_page_id"));
        }
        return new JSONObject().put("status", "OK");
    }

    private JSONObject endBook(GameServer.Req r, int n) throws JSONException {
        World.Character ch = me(r);
        Hero h = hero(ch);
        World.Campaign c = w.campaigns.get(ch.campaignId);
        if (h.endedPage != c.pageId || choice(w.pages.get(c.pageId), -10 - n) == null) {
            throw new GameServer.Fail("The book does not end this way here.");
        }
        h.endedPage = 0;
        JSONObject end = bookEnds.get((long) n);
        c.bookCompleted = end.optInt("completed") == 1;
        enter(c.id, end.getLong("next_page_id"));
        return new JSONObject().put("status", "OK");
    }

    // ---- gained items ----

    JSONObject itemJson(long inventoryId, long itemId) throws JSONException {
        JSONObject it = items.get(itemId);
        return new JSONObject().put("INVENTORY_ID", inventoryId).put("ITEM_ID", itemId).put("ITEM_NAME", it.getString("name"))
                .put("DESCRIPTION", it.getString("description")).put("IS_EQUIPPED", "0");
    }

    private JSONObject distributed(GameServer.Req r) throws JSONException {
        Hero h = hero(me(r));
        JSONArray list = new JSONArray();
        for (long[] inv : h.inventory) {
            list.put(itemJson(inv[0], inv[1]));
        }
        for (long item : h.gained) {
            list.put(itemJson(0, item));
        }
        return new JSONObject().put("status", "OK").put("items", list).put("inventory", String.valueOf(list.length()))
                .put("inventory_max", String.valueOf(w.book.getLong("inventory_space")));
    }

    /** Keeps the gained items in to_create ("[ item id,… ]"), drops the inventory entries in to_delete and the other gained items. */
    private JSONObject accept(GameServer.Req r) throws JSONException {
        Hero h = hero(me(r));
        List<Long> keep = new ArrayList<>(), waiting = new ArrayList<>(h.gained);
        for (long item : ids(new JSONArray(r.get("to_create")))) {
            if (!waiting.remove(item)) {
                throw new GameServer.Fail("Unknown item.");
            }
            keep.add(item);
        }
        List<long[]> inventory = new ArrayList<>(h.inventory);
        JSONArray drop = new JSONArray(r.get("to_delete"));
        for (int i = 0; i < drop.length(); i++) {
            long id = drop.getJSONObject(i).optLong("inventory_id");
            inventory.removeIf(inv -> inv[0] == id);
        }
        if (inventory.size() + keep.size() > w.book.getLong("inventory_space")) {
            throw new GameServer.Fail("These items do not fit: " + (inventory.size() + keep.size()) + " of " + w.book.getLong("inventory_space") + " spaces.");
        }
        h.inventory.clear();
        h.inventory.addAll(inventory);
        for (long item : keep) {
            h.inventory.add(new long[]{nextInventory++, item});
        }
        h.gained.clear();
        return new JSONObject().put("status", "OK").put("inventory", String.valueOf(h.inventory.size()));
    }
}
