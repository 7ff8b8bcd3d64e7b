// Test stand-in for the game's server (not the real server): the account requests. Registered
// accounts log in with user name and password, guests by device token, Facebook and Google
// accounts by uid. Each login opens a new session (the account's earlier one becomes stale).
//
// Guest import rule: the login request carries the session_id the app still holds. When that is
// a live session of a guest account that owns characters, the login reply says
// contains_guests_campaigns_to_import "true" with a help_text, and
// user/change_guests_campaigns_for_import (with the new session) moves that guest's characters,
// bought classes and uploaded portraits to the account. The guest's session ends either way.
package gameserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class AccountApi {

    private AccountApi() {
    }

    static void install(GameServer s) {
        World w = s.world;
        s.route("login/auth", false, r -> login(w, r));
        s.route("guest_login", false, r -> guest(w, r));
        s.route("facebook_login", false, r -> socialLogin(w, r, "facebook", "Facebook"));
        s.route("google_login", false, r -> socialLogin(w, r, "google", "Google"));
        s.route("user/change_guests_campaigns_for_import", true, r -> importGuest(w, r));
        s.route("login/register", false, r -> register(w, r));
        s.route("login/recover_password", false, r -> recover(w, r));
    }

    private static JSONObject login(World w, GameServer.Req r) throws Exception {
        String name = r.get("username");
        String password = r.raw("password");
        if (name.isEmpty() || password.isEmpty()) {
            throw new GameServer.Fail("Please enter your user name and password.");
        }
        World.User u = w.registered.get(name.toLowerCase(Locale.ROOT));
        if (u == null || !u.password.equals(password)) {
            throw new GameServer.Fail("Wrong user name or password.");
        }
        return finishLogin(w, r, u);
    }

    private static JSONObject guest(World w, GameServer.Req r) throws Exception {
        String token = r.get("device_token");
        World.User u = token.isEmpty() ? null : w.guests.get(token);
        if (u == null) {
            // without a device token the guest cannot be recognised again: a new guest each time
            u = w.newUser("guest");
            u.username = "Guest" + (++w.guestCount);
            if (!token.isEmpty()) {
                w.guests.put(token, u);
            }
        }
        if (r.session != null && r.session.userId != u.id) {
            w.endSession(r.session);
        }
        return w.loginReply(u, w.openSession(u));
    }

    private static JSONObject socialLogin(World w, GameServer.Req r, String provider, String label) throws Exception {
        String uid = r.get("uid");
        String name = r.get("name");
        String email = r.get("email");
        World.User u = w.social.get(provider + ":" + uid);
        boolean isNew = u == null;
        if (isNew) {
            u = w.newUser(provider);
            w.social.put(provider + ":" + uid, u);
        }
        if (!name.isEmpty()) {
            u.username = name;
        } else if (u.username.isEmpty()) {
            u.username = label + " player " + u.id;
        }
        if (!email.isEmpty()) {
            u.email = email;
        }
        JSONObject o = finishLogin(w, r, u);
        o.put("is_new_user", isNew ? 1 : 0);
        return o;
    }

    /** Opens the session and applies the guest import rule (see the top of this file). */
    private static JSONObject finishLogin(World w, GameServer.Req r, World.User u) throws Exception {
        World.User guest = null;
        if (r.session != null && r.session.userId != u.id) {
            if (r.user.kind.equals("guest") && !w.charactersOf(r.user).isEmpty()) {
                guest = r.user;
            }
            w.endSession(r.session);
        }
        World.Session s = w.openSession(u);
        s.importFrom = guest;
        JSONObject o = w.loginReply(u, s);
        if (guest != null) {
            List<String> names = new ArrayList<>();
            for (World.Character c : w.charactersOf(guest)) {
                names.add(c.name);
            }
            o.put("contains_guests_campaigns_to_import", "true");
            o.put("help_text", "You played as " + guest.username + " on this device with " + names.size()
                    + (names.size() == 1 ? " character (" : " characters (") + String.join(", ", names)
                    + "). Do you want to move " + (names.size() == 1 ? "it" : "them") + " and " + (names.size() == 1 ? "its adventure" : "their adventures")
                    + " to this account?");
        } else {
            o.put("contains_guests_campaigns_to_import", "false");
        }
        return o;
    }

    private static JSONObject importGuest(World w, GameServer.Req r) throws Exception {
        World.User guest = r.session.importFrom;
        r.session.importFrom = null;
        List<World.Character> moving = guest == null ? new ArrayList<>() : w.charactersOf(guest);
        if (moving.isEmpty()) {
            throw new GameServer.Fail("There are no guest adventures to move to this account.");
        }
        for (World.Character c : moving) {
            c.userId = r.user.id;
        }
        r.user.ownedClasses.addAll(guest.ownedClasses);
        guest.ownedClasses.clear();
        for (World.Image img : w.images.values()) {
            if (img.ownerUserId == guest.id) {
                img.ownerUserId = r.user.id;
            }
        }
        JSONObject o = new JSONObject();
        o.put("status", "OK");
        return o;
    }

    private static JSONObject register(World w, GameServer.Req r) throws Exception {
        String fullName = r.get("fullname");
        String name = r.get("username");
        String email = r.get("email");
        String password = r.raw("password");
        if (w.registered.containsKey(name.toLowerCase(Locale.ROOT))) {
            throw new GameServer.Fail("The user name " + name + " is already taken. Please choose another one.");
        }
        if (findByEmail(w, email) != null) {
            throw new GameServer.Fail("An account with the email address " + email + " already exists.");
        }
        World.User u = w.newUser("user");
        u.username = name;
        u.email = email;
        u.password = password;
        w.registered.put(name.toLowerCase(Locale.ROOT), u);
        JSONObject o = new JSONObject();
        o.put("status", "OK");
        o.put("message", "Welcome, " + fullName + "! Your account " + name + " has been created.");
        return o;
    }

    private static JSONObject recover(World w, GameServer.Req r) throws Exception {
        String email = r.get("email");
        if (email.isEmpty()) {
            throw new GameServer.Fail("Please enter your email address.");
        }
        World.User u = findByEmail(w, email);
        if (u == null) {
            throw new GameServer.Fail("There is no account with the email address " + email + ".");
        }
        JSONObject o = new JSONObject();
        o.put("status", "OK");
        o.put("message", "An email with your user name and a link to choose a new password has been sent to " + u.email + ".");
        return o;
    }

    private static World.User findByEmail(World w, String email) {
        for (World.User u : w.registered.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }
}
