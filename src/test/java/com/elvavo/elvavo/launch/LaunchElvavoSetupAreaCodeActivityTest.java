/*
 * Robolectric tests of the area-code picker: each builds the activity, types a query into its
 * search view, expects exactly one matching row in its list, clicks that row and reads the result
 * the activity sets. The first test checks the result code and all three extras of the result
 * intent, and the second checks only that a country-code query matches.
 */
package com.elvavo.elvavo.launch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchElvavoSetupAreaCodeActivityTest {

    // A country found by its calling code is returned with its name, call code and country code.
    @Test
    public void searchedCountryIsReturnedAsResult() {
        LaunchElvavoSetupAreaCodeActivity activity = Robolectric.buildActivity(LaunchElvavoSetupAreaCodeActivity.class).setup().get();
        // Passing false as the second argument filters the list without submitting the query.
        activity.searchView.setQuery("+852", false);
        ListView list = activity.getListView();
        assertEquals(1, list.getAdapter().getCount());

        // Position 0 is the single row left after filtering, and the view is passed as null.
        list.performItemClick(null, 0, 0);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The extras are read by the keys CountryName, CallCode and CountryCode, so renaming a key
        // in the activity breaks these checks.
        assertEquals("HONG KONG SAR CHINA", result.getStringExtra("CountryName"));
        assertEquals("+852", result.getStringExtra("CallCode"));
        assertEquals("HK", result.getStringExtra("CountryCode"));
    }

    // A country is found by its country code typed in upper case.
    @Test
    public void upperCaseCountryCodeFindsCountry() {
        LaunchElvavoSetupAreaCodeActivity activity = Robolectric.buildActivity(LaunchElvavoSetupAreaCodeActivity.class).setup().get();
        // The query is the two-letter code in upper case, unlike the dial-code query in the first
        // test.
        activity.searchView.setQuery("HK", false);
        ListView list = activity.getListView();
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        assertEquals("HK", shadowOf(activity).getResultIntent().getStringExtra("CountryCode"));
    }
}
