// Test stand-in for the game's server (not the real server): the campaign chat. A campaign's lines
// (World.Campaign.chat) are numbered from 1 (CHAT_ID) and carry the writer's character name, or
// "system" for the lines the server writes (PartyApi). chat/get_logs, the chat poll, answers every
// line of the request's campaign, oldest first, to a player of it; chat/post adds a line with the
// message, trimmed, and refuses an empty one.
package gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChatApi {

    private ChatApi() {
    }

    static void install(GameServer s) {
        World w = s.world;
        s.route("chat/get_logs", true, r -> CharacterApi.ok().put("chat_log", new JSONArray(w.campaigns.get(PartyApi.player(w, r).campaignId).chat)));
        s.route("chat/post", true, r -> post(w, r));
    }

    static void say(World.Campaign c, String name, String message) throws JSONException {
        c.chat.add(new JSONObject().put("CHAT_ID", c.chat.size() + 1).put("CHARACTER_NAME", name).put("MESSAGE", message));
    }

    private static JSONObject post(World w, GameServer.Req r) throws Exception {
        World.Character ch = PartyApi.player(w, r);
        if (r.get("message").isEmpty()) {
            throw new GameServer.Fail("There is nothing to send.");
        }
        say(w.campaigns.get(ch.campaignId), ch.name, r.get("message"));
        return CharacterApi.ok();
    }
}
