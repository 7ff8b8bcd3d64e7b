// Stand-in for the Facebook SDK's CallbackManager: the Activity hands its results to
// onActivityResult, which answers the sign-in request that LoginButton started (see
// CallbackManagerImpl).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
