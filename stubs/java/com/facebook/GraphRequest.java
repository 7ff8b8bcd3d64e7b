// Stand-in for the Facebook SDK's GraphRequest: the me-request answers the profile of the account
// its token was issued for. The "fields" parameter (comma-separated) picks among id, name and email
// (default: id,name); a field the sign-in result did not give (e.g. no e-mail) is left out.
// executeAsync calls back on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The library sends this over the network and returns a GraphRequestAsyncTask. Here the
     * profile is built from the token's own fields and nothing is returned.
     */
    public void executeAsync() {
        final JSONObject profile = new JSONObject();
        List<String> fields = Arrays.asList(parameters.getString("fields", "id,name").split("\\s*,\\s*"));
        try {
            if (fields.contains("id")) {
                profile.put("id", token.userId);
            }
            if (fields.contains("name")) {
                profile.putOpt("name", token.name);
            }
            if (fields.contains("email")) {
                profile.putOpt("email", token.email);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(profile, new GraphResponse()));
    }
}
