/*
 * Maps rows of the additional-identity table onto a ManagedObject whose columns jid, additionalId,
 * createdTimestamp and graphId all hold strings. createTable builds the table with a uniqueness
 * rule on the (jid, additionalId) pair and then adds single-column indexes. dropIndexes removes
 * the indexes and finally the table. fromAdditionalIdentities turns message DTOs into records that
 * are not yet saved. Each schema statement catches and logs its own failure, so one failing
 * statement does not stop later ones from running.
 */
package com.elvavo.database;

import com.elvavo.Log;
import com.elvavo.management.messages.dto.MUMSAdditionalIdentity;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.database.SQLiteDatabase;

public class DBAdditionalIdentity extends ManagedObject {
	
    public final static ElvavoTable table = ElvavoTable.AdditionalIdentity;
    
	protected final static String tableName = table.getTableName();

    @Override
    public ElvavoTable getTable() {
        return table;
    }
    @Override
    public String toString() {
        // Any of the three columns that is unset prints as "-", so a record with only jid set
        // shows "id: -" and "graphId: -".
        return "[DBAdditionalIdentity: id: " + (getString("additionalId") == null ? "-" : getString("additionalId")) + ", jid: " + (getString("jid") == null ? "-" : getString("jid"))
                + " graphId: " + (getString("graphId") == null ? "-" : getString("graphId"));

    }

    /**
     * createIndexes runs only if CREATE TABLE succeeded. If the table already exists, execSQL
     * throws and the error is logged, not rethrown.
     */
    protected static void createTable(SQLiteDatabase database) {
        // The same additionalId may appear under different jids. A row that repeats both values of
        // an existing pair breaks the UNIQUE constraint, whose default conflict handling aborts
        // the write.
        String STMT_CREATE = "CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
        		",jid VARCHAR" +
                ",additionalId VARCHAR" +
        		",createdTimestamp VARCHAR" +
                 ",graphId VARCHAR" +
                ", UNIQUE(jid,additionalId) );";

        try {
            database.execSQL(STMT_CREATE);
            createIndexes(database);
        } catch (Exception e) {
            Log.error("Error creating DBAdditional Identity", e);
        }

    }

    /**
     * Each index has its own try, so a failure on the additionalId index still lets the jid index
     * be attempted.
     */
    private static void createIndexes(SQLiteDatabase database) {
        try {
            String STMT_ADD_INDEX = ElvavoDB.createIndexSql(tableName, "additionalId");
            database.execSQL(STMT_ADD_INDEX);
        } catch (Exception e) {
            Log.error("Error on drop index DBAdditionalIdentity", e);
        }
        try {
            String STMT_ADD_INDEX = ElvavoDB.createIndexSql(tableName, "jid");
            database.execSQL(STMT_ADD_INDEX);
        } catch (Exception e) {
            Log.error("Error on drop index DBAdditionalIdentity", e);
        }
    }

    /**
     * Every drop is guarded on its own and the table drop comes last, so it is attempted even when
     * some index drops fail.
     */
    protected static void dropIndexes(SQLiteDatabase database) {

        try {
            String STMT_DROP_INDEX = ElvavoDB.dropIndexSql(tableName, "additionalId");
            database.execSQL(STMT_DROP_INDEX);
        } catch (Exception e) {
            Log.error("Error on drop index DBAdditionalIdentity", e);
        }

        try {
            String STMT_DROP_INDEX = ElvavoDB.dropIndexSql(tableName, "jid");
            database.execSQL(STMT_DROP_INDEX);
        } catch (Exception e) {
            Log.error("Error on drop index DBAdditionalIdentity", e);
        }

        try {
            String STMT_DROP_INDEX = ElvavoDB.dropIndexSql(tableName, "name");
            database.execSQL(STMT_DROP_INDEX);
        } catch (Exception e) {
            Log.error("Error on drop index DBAdditionalIdentity", e);
        }

        try {
            String STMT_DROP_INDEX = ElvavoDB.dropIndexSql(tableName, "createdTimestamp");
            database.execSQL(STMT_DROP_INDEX);
        } catch (Exception e) {
            Log.error("Error on drop index DBAdditionalIdentity", e);
        }

        try {
            String STMT_DROP_INDEX = ElvavoDB.dropIndexSql(tableName, "graphId");
            database.execSQL(STMT_DROP_INDEX);
        } catch (Exception e) {
            Log.error("Error on drop index DBAdditionalIdentity", e);
        }

        try {
            String STMT_DROP = ElvavoDB.dropTableSql(tableName);
            database.execSQL(STMT_DROP);
        } catch (Exception e) {
            Log.error("Error on drop DBUserProfile");
        }
    }
    
    public void setAdditionalId(String additionalId) {
    	setValue("additionalId", additionalId);
    }

    /**
     * The long is stored as its decimal string to fit the VARCHAR column, e.g. 1500 becomes
     * "1500".
     */
    public void setCreatedTimestamp(long creationTimestamp) {
    	setValue("createdTimestamp", String.valueOf(creationTimestamp));
    }

    public void setJid(String jid) {
    	setValue("jid", jid);
    }

    public String getJid() {
        return getString("jid");
    }

    public void setGraphId(String graphId) {
    	setValue("graphId", graphId);
    }
    
    /**
     * For each DTO, its name becomes additionalId and its graph id is turned into text with
     * String.valueOf, e.g. 42 becomes "42". An empty input gives an empty list, and a null
     * collection throws in the loop. Nothing is written to the database here.
     */
    public static Collection<DBAdditionalIdentity> fromAdditionalIdentities(
            Collection<MUMSAdditionalIdentity> additionalIdentities) {
        Collection<DBAdditionalIdentity> list = new ArrayList<DBAdditionalIdentity>();
        for (MUMSAdditionalIdentity additionalIdentity : additionalIdentities) {
            DBAdditionalIdentity dbAddationalIdentity = new DBAdditionalIdentity();
            dbAddationalIdentity.setAdditionalId(additionalIdentity.getName());
            dbAddationalIdentity.setCreatedTimestamp(additionalIdentity.getCreationTimestamp());
            dbAddationalIdentity.setGraphId(String.valueOf(additionalIdentity.getGraphId()));
            dbAddationalIdentity.setJid(additionalIdentity.getJid());
            list.add(dbAddationalIdentity);
        }
        return list;
    }
}
