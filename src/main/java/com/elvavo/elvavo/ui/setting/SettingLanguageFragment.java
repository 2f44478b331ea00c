/*
 * Lists the supported app languages, each with a flag, and marks the one in use; picking another
 * one changes the app language after the user confirms a dialog. LanguageAdapter builds the rows
 * from LanguageUtil.getSupportedLocales and resolves the flag resources on a background executor,
 * then refreshes the list on the main thread. On OK, changeLanguage clears the cached store and
 * chat-room style data, applies the locale, sets languageChanged, sends a local language-updated
 * broadcast and recreates the host MainActivity.
 */
package com.elvavo.elvavo.ui.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvavo.Log;
import com.elvavo.elvavo.dialog.ElvavoDialogFactory;
import com.elvavo.elvavo.main.MainActivity;
import com.elvavo.elvavo.utils.ChatRoomThemeManager;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.analytics.Analytics;
import com.elvavo.store.ElvavoStorefrontManager;
import com.welvetra.wispiapp.R;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.facebook.common.util.UriUtil;
import com.elvavo.database.DBCountry;
import com.elvavo.elvavo.utils.ResourcesUtil;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.utils.ElvavoServiceExecutor;
import java.util.List;

public class SettingLanguageFragment extends SettingBaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = SettingLanguageFragment.class.getSimpleName();

    LanguageAdapter adapter;
    /**
     * volatile so isLanguageChanged sees the latest value from any thread. It is set to true just
     * before the activity is recreated and is never reset in this class.
     */
    private volatile boolean languageChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstances) {
        View view = inflater.inflate(R.layout.settings_language, container, false);
        initListView(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        iconRes = R.drawable.ic_arrow_left_white_24dp;
        titleRes = R.string.ss_language;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.logScreen(getActivity(), "Language screen", TAG);
    }

    private void initListView(View view) {
        adapter = new LanguageAdapter(this, getActivity());
        ListView languageListView = (ListView)view.findViewById(R.id.language_list_view);
        languageListView.setAdapter(adapter);
        languageListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        final Activity parentActivity = getActivity();
        // The selected flag comes from the ViewHolder that getView stored in the row's tag, so
        // clicking the language already in use opens no dialog.
        if (parentActivity != null && view.getTag() instanceof ViewHolder
                && !((ViewHolder) view.getTag()).selected) {
        	ElvavoDialogFactory.getInstance().newBuilder(getContext())
    		.setTitle(R.string.ss_language)
    		.setMessage(R.string.change_language)
    		.setNegativeButton(android.R.string.cancel, null)
    		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// position is captured when the row is clicked but is looked up in the adapter
					// only when OK is pressed.
					changeLanguage(adapter.getLocaleAt(position));
				}
    		})
    		.setCancelable(true)
    		.create()
            .show();
        }
    }

    private void changeLanguage(LanguageUtil.AVAILABLE_LOCALE available_locale) {
        final ElvavoStorefrontManager storeManager = ElvavoStorefrontManager.getInstance();
        // getInstance can return null here; in that case there is no store cache to clear.
        if (storeManager != null) {
            storeManager.clearCache();
        }

        LanguageUtil.setLanguage(available_locale);

        Activity parentActivity = getActivity();
        // The broadcast is sent before recreate, so local receivers learn of the change before the
        // activity rebuilds its views in the new locale. Any other host only gets the log entry,
        // and the locale set above is left in place.
        if (parentActivity instanceof MainActivity) {
            ChatRoomThemeManager.clearStyles();
            languageChanged = true;
            LocalBroadcastManager.getInstance(parentActivity).sendBroadcast(new Intent("com.elvavo.elvavo.event.app.language.updated"));
            parentActivity.recreate();
        } else {
            Log.wtf(TAG, "Cannot change language as Fragment is not attached to MainActivity!");
        }
    }

    public boolean isLanguageChanged() {
        return languageChanged;
    }

    static class LanguageAdapter extends BaseAdapter {

        final List<LanguageUtil.AVAILABLE_LOCALE> locales = LanguageUtil.getSupportedLocales();
        /**
         * Parallel to locales: index i holds the flag resource for locales.get(i). Entries are 0
         * until the background task fills them in, and stay 0 for a locale whose country matches
         * no DBCountry.
         */
        final int[] flagResIds;
        private final Context context;
        final SettingLanguageFragment fragment;

    	public LanguageAdapter(SettingLanguageFragment fragment, final Context context) {
            super();
            this.fragment = fragment;
            this.context = context;
            flagResIds = new int[locales.size()];

            // The flag lookup runs off the main thread. getView can run before it finishes, and in
            // that case it uses the zero entries.
            ElvavoServiceExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    List<DBCountry> countries = LanguageUtil.getCountryList();
                    for (int i = 0; i < locales.size(); i++) {
                        LanguageUtil.AVAILABLE_LOCALE locale = locales.get(i);
                        for (DBCountry country : countries) {
                            String countryCode = country.getCountyCode();
                            // Compares the locale's country code with each country's code and
                            // takes the first match, then stops scanning the country list for that
                            // locale.
                            if (locale.getLocale().getCountry().equals(country.getCountyCode())) {
                                flagResIds[locales.indexOf(locale)] = ResourcesUtil.getFlagResId(fragment.getActivity(), countryCode);
                                break;
                            }
                        }
                    }
                    ElvavoServiceExecutor.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the refresh when the fragment has left its activity or is no
                            // longer visible, because the task can finish after the screen is
                            // gone.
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
            // Every row reports id 0; callers get at the locale through getLocaleAt instead.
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
            ViewHolder holder;
            // Inflates and caches the child views only for a new row; recycled rows reuse the
            // ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.language_item, parent, false);
                holder = new ViewHolder();
                holder.flagView = (ElvavoImageView) convertView.findViewById(R.id.country_flag);
                holder.nameView = (TextView) convertView.findViewById(R.id.language_name);
                holder.selectedImageView = (ImageView) convertView.findViewById(R.id.language_select_image);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(locales.get(position).getDisplayName());
            holder.flagView.setImageURI(UriUtil.getUriForResourceId(flagResIds[position]));

            // Recycled rows keep the previous row's holder, so both the selected flag and the tick
            // visibility are set again on every bind. onItemClick reads that flag.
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

    static class ViewHolder {
        TextView nameView;
        ElvavoImageView flagView;
        ImageView selectedImageView;
        boolean selected;
    }
}
