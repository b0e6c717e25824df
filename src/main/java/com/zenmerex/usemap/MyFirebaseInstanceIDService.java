/*
 * When Firebase issues a new instance ID token, onTokenRefresh reads it, logs it and passes it,
 * with this service as context, to GCMIntentService.register.
 */
package com.zenmerex.usemap;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseInstanceIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("aaa", "token1= " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        GCMIntentService.register(this, token);
    }
}
