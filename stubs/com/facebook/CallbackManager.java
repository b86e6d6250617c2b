/* Stand-in for the Facebook SDK's CallbackManager (com.facebook), written from this app's callers:
   the activity hands its onActivityResult to it, and it routes the result to the login/share callbacks. */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
