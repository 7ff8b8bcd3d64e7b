// Test stand-in for the game's server (not the real server): the class and character requests.
// A character belongs to a user, has a class, name, portrait and level, and is in at most one
// campaign (a game of the book shared by several players' characters, all on the campaign's page).
// Creating or importing with campaign_id "" starts a new campaign at the book's first page; a
// campaign left without characters ends. Any of a user's characters can be imported: it leaves its
// campaign and keeps its level.
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

final class CharacterApi {

    private CharacterApi() {
    }

    static void install(GameServer s) {
        World w = s.world;
        s.route("book/classes", true, r -> classes(w, r));
        s.route("character/character_images", true, r -> classImages(w, r));
        s.route("character/upload_image", true, r -> upload(w, r));
        s.route("game/buy_character_class", true, r -> buyClass(w, r));
        s.route("character/create", true, r -> create(w, r));
        s.route("character/choose", true, r -> choose(w, r));
        s.route("character/confirm", true, r -> confirm(w, r));
        s.route("character/delete", true, r -> delete(w, r));
        s.route("character/manage_notifications", true, r -> notifications(w, r));
        s.route("character/import", true, r -> importInto(w, r, false));
        s.route("character/confirm_import_join", true, r -> importInto(w, r, true));
    }

    private static World.ClassDef classOf(World w, GameServer.Req r) {
        World.ClassDef c = w.classes.get(r.id("class_id", "class"));
        if (c == null) {
            throw new GameServer.Fail("Unknown class.");
        }
        return c;
    }

    private static World.Character mine(World w, GameServer.Req r) {
        World.Character c = w.characters.get(r.id("character_id", "character"));
        if (c == null || c.userId != r.user.id) {
            throw new GameServer.Fail("This character does not exist or is not yours.");
        }
        return c;
    }

    private static JSONArray classes(World w, GameServer.Req r) throws Exception {
        JSONArray a = new JSONArray();
        for (World.ClassDef c : w.classes.values()) {
            JSONObject o = new JSONObject();
            o.put("CLASS_ID", c.id);
            o.put("CLASS_NAME", c.name);
            o.put("CLASS_DESCRIPTION", c.description);
            o.put("FREE", c.free ? 1 : 0);
            // USER_ID: the owner once bought; JSON null (read as "null") means locked unless FREE
            o.put("USER_ID", r.user.ownedClasses.contains(c.id) ? String.valueOf(r.user.id) : JSONObject.NULL);
            o.put("TEAM_TYPE_ID", c.teamTypeId);
            o.put("CLASS_GENRE_ID", c.genreId);
            o.put("CLASS_WORLD_ID", c.worldId);
            o.put("IMAGES", imagesJson(w, w.portraitsFor(c, r.user)));
            a.put(o);
        }
        return a;
    }

    private static JSONArray imagesJson(World w, List<Long> ids) throws Exception {
        JSONArray a = new JSONArray();
        for (long id : ids) {
            a.put(w.imageJson(id));
        }
        return a;
    }

    private static JSONObject classImages(World w, GameServer.Req r) throws Exception {
        World.ClassDef c = classOf(w, r);
        JSONObject o = ok();
        o.put("class_id", c.id);
        o.put("IMAGES", imagesJson(w, w.portraitsFor(c, r.user)));
        return o;
    }

    private static JSONObject upload(World w, GameServer.Req r) throws Exception {
        GameServer.Upload f = r.files.get("image");
        if (f == null || f.data.length == 0) {
            throw new GameServer.Fail("No image was sent.");
        }
        String type = imageType(f.data);
        if (type == null) {
            throw new GameServer.Fail("The file " + f.fileName + " is not a picture (PNG, JPEG, GIF, WebP or BMP).");
        }
        World.Image img = w.addImage(r.user.id, type, f.data);
        JSONObject o = w.imageJson(img.id);
        o.put("success", "true");
        o.put("status", "OK");
        return o;
    }

    private static String imageType(byte[] d) {
        if (d.length > 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (d.length > 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') {
            return "image/webp";
        }
        if (d.length > 2 && d[0] == 'B' && d[1] == 'M') {
            return "image/bmp";
        }
        return null;
    }

    private static JSONObject buyClass(World w, GameServer.Req r) throws Exception {
        World.ClassDef c = classOf(w, r);
        if (w.owns(r.user, c)) {
            throw new GameServer.Fail("You already have the class " + c.name + ".");
        }
        if (r.user.credits <= 0) {
            throw new GameServer.Fail("You have no credits left. Buy credits to unlock the class " + c.name + ".");
        }
        r.user.credits--;
        r.user.ownedClasses.add(c.id);
        return ok();
    }

    private static JSONObject create(World w, GameServer.Req r) throws Exception {
        World.ClassDef c = classOf(w, r);
        if (!w.owns(r.user, c)) {
            throw new GameServer.Fail("The class " + c.name + " is locked. Unlock it with a credit first.");
        }
        String name = r.get("character_name");
        if (name.isEmpty()) {
            throw new GameServer.Fail("Please enter character name.");
        }
        if (name.codePointCount(0, name.length()) > 50) {
            throw new GameServer.Fail("A character name can have at most 50 letters.");
        }
        List<Long> portraits = w.portraitsFor(c, r.user);
        long imageId = portraits.get(0);
        if (!r.get("image_id").isEmpty()) {
            imageId = r.id("image_id", "portrait");
            if (!portraits.contains(imageId)) {
                throw new GameServer.Fail("Unknown portrait.");
            }
        }
        World.Campaign campaign = r.get("campaign_id").isEmpty()
                ? null : w.joinable(r.id("campaign_id", "adventure"), r.user);
        if (campaign == null) {
            campaign = w.newCampaign(r.user);
        }
        World.Character ch = new World.Character();
        ch.id = w.nextCharacter++;
        ch.userId = r.user.id;
        ch.classId = c.id;
        ch.name = name;
        ch.imageId = imageId;
        w.characters.put(ch.id, ch);
        w.join(ch, campaign);
        return placed(ch);
    }

    private static JSONObject choose(World w, GameServer.Req r) throws Exception {
        boolean importing = r.get("importer").equals("1");
        List<World.Character> list = w.charactersOf(r.user);
        list.sort((a, b) -> Long.compare(b.lastPlayed, a.lastPlayed));
        JSONArray a = new JSONArray();
        for (World.Character ch : list) {
            a.put(w.startCharacterJson(ch));
        }
        JSONObject o = ok();
        o.put("choose", a);
        // The screens show the help only when their list is empty, or becomes empty by deleting.
        o.put("help", importing
                ? "You have no character to import yet. Create one first: later you can bring it, with its level, into a new adventure."
                : "You have no characters yet. Start a new adventure to create one.");
        return o;
    }

    private static JSONObject confirm(World w, GameServer.Req r) throws Exception {
        World.Character ch = mine(w, r);
        if (ch.campaignId == 0) {
            throw new GameServer.Fail(ch.name + " is not in an active adventure. Import " + ch.name + " into a new adventure.");
        }
        ch.lastPlayed = System.currentTimeMillis();
        return placed(ch);
    }

    private static JSONObject delete(World w, GameServer.Req r) throws Exception {
        World.Character ch = mine(w, r);
        w.leaveCampaign(ch);
        w.characters.remove(ch.id);
        JSONObject o = ok();
        o.put("character_id", ch.id);
        return o;
    }

    private static JSONObject notifications(World w, GameServer.Req r) throws Exception {
        World.Character ch = mine(w, r);
        String email = r.get("email");
        String push = r.get("push");
        boolean setEmail = email.equals("on") || email.equals("off");
        boolean setPush = push.equals("on") || push.equals("off");
        if (setEmail == setPush || (!setEmail && !email.isEmpty()) || (!setPush && !push.isEmpty())) {
            throw new GameServer.Fail("Switch either email or push notifications, \"on\" or \"off\".");
        }
        if (setEmail) {
            ch.emailNotifications = email.equals("on");
        } else {
            ch.pushNotifications = push.equals("on");
        }
        JSONObject o = ok();
        o.put("character_id", ch.id);
        o.put("EMAIL_NOTIFICATIONS", ch.emailNotifications ? 1 : 0);
        o.put("PUSH_NOTIFICATIONS", ch.pushNotifications ? 1 : 0);
        return o;
    }

    /** character/import (campaign_id "" = a new campaign) and character/confirm_import_join (a given one). */
    private static JSONObject importInto(World w, GameServer.Req r, boolean join) throws Exception {
        World.Character ch = mine(w, r);
        String cid = r.get("campaign_id");
        if (join && cid.isEmpty()) {
            throw new GameServer.Fail("Unknown adventure.");
        }
        World.Campaign campaign = cid.isEmpty() ? w.newCampaign(r.user) : w.joinable(r.id("campaign_id", "adventure"), r.user);
        w.join(ch, campaign);
        return placed(ch);
    }

    static JSONObject placed(World.Character ch) throws Exception {
        JSONObject o = ok();
        o.put("campaign_id", String.valueOf(ch.campaignId));
        o.put("character_id", ch.id);
        o.put("character_name", ch.name);
        return o;
    }

    static JSONObject ok() throws Exception {
        JSONObject o = new JSONObject();
        o.put("status", "OK");
        return o;
    }
}
