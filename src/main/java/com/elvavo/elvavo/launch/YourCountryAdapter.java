/*
 * Adapts a list of countries to rows showing a flag, a name (optionally with the filter text
 * highlighted), a dial code, and a letter header on the first row of each run of equal section
 * letters. It also serves as a SectionIndexer with one section entry per row. Section data is
 * rebuilt on construction and on every notifyDataSetChanged, so after changing the list callers
 * must call that method.
 */
package com.elvavo.elvavo.launch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.utils.UiUtils;
import com.welvetra.wispiapp.R;

import java.util.List;

public class YourCountryAdapter extends BaseAdapter implements SectionIndexer {

    private static final String LOG_TAG = YourCountryAdapter.class.getSimpleName();

    private Context context;
    /**
     * Held by reference; a null list acts as empty.
     */
    private List<country> countries = null;
    /**
     * Parallel arrays with one entry per row: the row's letter, and the first row of its letter
     * run.
     */
    private String[] sectionTitles;
    private int[] sectionStartPositions;

    private boolean sectionHeadersHidden;
    private boolean highlightEnabled;
    private String highlightText;

    /**
     * sectionLetter is compared with equals, so each row after the first needs a non-null letter.
     */
    public static class country {

        public int countryId;
        public String countryName;
        public String sectionLetter;
        public String dialCode;
        public String sortKey;
        public int flagResId;
    }

    public YourCountryAdapter(List<country> countries, Context context) {
        this.context = context;
        this.countries = countries;
        rebuildSections();
    }

    /**
     * Sections are rebuilt before observers are notified, so the refreshed views see current data.
     */
    @Override
    public void notifyDataSetChanged() {
        rebuildSections();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries == null ? 0 : countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries == null ? null : countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // inflate a new view if none can be reused
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.your_country, parent, false);
        }

        country country = countries.get(position);

        ImageView image = (ImageView) convertView.findViewById(R.id.country_flag);
        TextView textName = (TextView) convertView.findViewById(R.id.country_name);
        TextView textCode = (TextView) convertView.findViewById(R.id.country_code);
        TextView textLetter = (TextView) convertView.findViewById(R.id.header_letter);
        FrameLayout layoutLetter = (FrameLayout) convertView.findViewById(R.id.header_letter_layout);

        // A flag id of 0 or below clears the image so a recycled row does not keep the previous
        // flag.
        if (country.flagResId <= 0) {
            Log.debug(LOG_TAG, "No resource ID for flag for : " + country.countryName);
            image.setImageDrawable(null);
        } else {
            image.setImageResource(country.flagResId);
        }

        if (!highlightEnabled) {
            textName.setText(country.countryName);
        } else {
            textName.setText(UiUtils.highlightMatches(context, highlightText, country.countryName));
        }
        textCode.setText(country.dialCode);

        // Hidden headers use GONE and take no space, while INVISIBLE keeps the header's space on
        // non-first rows so all rows stay the same height.
        if (!sectionHeadersHidden) {
            if (isFirstInSection(position)) {
                textLetter.setText(country.sectionLetter);
                layoutLetter.setVisibility(View.VISIBLE);
            } else {
                layoutLetter.setVisibility(View.INVISIBLE);
            }
        } else {
            layoutLetter.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Example: letters A, A, B give titles [A, A, B] and starts [0, 0, 2].
     */
    private void rebuildSections() {
        if (countries == null) {
            sectionTitles = new String[0];
            sectionStartPositions = new int[0];
            return;
        }
        sectionTitles = new String[countries.size()];
        sectionStartPositions = new int[countries.size()];
        int start = 0;
        for (int pos = 0; pos < countries.size(); pos++) {
            sectionTitles[pos] = countries.get(pos).sectionLetter;
            // A new run starts wherever the letter differs from the previous row's.
            if (pos > 0 && !sectionTitles[pos].equals(sectionTitles[pos - 1])) {
                start = pos;
            }
            sectionStartPositions[pos] = start;
        }
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public int getPositionForSection(int section) {
        // Because there is one section per row, the section index is a row index; with A, A, B,
        // section 1 returns 0.
        return sectionStartPositions[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Identity mapping, consistent with one section entry per row.
        return position;
    }

    /**
     * Compares each row only with the row before it, so it relies on the list being grouped by
     * letter.
     */
    private boolean isFirstInSection(int position) {
        if (position == 0) {
            return true;
        } else {
            country last = countries.get(position - 1);
            country curr = countries.get(position);
            return !(last.sectionLetter.equals(curr.sectionLetter));
        }
    }

    public void setSectionHeadersHidden(boolean hidden) {
        // The list is refreshed only when the value actually changes.
        if (hidden != sectionHeadersHidden) {
            sectionHeadersHidden = hidden;
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify, so the new highlight shows only once rows are rebound, for example after
     * notifyDataSetChanged.
     */
    public void setHighlight(boolean enabled, String filter) {
        highlightEnabled = enabled;
        highlightText = filter;
    }
}
