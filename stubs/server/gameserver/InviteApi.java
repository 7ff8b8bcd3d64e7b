// Test stand-in for the game's server (not the real server): invitations and returning to a game.
// Every campaign has an invitation id, 16 random hex digits made when the campaign starts
// (World.newCampaign). Links carry it: https://firegate.example/invite?invite=ID (InvitationDialog)
// and https://firegate.example/game?game=ID (NotificationDialog; a push message's "game").
// invite/get_text gives a player of the campaign its invitation link (the game-state poll's
// invitation_link is the same, invitationLink below). invite/accept answers the campaign_id that the
// user may join (World.joinable), which character/create or character/confirm_import_join then
// joins. game/reenter (hash = the id) answers the session user's character in that campaign.
package gameserver;

import org.json.JSONObject;

final class InviteApi {

    private InviteApi() {
    }

    static void install(GameServer s) {
        World w = s.world;
        s.route("invite/get_text", true, r -> text(w, r));
        s.route("invite/accept", true, r -> accept(w, r));
        s.route("game/reenter", true, r -> reenter(w, r));
    }

    static String invitationLink(World.Campaign c) {
        return "https://firegate.example/invite?invite=" + c.invitationId;
    }

    private static World.Campaign byInvitation(World w, String id) {
        for (World.Campaign c : w.campaigns.values()) {
            if (c.invitationId.equals(id)) {
                return c;
            }
        }
        throw new GameServer.Fail("This link is not valid any more: the adventure has ended.");
    }

    /** The session user's character in the campaign. */
    static World.Character player(World w, GameServer.Req r, World.Campaign c) {
        for (long id : c.characterIds) {
            World.Character ch = w.characters.get(id);
            if (ch.userId == r.user.id) {
                return ch;
            }
        }
        throw new GameServer.Fail("You have no character in this adventure.");
    }

    private static JSONObject text(World w, GameServer.Req r) throws Exception {
        World.Campaign c = w.campaigns.get(r.id("campaign_id", "adventure"));
        if (c == null) {
            throw new GameServer.Fail("This adventure does not exist any more.");
        }
        World.Character ch = player(w, r, c);
        JSONObject o = CharacterApi.ok();
        o.put("invitation_link", invitationLink(c));
        o.put("invitation_subject", "Join me in " + w.title);
        o.put("invitation_text", ch.name + " invites you to the adventure " + w.title + ":");
        return o;
    }

    private static JSONObject accept(World w, GameServer.Req r) throws Exception {
        World.Campaign c = w.joinable(byInvitation(w, r.get("invitation_id")).id, r.user);
        JSONObject o = CharacterApi.ok();
        o.put("campaign_id", String.valueOf(c.id));
        return o;
    }

    private static JSONObject reenter(World w, GameServer.Req r) throws Exception {
        World.Character ch = player(w, r, byInvitation(w, r.get("hash")));
        ch.lastPlayed = System.currentTimeMillis();
        return CharacterApi.placed(ch);
    }
}
