// Stand-in server (not the app's real servers): the newer app version it announces at login, set by a test
// or operator (VersionUpgrade.announce); none by default.
package standin.server;

import java.util.Map;

/**
 * A newer app version the server announces in the login answer's provisional information
 * (versionUpgrade: major, minor, patch, critical), as an operator sets it; none by default.
 */
public final class VersionUpgrade {

    private static volatile Map<String, Object> announced;

    private VersionUpgrade() {
    }

    /** Announces this version from now on; null major stops announcing. */
    public static void announce(Integer major, int minor, int patch, boolean critical) {
        announced = major == null ? null : Json.obj("major", major, "minor", minor, "patch", patch, "critical", critical);
    }

    static Map<String, Object> addTo(Map<String, Object> provisionalInformation) {
        Map<String, Object> upgrade = announced;
        if (upgrade != null) {
            provisionalInformation.put("versionUpgrade", upgrade);
        }
        return provisionalInformation;
    }
}
