/*
 * Callback that receives the id of the country the user picked.
 */
package com.elvavo.elvavo.launch.fragments;

public interface ChooseCountryListener {
    void onCountryChosen(int countryId);
}
