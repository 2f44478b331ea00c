package com.elvavo.elvavo.rateTable;

import com.elvavo.database.DBCountry;
import com.elvavo.utils.RateTableManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one country row. rateInfoItems stays null until the first addRateInfoItems.
 */
public class RateTableAdapter$CountryItem {

    private List<RateTableManager.RateInfoItem> rateInfoItems;
    private String name;
    private String isoCode;
    private String dialCode;
    private String sectionKey;
    private int flagResId;

    public RateTableAdapter$CountryItem(DBCountry country, int flagResId) {
        name = country.getName();
        isoCode = country.getCountyCode();
        // The dial code is kept as text, so the filter can use startsWith.
        dialCode = String.valueOf(country.getCallCode());
        sectionKey = country.getSectionName();
        this.flagResId = flagResId;
    }

    public String getName() {
        return name;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getDialCode() {
        return dialCode;
    }

    public String getSectionKey() {
        return sectionKey;
    }

    public int getFlagResId() {
        return flagResId;
    }

    public List<RateTableManager.RateInfoItem> getRateInfoItems() {
        return rateInfoItems;
    }

    /**
     * Appends rather than replaces, so adding the same list twice duplicates its items.
     */
    public void addRateInfoItems(List<RateTableManager.RateInfoItem> list) {
        if (rateInfoItems == null) {
            rateInfoItems = new ArrayList<>();
        }
        rateInfoItems.addAll(list);
    }

    /**
     * Returns false both when nothing was added and when only empty lists were added.
     */
    public boolean hasRateInfoItems() {
        List<RateTableManager.RateInfoItem> list = getRateInfoItems();
        boolean has = list != null && list.size() > 0;
        return has;
    }
}
