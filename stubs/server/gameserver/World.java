// Test stand-in for the game's server (not the real server): the in-memory state. The book comes
// from the data file gameserver/book.json; accounts, sessions, campaigns, characters and uploaded
// portraits are made by the requests. One lock (this object) guards everything.
package gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class World {

    // ---- state records ----

    static final class User {
        long id;
        String kind;            // "user" (registered), "guest", "facebook", "google"
        String username = "", email = "", password = "";
        int credits;
        final Set<Long> ownedClasses = new LinkedHashSet<>();
        String sessionId;       // the one live session; a new login replaces it
    }

    static final class Session {
        String id;
        long userId;
        User importFrom;        // guest whose characters user/change_guests_campaigns_for_import moves here
    }

    static final class ClassDef {
        long id, teamTypeId, genreId, worldId;
        String name, description;
        boolean free;
        final List<Long> portraits = new ArrayList<>();
    }

    static final class Image {
        long id;
        long ownerUserId;       // 0 = a book portrait
        String type;
        byte[] data;
    }

    /** A multiplayer game of the book: several players' characters on one shared story page. */
    static final class Campaign {
        long id, creatorUserId, pageId;
        boolean bookCompleted;
        final List<Long> characterIds = new ArrayList<>();
        String invitationId;    // made by newCampaign; invitation and game links carry it (InviteApi)
        long roundSeconds;      // how long an action round lasts: the book's round_seconds, then as PartyApi sets it
        final List<JSONObject> chat = new ArrayList<>();   // the chat lines (ChatApi)
    }

    static final class Character {
        long id, userId, classId, imageId;
        long campaignId;        // 0 = not in an active campaign
        long level = 1;
        String name;
        boolean emailNotifications = true, pushNotifications = true;
        long lastPlayed;
        String lastChoice = "";
    }

    // ---- the book (from book.json) ----

    final String base;
    final JSONObject book;
    final long bookId, firstPageId;
    final String title;
    final int maxPartySize, startCreditsUser, startCreditsGuest;
    final Map<Long, ClassDef> classes = new LinkedHashMap<>();
    final Map<Long, JSONObject> chapters = new HashMap<>();
    final Map<Long, JSONObject> pages = new HashMap<>();

    // ---- the state made by requests ----

    final Map<Long, User> users = new HashMap<>();
    final Map<String, User> registered = new HashMap<>();   // lower-case user name -> account
    final Map<String, User> guests = new HashMap<>();       // device token -> guest account
    final Map<String, User> social = new HashMap<>();       // "facebook:uid" / "google:uid" -> account
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Long, Campaign> campaigns = new LinkedHashMap<>();
    final Map<Long, Character> characters = new LinkedHashMap<>();
    final Map<Long, Image> images = new LinkedHashMap<>();
    long nextUser = 1, nextCampaign = 1, nextCharacter = 1, nextImage = 1, guestCount;
    private final SecureRandom random = new SecureRandom();

    World(String base) {
        this.base = base;
        try {
            book = new JSONObject(readResource("gameserver/book.json"));
            bookId = book.getLong("book_id");
            title = book.getString("title");
            firstPageId = book.getLong("first_page_id");
            maxPartySize = book.optInt("max_party_size", 4);
            startCreditsUser = book.getJSONObject("start_credits").getInt("user");
            startCreditsGuest = book.getJSONObject("start_credits").getInt("guest");
            JSONArray cl = book.getJSONArray("classes");
            for (int i = 0; i < cl.length(); i++) {
                JSONObject c = cl.getJSONObject(i);
                ClassDef d = new ClassDef();
                d.id = c.getLong("id");
                d.name = c.getString("name");
                d.description = c.getString("description");
                d.free = c.optInt("free") != 0;
                d.teamTypeId = c.optLong("team_type_id");
                d.genreId = c.optLong("genre_id");
                d.worldId = c.optLong("world_id");
                JSONArray colours = c.getJSONArray("portraits");
                for (int j = 0; j < colours.length(); j++) {
                    int rgb = Integer.parseInt(colours.getString(j).substring(1), 16);
                    Image img = addImage(0, "image/png", solidPng(120, 160, rgb));
                    d.portraits.add(img.id);
                }
                classes.put(d.id, d);
            }
            JSONArray ch = book.getJSONArray("chapters");
            for (int i = 0; i < ch.length(); i++) {
                chapters.put(ch.getJSONObject(i).getLong("id"), ch.getJSONObject(i));
            }
            JSONArray pg = book.getJSONArray("pages");
            for (int i = 0; i < pg.length(); i++) {
                pages.put(pg.getJSONObject(i).getLong("id"), pg.getJSONObject(i));
            }
            if (!pages.containsKey(firstPageId)) {
                throw new IllegalStateException("book.json: first_page_id is not a page");
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("gameserver/book.json cannot be read: " + e, e);
        }
    }

    private static String readResource(String name) throws IOException {
        try (InputStream in = World.class.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException(name + " is not on the class path");
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- accounts and sessions ----

    User newUser(String kind) {
        User u = new User();
        u.id = nextUser++;
        u.kind = kind;
        u.credits = kind.equals("guest") ? startCreditsGuest : startCreditsUser;
        users.put(u.id, u);
        return u;
    }

    /** Opens a new session for the user; the user's earlier session becomes stale. */
    Session openSession(User u) {
        if (u.sessionId != null) {
            sessions.remove(u.sessionId);
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        Session s = new Session();
        s.id = sb.toString();
        s.userId = u.id;
        u.sessionId = s.id;
        sessions.put(s.id, s);
        return s;
    }

    void endSession(Session s) {
        sessions.remove(s.id);
        User u = users.get(s.userId);
        if (u != null && s.id.equals(u.sessionId)) {
            u.sessionId = null;
        }
    }

    List<Character> charactersOf(User u) {
        List<Character> list = new ArrayList<>();
        for (Character c : characters.values()) {
            if (c.userId == u.id) {
                list.add(c);
            }
        }
        return list;
    }

    boolean owns(User u, ClassDef c) {
        return c.free || u.ownedClasses.contains(c.id);
    }

    // ---- campaigns ----

    Campaign newCampaign(User creator) {
        Campaign c = new Campaign();
        c.id = nextCampaign++;
        c.creatorUserId = creator.id;
        c.pageId = firstPageId;
        c.invitationId = String.format("%016x", random.nextLong());
        c.roundSeconds = book.optLong("round_seconds");
        campaigns.put(c.id, c);
        return c;
    }

    /** The campaign a character may join: it exists, is running, has room and no character of this user. */
    Campaign joinable(long campaignId, User u) {
        Campaign c = campaigns.get(campaignId);
        if (c == null) {
            throw new GameServer.Fail("This adventure does not exist any more.");
        }
        if (c.bookCompleted) {
            throw new GameServer.Fail("This adventure is already completed.");
        }
        for (long id : c.characterIds) {
            if (characters.get(id).userId == u.id) {
                throw new GameServer.Fail("You already have a character in this adventure.");
            }
        }
        if (c.characterIds.size() >= maxPartySize) {
            throw new GameServer.Fail("This adventure is full.");
        }
        return c;
    }

    void join(Character ch, Campaign c) {
        leaveCampaign(ch);
        ch.campaignId = c.id;
        c.characterIds.add(ch.id);
        ch.lastPlayed = System.currentTimeMillis();
    }

    /** Takes the character out of its campaign; a campaign left with no characters ends. */
    void leaveCampaign(Character ch) {
        Campaign old = campaigns.get(ch.campaignId);
        ch.campaignId = 0;
        if (old != null) {
            old.characterIds.remove(ch.id);
            if (old.characterIds.isEmpty()) {
                campaigns.remove(old.id);
            }
        }
    }

    // ---- images ----

    Image addImage(long owner, String type, byte[] data) {
        Image img = new Image();
        img.id = nextImage++;
        img.ownerUserId = owner;
        img.type = type;
        img.data = data;
        images.put(img.id, img);
        return img;
    }

    String imageUrl(long id) {
        Image img = images.get(id);
        String ext = img == null ? "png" : img.type.substring(img.type.indexOf('/') + 1);
        return base + "images/" + id + "." + ext.replace("jpeg", "jpg");
    }

    Image imageByPath(String name) {
        int dot = name.indexOf('.');
        try {
            return images.get(Long.parseLong(dot < 0 ? name : name.substring(0, dot)));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The portraits offered with a class: the book's own, then every picture the user uploaded. */
    List<Long> portraitsFor(ClassDef c, User u) {
        List<Long> ids = new ArrayList<>(c.portraits);
        for (Image img : images.values()) {
            if (u != null && img.ownerUserId == u.id) {
                ids.add(img.id);
            }
        }
        return ids;
    }

    /** Image JSON in the shapes ClassImage (IMAGE_ID, THUMB_URL) and SRCharacterImage read. */
    JSONObject imageJson(long id) throws JSONException {
        Image img = images.get(id);
        String url = imageUrl(id);
        JSONObject o = new JSONObject();
        o.put("IMAGE_ID", String.valueOf(id));
        o.put("FILENAME", url.substring(url.lastIndexOf('/') + 1));
        o.put("USER_ID", img == null ? 0 : img.ownerUserId);
        o.put("ATTR", "");
        o.put("THUMB_URL", url);
        o.put("MOBILE_THUMB_URL", url);
        o.put("MOBILE_ATTR_URL", url);
        o.put("MOBILE_FULL_URL", url);
        return o;
    }

    // ---- what the login replies carry ----

    /** In the order the screens index them: 0 revive (i=1), 1 invite (i=0), the credit packs, last quit. */
    JSONArray paypalChoices() throws JSONException {
        JSONObject texts = book.getJSONObject("paypal_choices");
        JSONArray a = new JSONArray();
        a.put(choice(1, texts.getJSONObject("revive")));
        a.put(choice(0, texts.getJSONObject("invite")));
        JSONArray packs = book.getJSONArray("credit_packs");
        for (int i = 0; i < packs.length(); i++) {
            JSONObject p = packs.getJSONObject(i);
            a.put(choice(a.length(), "Buy " + p.getInt("credits") + " credits", p.optString("help"), p.getString("itunes_id")));
        }
        a.put(choice(a.length(), texts.getJSONObject("quit")));
        return a;
    }

    /** A choice with the text and help of book.json's paypal_choices. */
    private static JSONObject choice(int i, JSONObject texts) throws JSONException {
        return choice(i, texts.getString("text"), texts.getString("help"), "");
    }

    private static JSONObject choice(int i, String text, String help, String itunesId) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("i", i);
        o.put("text", text);
        o.put("help", help);
        o.put("product_id", itunesId);
        o.put("itunes_id", itunesId);
        return o;
    }

    JSONObject loginReply(User u, Session s) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("status", "OK");
        o.put("session_id", s.id);
        o.put("username", u.username);
        o.put("credits", String.valueOf(u.credits));
        o.put("paypal_choices", paypalChoices());
        return o;
    }

    // ---- a character as the start screens list it (SRStartCharacter) ----

    JSONObject startCharacterJson(Character ch) throws JSONException {
        Campaign c = campaigns.get(ch.campaignId);
        JSONObject page = pages.get(c == null ? firstPageId : c.pageId);
        JSONObject chapter = chapters.get(page.optLong("chapter_id"));
        ClassDef cl = classes.get(ch.classId);
        JSONObject o = new JSONObject();
        o.put("CHARACTER_ID", ch.id);
        // the client unescapes Java escapes in the name, so a backslash is sent escaped
        o.put("CHARACTER_NAME", ch.name.replace("\\", "\\\\"));
        o.put("CLASS_NAME", cl.name);
        o.put("IMPORT_CLASS_ID", ch.classId);
        o.put("LEVEL", ch.level);
        o.put("IMAGE_ANDROID", imageUrl(ch.imageId));
        o.put("BOOK_ID", bookId);
        o.put("BOOK_TITLE", title);
        o.put("CAMPAIGN_ID", c == null ? 0 : c.id);
        o.put("INACTIVE", c == null ? 1 : 0);
        o.put("BOOK_COMPLETED", c != null && c.bookCompleted ? 1 : 0);
        o.put("PAGE_ID", c == null ? 0 : page.getLong("id"));
        o.put("PAGE", c == null ? 0 : page.optLong("number"));
        o.put("CHAPTER_ID", c == null || chapter == null ? 0 : chapter.getLong("id"));
        o.put("CHAPTER", c == null || chapter == null ? 0 : chapter.optLong("number"));
        o.put("LAST_CHOICE", ch.lastChoice);
        o.put("LAST_PLAYED", new SimpleDateFormat("MMM d, yyyy", Locale.US).format(new Date(ch.lastPlayed)));
        o.put("EMAIL_NOTIFICATIONS", ch.emailNotifications ? 1 : 0);
        o.put("PUSH_NOTIFICATIONS", ch.pushNotifications ? 1 : 0);
        return o;
    }

    // ---- a plain PNG in one colour (no AWT needed) ----

    static byte[] solidPng(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, p = 0; y < h; y++) {
            raw[p++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
