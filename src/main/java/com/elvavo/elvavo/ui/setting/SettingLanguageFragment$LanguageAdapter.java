package com.elvavo.elvavo.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.elvavo.database.DBCountry;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.ResourcesUtil;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.utils.ElvavoServiceExecutor;
import com.welvetra.wispiapp.R;

import java.util.List;

/**
 * Lists the supported locales. Flags are resolved in the background after construction, so rows
 * first bind with resource id 0 until the refresh.
 */
class SettingLanguageFragment$LanguageAdapter extends BaseAdapter {

    final List<LanguageUtil.AVAILABLE_LOCALE> locales = LanguageUtil.getSupportedLocales();
    final int[] flagResIds;
    private final Context context;
    final SettingLanguageFragment fragment;

	public SettingLanguageFragment$LanguageAdapter(SettingLanguageFragment fragment, final Context context) {
        super();
        this.fragment = fragment;
        this.context = context;
        // One slot per locale, in the same order as locales. An entry stays 0 when no country in
        // the list matches that locale.
        flagResIds = new int[locales.size()];

        ElvavoServiceExecutor.submit(new Runnable() {
            @Override
            public void run() {
                List<DBCountry> countries = LanguageUtil.getCountryList();
                for (int i = 0; i < locales.size(); i++) {
                    LanguageUtil.AVAILABLE_LOCALE locale = locales.get(i);
                    for (DBCountry country : countries) {
                        String countryCode = country.getCountyCode();
                        // The match against the country code is case-sensitive. Only the flag
                        // lookup uses the lower-cased code, e.g. "US" is looked up as "us".
                        if (locale.getLocale().getCountry().equals(country.getCountyCode())) {
                            flagResIds[locales.indexOf(locale)] = ResourcesUtil.getFlagResId(fragment.getActivity(), countryCode);
                            break;
                        }
                    }
                }
                ElvavoServiceExecutor.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh only while attached and visible. Otherwise the resolved flags
                        // appear on the next bind.
                        if (fragment.getActivity() != null && fragment.isVisible()) {
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getCount() {
        return locales.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getLocaleAt(position);
    }

    public LanguageUtil.AVAILABLE_LOCALE getLocaleAt(int position) {
        return locales.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingLanguageFragment$ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.language_item, parent, false);
            holder = new SettingLanguageFragment$ViewHolder();
            holder.flagView = (ElvavoImageView) convertView.findViewById(R.id.country_flag);
            holder.nameView = (TextView) convertView.findViewById(R.id.language_name);
            holder.selectedImageView = (ImageView) convertView.findViewById(R.id.language_select_image);
            convertView.setTag(holder);
        }
        else {
            holder = (SettingLanguageFragment$ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(locales.get(position).getDisplayName());
        holder.flagView.setImageURI(UriUtil.getUriForResourceId(flagResIds[position]));

        // Recomputed on every bind because rows are recycled. onItemClick reads holder.selected to
        // skip the current language.
        if (locales.get(position).equals(LanguageUtil.getCurrentLocale())) {
            holder.selected = true;
            holder.selectedImageView.setVisibility(View.VISIBLE);
        }
        else {
            holder.selected = false;
            holder.selectedImageView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
