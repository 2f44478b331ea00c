package com.elvavo.elvavo.rateTable;

import com.elvavo.database.DBCountry;
import com.elvavo.database.ManagedObjectFactory$Country;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class RateTableAdapter$InitTask implements Runnable {

    final RateTableAdapter adapter;

    RateTableAdapter$InitTask(RateTableAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        // countries is assigned before it is filled, so loadCountries queues no second load once
        // this task has started.
        adapter.countries = new ArrayList<>();
        LanguageUtil.AVAILABLE_LOCALE language = LanguageUtil.getCurrentLocale();
        // pt_br is looked up as "pt". Every other locale uses its enum name.
        String locale = language == LanguageUtil.AVAILABLE_LOCALE.pt_br ? "pt" : language.name();
        List<DBCountry> list = ManagedObjectFactory$Country.getCountriesByLanguage(
                "zh_cn".equalsIgnoreCase(Locale.getDefault().toString()) ? "zh_cn" : locale);
        for (int i = 0; i < list.size(); i++) {
            DBCountry country = list.get(i);
            // The code is lowercased before the flag lookup.
            String countryCode = country.getCountyCode().toLowerCase(Locale.ROOT);
            int flagResId = ResourcesUtil.getFlagResId(adapter.context, countryCode);
            RateTableAdapter$CountryItem countryItem = new RateTableAdapter$CountryItem(country, flagResId);
            adapter.countries.add(countryItem);
        }

        adapter.loadRatesForCountries();
        // ready is set only after rates are loaded, so earlier setters just store their values.
        adapter.ready = true;
        adapter.mainHandler.post(new RateTableAdapter$InitTask$NotifyLoadedTask(this));
    }
}
