/*
 * Builds request URLs for the iTunes top-songs RSS feed and the iTunes search service, and turns
 * their JSON replies into lists of ITunesItem. The URL builders and the parsers are separate
 * stateless static helpers: a caller fetches the text of a built URL elsewhere and passes the
 * reply to the matching parser. Both parsers use the throwing JSON getters, so one entry missing a
 * required key aborts the whole list with a JSONException.
 */
package com.elvavo.elvavo.im.share.utility;

import com.google.common.base.Strings;
import com.elvavo.elvavo.im.share.itunes.ITunesItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ITunesUtils
{
	/**
	 * Country and limit are inserted as given, with no encoding, and country becomes a path
	 * segment.
	 */
	public static String topSongsUrl(String country, int limit)
	{
		//https://itunes.apple.com/hk/rss/topsongs/limit=50/json
		return "https://itunes.apple.com/" + country + "/rss/topsongs/limit=" + limit + "/json";
	}

	/**
	 * Only the term is URL-encoded, using UTF-8 form encoding, so spaces become '+'. Limit and
	 * offset page through the results, and the store region is fixed.
	 */
	public static String searchUrl(String term, int limit, int offset) throws UnsupportedEncodingException
	{
		//https://itunes.apple.com/us/search?media=music&limit=100&offset=10&term=adele
		return "https://itunes.apple.com/us/search?media=music&limit=" + limit +
				"&offset=" + offset +
				"&term=" + URLEncoder.encode(term,"UTF-8");
	}

	public static List<ITunesItem> parseTopSongs(String jsonData) throws JSONException
	{
		List<ITunesItem> result = new ArrayList<>();

		JSONObject parsedObj = new JSONObject(jsonData);

		JSONObject feedObj = parsedObj.getJSONObject("feed");

		JSONArray songList = feedObj.getJSONArray("entry");

		for(int i = 0;i<songList.length();i++)
		{
			JSONObject threeMinsData = songList.getJSONObject(i);

			String songTitle = threeMinsData.getJSONObject("im:name").getString("label");

			String author = threeMinsData.getJSONObject("im:artist").getString("label");

			ArrayList<String> imageUrl = new ArrayList<String>();

			JSONArray tempArray = threeMinsData.getJSONArray("im:image");

			for(int j = 0;j<tempArray.length();j++)
			{
				imageUrl.add(tempArray.getJSONObject(j).getString("label"));
			}


			String audioPreviewUrl = "";

			String shopUrl = "";

			JSONArray linkArray = threeMinsData.getJSONArray("link");

			// The preview comes from the last link that carries im:duration, and the shop URL
			// comes from the first link with attributes. For example, links [A with attributes, B
			// with im:duration and attributes] give shop A and preview B. With no duration link
			// the preview stays empty.
			for(int j = 0;j<linkArray.length();j++)
			{
				if(linkArray.getJSONObject(j).has("im:duration"))//this link has preview audio
				{
					audioPreviewUrl = linkArray.getJSONObject(j).getJSONObject("attributes").getString(
							"href");
				}
				if(Strings.isNullOrEmpty(shopUrl) && linkArray.getJSONObject(j).has("attributes"))//this link lead to shop webpage
				{
					shopUrl = linkArray.getJSONObject(j).getJSONObject("attributes").getString("href");
				}
			}

			result.add(new ITunesItem(shopUrl, songTitle, author, imageUrl, audioPreviewUrl));
		}

		return result;
	}

	public static List<ITunesItem> parseSearchResults(String jsonData) throws JSONException
	{
		List<ITunesItem> result = new ArrayList<>();

		JSONObject parsedObj = new JSONObject(jsonData);

		JSONArray resultArray = parsedObj.getJSONArray("results");

		for(int i = 0;i<resultArray.length();i++)
		{
			JSONObject resultObj = resultArray.getJSONObject(i);

			String title = resultObj.getString("trackName");

			String author = resultObj.getString("artistName");

			// Image order is fixed: artworkUrl100 first, then artworkUrl60.
			ArrayList<String> imageUrls = new ArrayList<>();

			imageUrls.add(resultObj.getString("artworkUrl100"));

			imageUrls.add(resultObj.getString("artworkUrl60"));

			String previewUrl = resultObj.getString("previewUrl");

			String shopUrl = resultObj.getString("trackViewUrl");

			result.add(new ITunesItem(shopUrl, title, author, imageUrls, previewUrl));
		}

		return result;
	}
}
