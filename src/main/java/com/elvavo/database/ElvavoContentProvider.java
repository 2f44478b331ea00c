/*
 * Serves content-URI queries over the app's tables. A static UriMatcher maps each table's
 * collection path and single-row path to codes, and query turns a match into an SQLiteQueryBuilder
 * query, adding an _id filter for row URIs. Change notification is batched: scheduleNotify
 * collects URIs in a concurrent set and queues at most one notifyRunnable at a time on
 * ElvavoServiceExecutor, which then calls notifyChange for each URI. The ContentResolver comes
 * from the Context constructor or, when the host builds the provider, from onCreate.
 */
package com.elvavo.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.utils.ElvavoServiceExecutor;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sqlcipher.database.SQLiteQueryBuilder;

public class ElvavoContentProvider extends ContentProvider
{
	static final String TAG = "ElvavoContentProvider";
	
	/**
	 * A set, so repeated changes to one URI before the runnable runs produce a single
	 * notifyChange.
	 */
	Set<Uri> pendingUris = Sets.newConcurrentHashSet();
	/**
	 * True from the moment a notifyRunnable is queued until it starts running; it stops duplicate
	 * runnables from being queued.
	 */
	AtomicBoolean notifyScheduled = new AtomicBoolean(false);
	/**
	 * Allows the next run to be scheduled, then removes and notifies each pending URI.
	 */
	private final Runnable notifyRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Allow the next notification to be scheduled
			notifyScheduled.set(false);
			
			// The concurrent set's iterator tolerates removal during iteration. Each URI is
			// removed before it is notified, so one added again meanwhile stays pending for the
			// next run.
			for (Uri uri : pendingUris)
			{
				pendingUris.remove(uri);
				// Without a resolver, the URI is still removed from the set and logged, just not
				// notified.
				if (contentResolver != null)
				{
					contentResolver.notifyChange(uri, null);
				}
				Log.info(TAG, "notifyChange for " + uri.toString());
			}
		}
	};
	
	/**
	 * -1 is the code returned when nothing matches, and getRecordId turns it into an
	 * IllegalArgumentException.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(-1);

	static
	{
		// Every table gets two codes, one for its collection path and one for its single-row path.
		// getRecordId relies on collection codes being even and row codes odd.
		for (ElvavoTable table : ElvavoTable.values())
		{
			ElvavoContentProvider.URI_MATCHER.addURI("com.elvavo.database.maaiicontentprovider", table.getPath(), table.getCode());
			ElvavoContentProvider.URI_MATCHER.addURI("com.elvavo.database.maaiicontentprovider", table.getPathForId(), table.getCodeForId());
		}
	}

	ContentResolver contentResolver;

	/**
	 * The host creates a manifest provider through this constructor; onCreate then takes the
	 * resolver from the provider's context.
	 */
	public ElvavoContentProvider()
	{
	}

	public ElvavoContentProvider(Context context)
	{
		contentResolver = context.getContentResolver();
	}
	
	@Override
	public boolean onCreate()
	{
		Log.info(TAG, "onCreate");
		if (contentResolver == null)
		{
			// Only fills in the resolver when the Context constructor has not already set it.
			contentResolver = getContext().getContentResolver();
		}
		return true;
	}
	
	@Override
	public synchronized String getType(Uri uri)
	{
		int matchCode = URI_MATCHER.match(uri);
		
		try
		{
			ElvavoTable table = ElvavoTable.fromCode(matchCode);
			// isCode tells a collection code from a row code. An IllegalArgumentException from the
			// lookup is logged and null is returned.
			if (ElvavoTable.isCode(matchCode))
			{
				return table.getContentType();
			}
			return table.getContentItemType();
		}
		catch (IllegalArgumentException e)
		{
			Log.error("ElvavoConnect", e.getMessage(), e);
		}
		
		return null;
	}
	
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}
	
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}
	
	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
	
	/**
	 * For an item URI, "_id=?" is ANDed onto the caller's selection, and the id is appended last
	 * so placeholders and arguments stay aligned. Example: "jid=?" with ["a"] on an item URI with
	 * id 5 becomes "(jid=?) AND _id=?" with ["a","5"]. The cursor is returned before its first row.
	 */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String tableName;
		String id = null;
		
		try
		{
			// An unmatched URI reaches getRecordId, which throws; the exception is logged below
			// and rethrown to the caller.
			tableName = getTablePath(uri);
			builder.setTables(tableName);
			id = getRecordId(uri);
			if (id != null)
			{
				if (selection != null)
				{
					selection = "(" + selection + ") AND " + BaseColumns._ID + "=?";
					// Append the id to the existing arguments
					if (selectionArgs == null)
					{
						selectionArgs = new String[] { id };
					}
					else
					{
						selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
						selectionArgs[selectionArgs.length - 1] = id;
					}
				}
				else
				{
					selection = BaseColumns._ID + "=?";
					selectionArgs = new String[] { id };
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			Log.error("ElvavoConnect", e.getMessage(), e);
			throw e;
		}

		Cursor result;
		// No grouping or having clause is used. The caller owns the returned cursor and must close
		// it.
		result = builder.query(ElvavoDB.openReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
		return result;
	}
	
	protected synchronized String getTablePath(Uri uri)
	{
		String path = null;
		int matchCode = ElvavoContentProvider.URI_MATCHER.match(uri);
		try
		{
			ElvavoTable table = ElvavoTable.fromCode(matchCode);

			path = table.getPath();
		}
		catch (Exception e)
		{
			Log.error("ElvavoConnect", e.getMessage(), e);
		}
		return path;
	}
	
	protected synchronized String getRecordId(Uri uri)
	{
		int matchCode = ElvavoContentProvider.URI_MATCHER.match(uri);
		if (-1 == matchCode)
		{
			throw new IllegalArgumentException("Unkown URI:" + uri);
		}
		// Even codes are collection URIs and carry no id. Odd codes are row URIs whose last path
		// segment is the id, so a row URI ending in /5 gives "5".
		if (matchCode % 2 == 0)
		{
			return null;
		}

		return uri.getLastPathSegment();
	}

	/**
	 * Callable from any thread. The URI goes into a concurrent set, and compareAndSet lets only
	 * the caller that flips the flag from false to true submit the runnable. Example: three calls
	 * for the same URI before the run leave one pending entry and submit once.
	 */
	protected void scheduleNotify(Uri uri)
	{
		if (!pendingUris.contains(uri))
		{
			pendingUris.add(uri);
		}

		if (notifyScheduled.compareAndSet(false, true))
		{
			ElvavoServiceExecutor.submit(notifyRunnable);
		}
	}
}
