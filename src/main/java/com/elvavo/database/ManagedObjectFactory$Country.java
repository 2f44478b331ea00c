/*
 * Seeds and reads the per-language country table. loadDefaultCountries fills each language that
 * has no rows from a bundled JSON asset and saves every new object through one context. It then
 * records version 1, so later calls return early. The read methods query by language and return an
 * ordered list, a map keyed by county code, or a single name.
 */
package com.elvavo.database;

import android.database.Cursor;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.elvavo.Log;
import com.elvavo.utils.ElvavoAssetUtil;

import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManagedObjectFactory$Country
{
    /**
     * With drop true the table is dropped and recreated before seeding, but the stored version is
     * not reset here. If it already reads 1, the seeding step returns early and the new table
     * stays empty.
     */
    public static void reloadDefaultCountries(boolean drop) {
        if (drop) {
            SQLiteDatabase db = ElvavoDB.openWritableDatabase();
            DBCountry.dropTable(db);
            DBCountry.createTable(db);
        }

        loadDefaultCountries();
    }

    /**
     * This is only for loading default country data.
     */
    public static void loadDefaultCountries() {
        // Version 1 is only written after a successful save below, so any other value, including
        // the default 0, makes the seeding run again.
        if (ElvavoDatabase$System.countryListVersion.getIntOrDefault(0) == 1) {
            Log.debug("DefaultCountryListVersion already the latest.");
            return;
        }
        // One context collects the new country objects for all languages, so the single save at
        // the end writes them together.
        ManagedObjectContext context = new ManagedObjectContext();


        String[] languages = new String[]{"ar", "en", "es", "fr", "id", "ja", "ko", "th", "vi", "zh", "zh_cn", "pt", "fa"};

        for (final String language : languages) {
            List<DBCountry> countries = getCountriesByLanguage(language);

            // Languages that already have rows are skipped, so a rerun after a partial failure
            // only fills the missing ones.
            if (countries.isEmpty()) // no countries stored for this language
            {
                final String filename = "countries_" + language + ".json";
                final String js = ElvavoAssetUtil.readAssetAsString(ElvavoDB.getContext(), filename);

                if (js == null) {
                    Log.error("Cannot read JSON for country - " + language);
                    continue;
                }
                Log.debug(ManagedObjectFactory.LOG_TAG, js);

                JSONArray items;
                try {
                    items = new JSONArray(js);
                } catch (JSONException e) {
                    Log.error("Error on parsing JSON - " + language, e);
                    continue;
                }

                // A malformed item is logged and skipped while the other items are still created.
                // The object is created before its fields are read, so an item that fails on a
                // later field stays in the context with some fields unset.
                for (int i = 0; i < items.length(); i++) {
                    try {
                        final JSONObject item = items.getJSONObject(i);
                        final DBCountry countryObj = (DBCountry) context.create(ElvavoTable.Country);

                        countryObj.setSectionName(item.getString("sectionName"));
                        countryObj.setName(item.getString("name"));
                        countryObj.setCountyCode(item.getString("countyCode"));
                        countryObj.setCallCode(item.getInt("callCode"));
                        countryObj.setCountryOrder(item.getInt("countryOrder"));
                        countryObj.setLanguage(language);
                    } catch (JSONException e) {
                        Log.error("Error on insert JSON - " + items.toString(), e);
                    }
                }
            }
        }

        // When the save fails the version stays unset, so the next call tries again for every
        // language without rows.
        if (context.save())
        {
            ElvavoDatabase$System.countryListVersion.setInt(1);
        }
    }

    /**
     * Get list of countries given the language.
     *
     * @param language Language Code
     * @return Countries List.
     */
    public static List<DBCountry> getCountriesByLanguage(String language)
    {
        // Language code "in" is stored as "id"
        if ("in".equalsIgnoreCase(language))
        {
            language = "id";
        }

        ManagedObjectContext context = new ManagedObjectContext();

        Cursor countries = ElvavoCursorFactory.queryTable(
            ElvavoTable.Country,
            null,
            "language=?",
            new String[]{language},
            null, null,
            "countryOrder",
            null
        );

        List<DBCountry> countryList;

        // A missing or closed cursor yields an empty list rather than null.
        if (countries == null || countries.isClosed())
        {
            Log.wtf(ManagedObjectFactory.LOG_TAG, ElvavoTable.Country + " is null! or closed!");
            countryList = Lists.newArrayList();
        }
        else
        {
            countryList = context.objectsFromCursor(countries, ElvavoTable.Country);
        }
        return countryList;
    }

    /**
     * Get list of countries given the language in format of map.
     *
     * @param language Language Code
     * @return Map in format : <CountryCode, DBCountry>
     */
    public static Map<String, DBCountry> getCountryMapByLanguage(String language) {
        // Rows that share a county code overwrite each other, so the last one in countryOrder
        // order wins.
        Map<String, DBCountry> result = Maps.newHashMap();

        for(DBCountry country : getCountriesByLanguage(language)) {
            result.put(country.getCountyCode(), country);
        }

        return result;
    }

    /**
     * The language is lowercased and the code uppercased before matching, with no "in" to "id"
     * mapping. Both must be non-null, and an empty string is returned when no row matches.
     */
    public static String getCountryName(String language, String countryCode)
    {
        String name = "";
        Cursor cursor = ElvavoCursorFactory.queryTable(
            ElvavoTable.Country,
            new String[]{"name"},
            "language=? AND countyCode=?",
            new String[]{language.toLowerCase(), countryCode.toUpperCase()},
            null, null, null, null);

        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst())
        {
            name = cursor.getString(0);
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return name;
    }
}
