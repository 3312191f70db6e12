// Stand-in for the Firebase instance id library (com.google.firebase.iid): the result of an
// instance id request, holding the push token.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
