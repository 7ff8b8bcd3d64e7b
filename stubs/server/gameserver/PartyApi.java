// Test stand-in for the game's server (not the real server): the party and the game menu. A request
// comes from the session user's character in the request's campaign; target_id names another
// character of that campaign.
// - game/tab_data answers the campaign's action-round duration ("5minutes" ... "1week") and the
//   menu's help texts (book.json help_texts); game/set_action_duration sets how long the next rounds
//   last (GameApi starts each round with it) and answers the duration now in force.
// - game/flag records a report of a character, once per user; the reply counts the users who reported it.
// - game/nudge_player writes a system line to the chat (ChatApi).
// - game/kick_player, for the campaign's creator only, takes the character out of the campaign; the
//   next game-state poll of its player answers kick_player_exist once.
// - game/quit_game takes the player's own character out of the campaign.
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PartyApi {

    private static final List<String> UNITS = Arrays.asList("week", "day", "hour", "minute");
    private static final long[] SECONDS = {604800, 86400, 3600, 60};

    private PartyApi() {
    }

    static void install(GameServer s) {
        World w = s.world;
        Map<Long, Set<Long>> reports = new HashMap<>();   // character -> the users who reported it
        Map<Long, Long> kicked = new HashMap<>();         // character -> the campaign it was kicked from
        GameServer.Handler poll = s.handler("game/get_data");
        s.route("game/get_data", true, r -> wasKicked(w, r, kicked) ? CharacterApi.ok().put("kick_player_exist", "true").put("last_update", "kicked") : poll.handle(r));
        s.route("game/tab_data", true, r -> tabData(w, r));
        s.route("game/set_action_duration", true, r -> setDuration(w, r));
        s.route("game/flag", true, r -> flag(w, r, reports));
        s.route("game/nudge_player", true, r -> nudge(w, r));
        s.route("game/kick_player", true, r -> kick(w, r, kicked));
        s.route("game/quit_game", true, r -> quit(w, r));
    }

    /** The session user's character in the request's campaign. */
    static World.Character player(World w, GameServer.Req r) {
        World.Campaign c = w.campaigns.get(r.id("campaign_id", "adventure"));
        if (c == null) {
            throw new GameServer.Fail("This adventure does not exist any more.");
        }
        return InviteApi.player(w, r, c);
    }

    private static World.Character other(World w, GameServer.Req r) {
        World.Character me = player(w, r);
        World.Character ch = w.characters.get(r.id("target_id", "character"));
        if (ch == null || ch == me || ch.campaignId != me.campaignId) {
            throw new GameServer.Fail("This player is not in your adventure.");
        }
        return ch;
    }

    private static boolean wasKicked(World w, GameServer.Req r, Map<Long, Long> kicked) {
        World.Character ch = w.characters.get(r.id("character_id", "character"));
        return ch != null && ch.userId == r.user.id && kicked.remove(ch.id, r.id("campaign_id", "adventure"));
    }

    /** A duration as the app names it: "5minutes", "1hour", "2hours", "1day", "1week". */
    private static String duration(long seconds) {
        for (int i = 0; ; i++) {
            if (seconds % SECONDS[i] == 0 || i == SECONDS.length - 1) {
                long n = seconds / SECONDS[i];
                return n + UNITS.get(i) + (n > 1 || i == SECONDS.length - 1 ? "s" : "");
            }
        }
    }

    private static JSONObject tabData(World w, GameServer.Req r) throws Exception {
        JSONArray help = new JSONArray();
        JSONArray texts = w.book.getJSONArray("help_texts");
        for (int i = 0; i < texts.length(); i++) {
            help.put(new JSONObject().put("HELP_TEXT_ID", texts.getJSONObject(i).getLong("id")).put("TEXT", texts.getJSONObject(i).getString("text")));
        }
        // tab_data is the one reply whose status is a number: 1
        return new JSONObject().put("status", 1).put("duration", duration(w.campaigns.get(player(w, r).campaignId).roundSeconds)).put("help_text", help);
    }

    private static JSONObject setDuration(World w, GameServer.Req r) throws Exception {
        World.Campaign c = w.campaigns.get(player(w, r).campaignId);
        Matcher m = Pattern.compile("([1-9][0-9]{0,3})(week|day|hour|minute)s?").matcher(r.get("duration"));
        if (!m.matches()) {
            throw new GameServer.Fail("Unknown duration: " + r.get("duration") + ".");
        }
        c.roundSeconds = Long.parseLong(m.group(1)) * SECONDS[UNITS.indexOf(m.group(2))];
        return CharacterApi.ok().put("duration", duration(c.roundSeconds));
    }

    private static JSONObject flag(World w, GameServer.Req r, Map<Long, Set<Long>> reports) throws Exception {
        Set<Long> users = reports.computeIfAbsent(other(w, r).id, id -> new HashSet<>());
        users.add(r.user.id);
        return CharacterApi.ok().put("reports", users.size());
    }

    private static JSONObject nudge(World w, GameServer.Req r) throws Exception {
        World.Character ch = other(w, r);
        ChatApi.say(w.campaigns.get(ch.campaignId), "system", player(w, r).name + " nudges " + ch.name + ": the adventure is waiting for you.");
        return CharacterApi.ok();
    }

    private static JSONObject kick(World w, GameServer.Req r, Map<Long, Long> kicked) throws Exception {
        World.Character ch = other(w, r);
        World.Campaign c = w.campaigns.get(ch.campaignId);
        if (c.creatorUserId != r.user.id) {
            throw new GameServer.Fail("Only the creator of this adventure can kick players.");
        }
        w.leaveCampaign(ch);
        kicked.put(ch.id, c.id);
        ChatApi.say(c, "system", ch.name + " has been kicked from the adventure.");
        return CharacterApi.ok();
    }

    private static JSONObject quit(World w, GameServer.Req r) throws Exception {
        World.Character ch = player(w, r);
        World.Campaign c = w.campaigns.get(ch.campaignId);
        w.leaveCampaign(ch);
        ChatApi.say(c, "system", ch.name + " has left the adventure.");
        return CharacterApi.ok();
    }
}
