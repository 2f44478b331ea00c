// Stand-in for Realm (io.realm, served only as realm-android-library 10.x, whose core is native librealm-jni.so and cannot load on a JVM): marks a class whose objects Realm stores.
package io.realm;

public interface RealmModel {
}
