// Stand-in for Realm (io.realm, served only as realm-android-library 10.x, whose core is native librealm-jni.so and
// cannot load on a JVM): the schema-level view of a Realm that a migration works on.
package io.realm;

public class DynamicRealm extends BaseRealm {
    private final RealmSchema schema = new RealmSchema(this);

    DynamicRealm(RealmConfiguration configuration, RealmStore store) {
        super(configuration, store);
    }

    @Override
    public RealmSchema getSchema() {
        return schema;
    }
}
