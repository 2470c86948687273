// Stand-in for Google Play services' Auth (Google sign-in). There is no Google account service
// here: getSignInIntent returns an Intent with action "com.google.android.gms.auth.GOOGLE_SIGN_IN"
// that nothing answers by itself; a run or test answers it by handing back a result Intent with
// the String extras "id" (the Google account id) and "idToken" (its id token).
// getSignInResultFromIntent reads those extras; a null Intent or one without "id" is a failed
// sign-in (no account).
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
        public static final String EXTRA_ID = "id";
        public static final String EXTRA_ID_TOKEN = "idToken";

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || TextUtils.isEmpty(data.getStringExtra(EXTRA_ID))) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(
                    data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN)));
        }
    }
}
