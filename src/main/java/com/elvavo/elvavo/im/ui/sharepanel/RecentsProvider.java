/*
 * Keeps process-wide, most-recent-first lists of used emoticons (at most 6) and stickers (at most
 * 15). The lists are loaded from preferences the first time getInstance is called and rewritten in
 * full after every add or package removal. The stored form is one JSON string under the preference
 * key "json", with "emoji" and "stickers" arrays. Emoticons keep date, assetId and resourceId.
 * Stickers keep date, assetId, packageId and iconPath. The panel type is not stored but comes from
 * the array an entry is read from.
 */
package com.elvavo.elvavo.im.ui.sharepanel;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.PrefStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentsProvider
{
	private static final String TAG = RecentsProvider.class.getName();

	/**
	 * Index 0 is the most recently used entry.
	 */
	private List<RecentItem> emoticonItems;
	private List<RecentItem> stickerItems;

	private static RecentsProvider instance;

	/**
	 * Lists start empty before restoring, so absent data leaves them empty, and a parse failure
	 * keeps only the entries read before it.
	 */
	private RecentsProvider()
	{
		emoticonItems = new ArrayList<>();
		stickerItems = new ArrayList<>();

		restoreRecents();
	}

	/**
	 * Created lazily on first use, which is also when stored recents are read.
	 */
	public static RecentsProvider getInstance()
	{
		if (null == instance)
		{
			instance = new RecentsProvider();
			return instance;
		}
		return instance;
	}

	public void addRecentItem(RecentItem recentItem)
	{
		Log.info(" addRecentItem " + recentItem);

		// Recent, animation and voice_sticker items match no case and are not kept, yet
		// saveRecents still runs.
		switch (recentItem.getPanelType())
		{
			case emoticon:
				addEmoticonItem(recentItem);
				break;
			case sticker:
				addStickerItem(recentItem);
				break;
			default:
				break;
		}

		saveRecents();
	}

	/**
	 * Only the sticker list is scanned. Iterator.remove deletes during traversal without a
	 * ConcurrentModificationException.
	 */
	public void removeRecentItemsByPackage(String packageId)
	{
		Log.info(" removeRecentItemsByPackage " + packageId);

		Iterator<RecentItem> iterator = stickerItems.iterator();

		while (iterator.hasNext())
		{
			RecentItem recentItem = iterator.next();

			if (recentItem.getPackageId().equals(packageId))
			{
				iterator.remove();
			}
		}

		saveRecents();
	}

	/**
	 * Returns the live list, which RecentsAdapter holds on to directly.
	 */
	public List<RecentItem> getEmoticonItems()
	{
		return emoticonItems;
	}

	public List<RecentItem> getStickerItems()
	{
		return stickerItems;
	}

	// Add new emoticonItem and remove duplicate
	private void addEmoticonItem(RecentItem emoticonItem)
	{
		// indexOf uses RecentItem.equals, which ignores date, so reusing an asset moves it to the
		// front instead of adding a second copy.
		int itemIndex = emoticonItems.indexOf(emoticonItem);

		if (itemIndex != -1)
		{
			emoticonItems.remove(itemIndex);
		}

		// With 6 entries and a new asset, index 5 (the oldest) is dropped and the new one inserted
		// at 0, leaving 6. A found duplicate was already removed, so the size is 5 and nothing is
		// evicted.
		if (emoticonItems.size() >= 6)
		{
			emoticonItems.remove(5);
		}

		emoticonItems.add(0, emoticonItem);
	}

	// Add new stickerItem and remove duplicate
	private void addStickerItem(RecentItem stickerItem)
	{
		int itemIndex = stickerItems.indexOf(stickerItem);

		if (itemIndex != -1)
		{
			stickerItems.remove(itemIndex);
		}

		// Same rule with a cap of 15: the oldest entry at index 14 is dropped before inserting at
		// the front.
		if (stickerItems.size() >= 15)
		{
			stickerItems.remove(14);
		}

		stickerItems.add(0, stickerItem);
	}

	public void saveRecents()
	{
		try
		{
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonEmoji = new JSONArray();
			JSONArray jsonSticker = new JSONArray();

			for (RecentItem emojiItem : emoticonItems)
			{
				JSONObject jsonObjectEmojiItem = new JSONObject();
				// Every item needs a date set, since getTime is called on it; dates are stored as
				// epoch milliseconds.
				jsonObjectEmojiItem.put("date", emojiItem.getDate().getTime());
				jsonObjectEmojiItem.put("assetId", emojiItem.getAssetId());
				// Package id and icon path are not written for emoticons, so they come back null
				// after a restore.
				jsonObjectEmojiItem.put("resourceId", emojiItem.getResourceId());
				jsonEmoji.put(jsonObjectEmojiItem);
			}

			for (RecentItem stickerItem : stickerItems)
			{
				JSONObject jsonObjectStickerItem = new JSONObject();
				jsonObjectStickerItem.put("date", stickerItem.getDate().getTime());
				jsonObjectStickerItem.put("assetId", stickerItem.getAssetId());
				jsonObjectStickerItem.put("packageId", stickerItem.getPackageId());
				jsonObjectStickerItem.put("iconPath", stickerItem.getIconPath());
				jsonSticker.put(jsonObjectStickerItem);
			}

			jsonObject.put("emoji", jsonEmoji);
			jsonObject.put("stickers", jsonSticker);

			// Overwrites the whole stored value each time; only JSONException is caught.
			PrefStore.putString("json", jsonObject.toString());
		}
		catch (JSONException e)
		{
			Log.error(TAG, "JSONException saveRecents error " + e.toString());
		}
	}

	private void restoreRecents()
	{
		try
		{
			String json = PrefStore.getString("json");

			// A null result leaves both lists empty.
			if (null != json)
			{
				JSONObject jsonObject = new JSONObject(json);
				// A missing array makes getJSONArray throw, and the catch below leaves both lists
				// empty.
				JSONArray jsonEmoji = jsonObject.getJSONArray("emoji");
				JSONArray jsonSticker = jsonObject.getJSONArray("stickers");

				// Restore emojis
				final int emojiCount = jsonEmoji.length();
				JSONObject jsonEmojiItem;

				// Entries are appended in stored order, which is most-recent-first because saves
				// write list order.
				for (int i = 0; i < emojiCount; i++)
				{
					RecentItem recentItem = new RecentItem();
					jsonEmojiItem = jsonEmoji.getJSONObject(i);

					recentItem.setDate(new Date(jsonEmojiItem.getLong("date")));
					recentItem.setAssetId(jsonEmojiItem.getString("assetId"));
					recentItem.setResourceId(jsonEmojiItem.getInt("resourceId"));
					// Set here because it is not stored; equals needs it so later additions of the
					// same asset match restored entries.
					recentItem.setPanelType(SharePanelType.emoticon);

					emoticonItems.add(recentItem);
				}

				// Restore stickers
				final int stickerCount = jsonSticker.length();
				JSONObject jsonStickerItem;

				for (int i = 0; i < stickerCount; i++)
				{
					RecentItem recentItem = new RecentItem();
					jsonStickerItem = jsonSticker.getJSONObject(i);

					recentItem.setDate(new Date(jsonStickerItem.getLong("date")));
					recentItem.setAssetId(jsonStickerItem.getString("assetId"));
					recentItem.setPackageId(jsonStickerItem.getString("packageId"));
					recentItem.setIconPath(jsonStickerItem.getString("iconPath"));
					recentItem.setPanelType(SharePanelType.sticker);

					stickerItems.add(recentItem);
				}
			}
		}
		catch (JSONException e)
		{
			Log.error(TAG, "JSONException restoreRecents error " + e.toString());
		}
	}
}
