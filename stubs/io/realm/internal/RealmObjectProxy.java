// Stand-in for Realm (io.realm, served only as realm-android-library 10.x, whose core is native librealm-jni.so and cannot load on a JVM): what a managed object's generated proxy class offers.
package io.realm.internal;

import io.realm.ProxyState;

public interface RealmObjectProxy {
    void realm$injectObjectContext();

    ProxyState<?> realmGet$proxyState();
}
