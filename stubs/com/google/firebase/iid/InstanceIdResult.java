// Stand-in for Firebase's InstanceIdResult (firebase-iid is served only AndroidX-based, which clashes with the
// support library).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
