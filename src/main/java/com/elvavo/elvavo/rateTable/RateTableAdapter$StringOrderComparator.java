package com.elvavo.elvavo.rateTable;

import com.elvavo.elvavo.utils.StringUtil;

import java.util.Comparator;

/**
 * Orders countries by the current query, so the same list can sort differently after
 * setSearchQuery.
 */
class RateTableAdapter$StringOrderComparator implements Comparator {

    final RateTableAdapter adapter;

    RateTableAdapter$StringOrderComparator(RateTableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareCountries((RateTableAdapter$CountryItem) obj, (RateTableAdapter$CountryItem) obj1);
    }

    public int compareCountries(RateTableAdapter$CountryItem item1, RateTableAdapter$CountryItem item2) {
        // An all-digit query compares dial codes. Any other query compares lowercased country
        // names.
        if (StringUtil.isDigitsOnly((CharSequence) adapter.searchQuery)) {
            return StringUtil.compareByFirstOccurrence(adapter.searchQuery, item1.getDialCode(), item2.getDialCode());
        }
        return StringUtil.compareByFirstOccurrence(adapter.searchQuery, item1.getName().toLowerCase(), item2.getName().toLowerCase());
    }
}
