/*
 * Keeps one jid per row in the blocked-user table. The column is NOT NULL and unique, so each
 * blocked contact can be stored only once. Besides creating the schema, the class offers a static
 * helper that sends a block-list request over a channel.
 */
package com.elvavo.database;

import com.elvavo.Log;
import com.elvavo.channel.ElvavoChannel;
import com.elvavo.channel.packet.ElvavoBlockIQ;
import com.elvavo.connect.object.ElvavoIQCallback;

import net.sqlcipher.database.SQLiteDatabase;

public class DBBlockedUser extends ManagedObject {

    public final static ElvavoTable table = ElvavoTable.BlockedUser;

    protected static final String tableName = table.getTableName();

    protected DBBlockedUser() {
    }

    protected static void createTable(SQLiteDatabase database) {
        String STMT_CREATE = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ",jid VARCHAR UNIQUE NOT NULL);";

        // createIndexes runs only after the table is created. A failure in either step is logged
        // here and not rethrown.
        try {
            database.execSQL(STMT_CREATE);
            createIndexes(database);
        } catch(Exception e) {
            Log.error("Error on create DBBlockedUser", e);
        }
    }

    private static void createIndexes(SQLiteDatabase database) {
        String indexStmt = ElvavoDB.createIndexSql(tableName, "jid");
        database.execSQL(indexStmt);
    }

    public String getJid() {
        return getString("jid");
    }

    /**
     * A null jid breaks the NOT NULL constraint when the row is written, and a jid that is already
     * stored breaks UNIQUE.
     */
    public void setJid(String data) {
    	setValue("jid", data);
    }

    @Override
    public ElvavoTable getTable() {
        return table;
    }
    
    /**
     * Fires the request without waiting. The cast selects the sendIQ overload that takes a
     * ElvavoIQCallback, and no callback is passed.
     */
    public static void sendBlockListRequest(ElvavoChannel cnn) {
        // Send a request
        cnn.sendIQ(ElvavoBlockIQ.createBlockList(), (ElvavoIQCallback) null);
    }
}
