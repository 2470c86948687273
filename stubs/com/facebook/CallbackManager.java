// Stand-in for the Facebook SDK's CallbackManager: the host Activity hands its onActivityResult
// here; the callback registered for that request code (login.LoginManager registers the log-in's)
// handles it. Returns whether one did.
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public class CallbackManager {
    private final SparseArray<Callback> callbacks = new SparseArray<>();

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
