// Test stand-in for the game's server (not the real server): redeeming a credit purchase. The app
// sends the store's purchase response as receipt (the Play purchase JSON: productId, purchaseState,
// purchaseToken) and product_id. A receipt for a credit pack of the book (SKU: its itunes_id +
// ".android"), purchased (purchaseState 0) and not redeemed before (by its purchaseToken), adds the
// pack's credits to the session user's; the reply's credits are the credits added.
package gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

final class PurchaseApi {

    private PurchaseApi() {
    }

    static void install(GameServer s) {
        World w = s.world;
        Set<String> redeemed = new HashSet<>();
        s.route("user/validate_receipt_android", true, r -> redeem(w, r, redeemed));
    }

    private static JSONObject redeem(World w, GameServer.Req r, Set<String> redeemed) throws Exception {
        JSONObject receipt;
        try {
            receipt = new JSONObject(r.raw("receipt"));
        } catch (JSONException e) {
            throw new GameServer.Fail("The receipt is not valid.");
        }
        String sku = receipt.optString("productId");
        String token = receipt.optString("purchaseToken");
        if (!sku.equals(r.get("product_id")) || token.isEmpty() || receipt.optInt("purchaseState", -1) != 0) {
            throw new GameServer.Fail("The receipt is not valid.");
        }
        JSONArray packs = w.book.getJSONArray("credit_packs");
        for (int i = 0; i < packs.length(); i++) {
            JSONObject pack = packs.getJSONObject(i);
            if (sku.equals(pack.getString("itunes_id") + ".android")) {
                if (!redeemed.add(token)) {
                    throw new GameServer.Fail("This purchase has already been redeemed.");
                }
                r.user.credits += pack.getInt("credits");
                JSONObject o = new JSONObject();
                o.put("status", "OK");
                o.put("credits", pack.getInt("credits"));
                return o;
            }
        }
        throw new GameServer.Fail("Unknown product " + sku + ".");
    }
}
