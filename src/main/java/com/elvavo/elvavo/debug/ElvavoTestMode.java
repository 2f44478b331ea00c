/*
 * Maps short command strings to debug actions that each dump one app table to the log. Some
 * actions also report whether stored credentials are set. runTestCode scans the ElvavoTestCode
 * constants in declaration order and runs the Runnable of the first constant whose command equals
 * the input. It then reports whether any constant matched. Every action passes its cursor through
 * dumpAndClose, which prints it and then releases it, and the credential lines go through redact
 * so that only the presence of a value reaches the log.
 */
package com.elvavo.elvavo.debug;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.elvavo.Log;
import com.elvavo.database.ElvavoCursorFactory;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$UserVerify;

/**
 * Debug hooks that map short command strings to actions that dump app database tables. To register
 * a new command, add a constant to ElvavoTestCode; runTestCode looks it up by its command.
 */
public class ElvavoTestMode {

    /**
     * Log tag for the credential lines, the simple class name "ElvavoTestMode".
     */
    final static String TAG = ElvavoTestMode.class.getSimpleName();

    /**
     * Runs the test code registered for the given command.
     * @param testCode
     * The command string of the test code to run
     * @return
     * True if command is found
     */
    public static boolean runTestCode(String testCode) {
        /*
        Running test code
         */
        boolean isFailed = false;
        // Linear scan in declaration order where the first matching constant wins, so a duplicate
        // command declared later in the enum would never run; a null testCode matches nothing
        // because equals(null) is false.
        for (ElvavoTestCode testCode_enum : ElvavoTestCode.values()) {
            // Exact, case-sensitive match: "+1" does not reach the "+01" entry and "10" does not
            // reach "010".
            if (testCode_enum.command.equals(testCode)) {
                // The action runs synchronously on the caller's thread, database query included,
                // and any exception it throws leaves runTestCode before the flag below is set.
                testCode_enum.action.run();
                // The flag becomes true only after a matching action has run, so a true result
                // means the command was found and executed.
                isFailed = true;
                break;
            }
        }

        // True when a command matched and its action returned normally; false for an unknown or
        // null command.
        return isFailed;
    }

    /**
     * Keeps secrets out of the log, only telling whether a value is set.
     */
    private static String redact(Object secret) {
        // Yields only "null" or "<redacted>", so the log shows whether a value exists but never
        // its content, whatever type the object has.
        return secret == null ? "null" : "<redacted>";
    }

    /**
     * Dumps the cursor to the log and then closes it.
     */
    private static void dumpAndClose(Cursor cursor) {
        // The finally block closes the cursor even when dumping throws, so a failed dump does not
        // leave the query's cursor open.
        try {
            // Prints every row to System.out and restores the cursor position afterwards; that
            // restored position has no further use here because the cursor is closed right after.
            DatabaseUtils.dumpCursor(cursor);
        } finally {
            // Guards the close against a query that produced no cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Registry of debug commands in which each constant pairs a command string with the action it
     * triggers; a command must be non-null because runTestCode calls equals on it, and it should
     * be unique because only the first match runs.
     */
    public enum ElvavoTestCode {
        /*
        Note: Please define your code here AND register your code here!!!!!!!
         */
        PrintTableMessage ("+01", new Runnable() {
            @Override
            public void run() {
                // Command "+01" dumps every row the factory's default ChatMessage query returns,
                // then closes the cursor.
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.ChatMessage,
                                null,
                                null));
            }
        }),
        /**
         * Command "+2", with no leading zero unlike "+01", dumps the ChatRoom table.
         */
        PrintChatRoom ("+2", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.ChatRoom,
                                null,
                                null));
            }
        }),
        /**
         * Command "+3" dumps the ChatParticipant table.
         */
        PrintChatParticipants ("+3", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.ChatParticipant,
                                null,
                                null));
            }
        }),
        /**
         * Command "+4" dumps the Setting table and then reports whether the user password and
         * device secret are set.
         */
        PrintAllSettings ("+4", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.Setting,
                                null,
                                null));
                // Goes through redact, so the line reads either "password:null" or
                // "password:<redacted>"; the device-secret line below follows the same pattern.
                Log.debug(TAG, "password:" + redact(ElvavoDatabase$User.getPassword()));
                Log.debug(TAG, "deviceSecret:" + redact(ElvavoDatabase$UserVerify.getDeviceSecret()));
            }
        }),
        /**
         * Command "+5" dumps ElvavoUser and appends the same two presence lines as "+4".
         */
        PrintElvavoUser ("+5", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.ElvavoUser,
                                null,
                                null));
                Log.debug(TAG, "password:" + redact(ElvavoDatabase$User.getPassword()));
                Log.debug(TAG, "deviceSecret:" + redact(ElvavoDatabase$UserVerify.getDeviceSecret()));
            }
        }),
        /**
         * Command "+6" dumps NativeContact, again followed by the password and device-secret
         * presence lines.
         */
        PrintNativeContact ("+6", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.NativeContact,
                                null,
                                null));
                Log.debug(TAG, "password:" + redact(ElvavoDatabase$User.getPassword()));
                Log.debug(TAG, "deviceSecret:" + redact(ElvavoDatabase$UserVerify.getDeviceSecret()));
            }
        }),
        /**
         * Command "+7" dumps SocialContact; this entry and all later ones only dump a table, with
         * no credential lines.
         */
        PrintSocialContact ("+7", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.SocialContact,
                                null,
                                null));
            }
        }),
        /**
         * Command "+8" dumps the SuggestedProfile table.
         */
        PrintSuggestedProfile ("+8", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.SuggestedProfile,
                                null,
                                null));
            }
        }),
        /**
         * Command "+9" dumps the YouKuHistory table.
         */
        PrintYouKuHistory ("+9", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.YouKuHistory,
                                null,
                                null));
            }
        }),
        /**
         * From here on commands have three digits and no plus sign: "010" dumps YouTubeHistory.
         */
        PrintYouTubeHistory ("010", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.YouTubeHistory,
                                null,
                                null));
            }
        }),
        /**
         * Command "011" dumps the iTunesHistory table.
         */
        PrintiTunesHistory ("011", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.iTunesHistory,
                                null,
                                null));
            }
        }),
        /**
         * Command "012" dumps the BlockedUser table.
         */
        PrintBlockedUser ("012", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.BlockedUser,
                                null,
                                null));
            }
        }),
        /**
         * Command "013" dumps the UserProfile table.
         */
        PrintUserProfile ("013", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.UserProfile,
                                null,
                                null));
            }
        }),
        /**
         * Command "014" dumps ElvavoUserView.
         */
        PrintElvavoUserView ("014", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.ElvavoUserView,
                                null,
                                null));
            }
        }),
        /**
         * Command "015" dumps SocialContactView.
         */
        PrintSocialContactView ("015", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.SocialContactView,
                                null,
                                null));
            }
        }),
        /**
         * Command "016" dumps the MediaItem table.
         */
        PrintMediaItem ("016", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.MediaItem,
                                null,
                                null));
            }
        }),
        /**
         * Command "017" dumps the Attribute table.
         */
        PrintAttribute ("017", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.Attribute,
                                null,
                                null));
            }
        }),
        /**
         * Command "018" dumps StoreItemAsset.
         */
        PrintStoreItemAsset ("018", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.StoreItemAsset,
                                null,
                                null));
            }
        }),
        /**
         * Command "019" dumps StoreItemPackage.
         */
        PrintStoreItemPackage ("019", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.StoreItemPackage,
                                null,
                                null));
            }
        }),
        /**
         * Command "020" dumps StorePackageAssetRelationship.
         */
        PrintStorePackageAssetRelationship ("020", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.StorePackageAssetRelationship,
                                null,
                                null));
            }
        }),
        /**
         * Command "021" dumps StorePackageAssetView.
         */
        PrintStorePackageAssetView ("021", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.StorePackageAssetView,
                                null,
                                null));
            }
        }),
        /**
         * Command "022" dumps StoreTransaction.
         */
        PrintStoreTransaction ("022", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.StoreTransaction,
                                null,
                                null));
            }
        }),
        /**
         * Callers select this entry by "023", not by its constant name, and it dumps
         * StoreTransactionCategory.
         */
        PrintStoreTranscationCategory ("023", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.StoreTransactionCategory,
                                null,
                                null));
            }
        }),
        /**
         * Command "024" dumps StoreTransactionView.
         */
        PrintStoreTranscationView ("024", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.StoreTransactionView,
                                null,
                                null));
            }
        }),
        /**
         * Command "025" dumps the Country table.
         */
        PrintCountries ("025", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.Country,
                                null,
                                null));
            }
        }),
        /**
         * Command "026" dumps ElvavoRateTable.
         */
        PrintElvavoRates ("026", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.ElvavoRateTable,
                                null,
                                null));
            }
        }),
        /**
         * Command "027" dumps AdditionalIdentity, and its closing semicolon ends the constant
         * list.
         */
        PrintAdditionalIdentity ("027", new Runnable() {
            @Override
            public void run() {
                dumpAndClose(
                        ElvavoCursorFactory.queryTableDefault(
                                ElvavoTable.AdditionalIdentity,
                                null,
                                null));
            }
        });

        /**
         * Package-visible so that runTestCode in the outer class can read it; the constructor
         * replaces the null initializer for every constant.
         */
        String  command = null;
        /**
         * The action that runTestCode runs when the command matches.
         */
        Runnable    action  = null;
        /**
         * Runs once per constant while the enum class initializes.
         */
        ElvavoTestCode(String command, Runnable action) {
            this.command = command;
            this.action = action;
        }
    }
}
