/*
 * Backs a sectioned, searchable list of countries with their call and SMS rates. loadCountries
 * queues an InitTask on a single background worker. That task reads countries from the database in
 * the current language, resolves flags, loads offnet-call and SMS rates for each country and sets
 * ready. It then posts to the main looper to notify the listener and run applyFilter. applyFilter
 * matches countries against the query, sorts them, builds per-item section data and refreshes the
 * list. The query and rate-type setters refilter only once ready, and getView renders each
 * filtered country with one field per rate item.
 */
package com.elvavo.elvavo.rateTable;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.widget.ElvavoImageView;
import com.elvavo.utils.RateTableManager;
import com.welvetra.wispiapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.elvavo.database.DBCountry;
import com.elvavo.database.ManagedObjectFactory$Country;
import com.elvavo.elvavo.utils.LanguageUtil;
import com.elvavo.elvavo.utils.ResourcesUtil;
import com.elvavo.elvavo.utils.StringUtil;
import java.util.Comparator;

@Deprecated
public class RateTableAdapter extends BaseAdapter implements SectionIndexer {
  Context context;
  String searchQuery;
  private StringOrderComparator comparator;
  private boolean includeItemsWithoutRates;
  /**
   * Holds one title per filtered item, not one per distinct section, which is why
   * getSectionForPosition can return its argument unchanged.
   */
  private String[] sectionTitles;
  /**
   * Entry i is the index of the first item in the section that item i belongs to.
   */
  private int[] sectionPositions;
  private ExecutorService executor;
  /**
   * Keys have the form "<isoCode>_<TYPE name>" and are checked before RateTableManager is asked.
   */
  private Hashtable<String, List<RateTableManager.RateInfoItem>> rateInfoCache;
  private RateTableManager.ChargingRateType chargingRateType = RateTableManager.ChargingRateType.OFFNET_CALL;

  Handler mainHandler;
  /**
   * Set by InitTask after countries and rates are loaded. Filtering and rate rebuilds are skipped
   * until then.
   */
  boolean ready;
  /**
   * Every loaded country, filled on the worker thread. It stays null until InitTask runs.
   */
  List<CountryItem> countries;
  /**
   * Null until the first applyFilter, so getCount returns 0 and getCountryItem returns null before
   * then.
   */
  private List<CountryItem> filteredCountries;
  EventListener eventListener;

  public RateTableAdapter(Context context) {
    this.context = context;
    this.searchQuery = "";
    // The comparator keeps this adapter so it reads the current searchQuery each time it sorts.
    this.comparator = new StringOrderComparator(this);
    this.mainHandler = new Handler(context.getMainLooper());
    // With a single thread, InitTask and BuildRateDataCacheTask run one at a time, in the order
    // they were submitted.
    // The thread ends once the queue is empty, so an idle adapter keeps no worker alive.
    this.executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    this.rateInfoCache = new Hashtable<String, List<RateTableManager.RateInfoItem>>();
  }

  public void setEventListener(EventListener eventListener) {
    this.eventListener = eventListener;
  }

  /**
   * Each country's rate rows hold both types whatever this value is. The value only picks the text
   * of the fallback row that fillRateInfo shows for countries with no rates.
   */
  public void setChargingRateType(RateTableManager.ChargingRateType chargingRateType) {
    this.chargingRateType = chargingRateType;

    if (ready) {
      applyFilter();
    }
  }

  public RateTableManager.ChargingRateType getChargingRateType() {
    // If null was set, OFFNET_CALL is reported instead.
    return chargingRateType != null ? chargingRateType : RateTableManager.ChargingRateType.OFFNET_CALL;
  }

  public void rebuildRateCache() {
    rateInfoCache.clear();

    // Before ready, only the cache is cleared, because InitTask loads the rates itself.
    if (ready) {
      executor.submit(new BuildRateDataCacheTask(this));
    }
  }

  public void setSearchQuery(String searchQuery) {
    // Only a leading plus is stripped before lowercasing, so "+852" becomes "852" and "Hong"
    // becomes "hong". Null or empty input becomes "".
    this.searchQuery = TextUtils.isEmpty(searchQuery) ? "" : searchQuery.replaceFirst("^\\+", "").toLowerCase();

    if (ready) {
      applyFilter();
    }
  }

  @Override
  public int getCount() {
    return filteredCountries == null ? 0 : filteredCountries.size();
  }

  @Override
  public Object getItem(int position) {
    return getCountryItem(position);
  }

  public CountryItem getCountryItem(int position) {
    // Throws for an index outside the filtered list.
    return filteredCountries == null ? null : filteredCountries.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    final View itemView;

    // A new row stores its child views in tags keyed by their own ids, so recycled rows skip
    // findViewById.
    if (view == null) {
      itemView = RelativeLayout.inflate(context, R.layout.rate_table_cell, null);
      itemView.setTag(R.id.country_flag, itemView.findViewById(R.id.country_flag));
      itemView.setTag(R.id.country_name, itemView.findViewById(R.id.country_name));
      itemView.setTag(R.id.country_code, itemView.findViewById(R.id.country_code));
      itemView.setTag(R.id.cost_sub_container, itemView.findViewById(R.id.cost_sub_container));
    } else {
      itemView = view;
    }

    ElvavoImageView countryFlagImg = (ElvavoImageView) itemView.getTag(R.id.country_flag);
    TextView countryNameTxt = (TextView) itemView.getTag(R.id.country_name);
    TextView countryCodeTxt = (TextView) itemView.getTag(R.id.country_code);
    ViewGroup costSubContainer =(ViewGroup) itemView.getTag(R.id.cost_sub_container);
    CountryItem countryItem = filteredCountries.get(position);

    StringBuilder name = new StringBuilder();
    // Each space-separated word is title-cased, e.g. "UNITED KINGDOM" becomes "United Kingdom "
    // with a trailing space.
    String[] nameParts = countryItem.getName().split(" ");

    for (String namePart : nameParts) {
      name.append(namePart.substring(0, 1).toUpperCase());
      name.append(namePart.substring(1, namePart.length()).toLowerCase());
      name.append(" ");
    }

    //Highlight text when searching country
    if (TextUtils.isEmpty(searchQuery)) {
      countryNameTxt.setText(name);
    } else {
      countryNameTxt.setText(UiUtils.highlightMatches(context, searchQuery, name.toString()));
    }
    // The dial code gets a plus prefix, e.g. "852" is shown as "+852".
    countryCodeTxt.setText(String.format(Locale.getDefault(), "+%s", countryItem.getDialCode()));
    fillRateInfo(costSubContainer, countryItem, chargingRateType);
    countryFlagImg.setImageURI(UriUtil.getUriForResourceId(countryItem.getFlagResId()));

    return itemView;
  }

  /**
   * Returns null when the code is empty or the type is null. On a cache hit it returns the stored
   * list; otherwise it asks RateTableManager and does not store the result here.
   */
  private List<RateTableManager.RateInfoItem> getRateInfoItems(String countryCode, RateTableManager.ChargingRateType chargingRateType) {
    List<RateTableManager.RateInfoItem> rateInfoItems = null;

    if (!TextUtils.isEmpty(countryCode) && chargingRateType != null) {
      String cacheKey = countryCode + "_" + chargingRateType.name();

      if (rateInfoCache.containsKey(cacheKey)) {
        rateInfoItems = rateInfoCache.get(cacheKey);
      } else {
        rateInfoItems = RateTableManager.getRateInfos(countryCode, chargingRateType);
      }
    }

    return rateInfoItems;
  }

  private void fillRateInfo(ViewGroup costSubContainer, CountryItem item, RateTableManager.ChargingRateType costSubTitleKey) {
    // Recycled rows still hold the previous country's fields, so they are removed before new ones
    // are added.
    costSubContainer.removeAllViews();

    List<RateTableManager.RateInfoItem> rateInfoItems = item.getRateInfoItems();

    if (rateInfoItems != null && rateInfoItems.size() > 0) {
      for (RateTableManager.RateInfoItem rateInfoItem : rateInfoItems) {
        View costInfoFieldView = LinearLayout.inflate(context, R.layout.rate_table_info_field, null);
        TextView costInfoTitle = (TextView) costInfoFieldView.findViewById(R.id.title);
        TextView costInfoText = (TextView) costInfoFieldView.findViewById(R.id.text);
        TextView subText = (TextView) costInfoFieldView.findViewById(R.id.sub_text);

        // SMS items are always titled with the SMS string. Other items are titled from their key,
        // or keep the inflated title when the key is empty.
        if (rateInfoItem.getType() == RateTableManager.ChargingRateType.SMS) {
          costInfoTitle.setText(R.string.MAAIISMS); // sms has no rate name, use SMS
        } else if (!TextUtils.isEmpty(rateInfoItem.getKey())) {
          costInfoTitle.setText(resolveRateName(rateInfoItem.getKey()));
        }

        String rateInfo[] = getRateTexts(rateInfoItem);

        // An item with no labels gets one free text: free_chat_only for SMS and ss_free_call for
        // every other type.
        if (rateInfo == null || rateInfo.length == 0) {
          if (rateInfoItem.getType() == RateTableManager.ChargingRateType.OFFNET_CALL) {
            rateInfo = new String[]{context.getString(R.string.ss_free_call)};
          } else if (rateInfoItem.getType() == RateTableManager.ChargingRateType.SMS){
            rateInfo = new String[]{context.getString(R.string.free_chat_only)};
          } else {
            rateInfo = new String[]{context.getString(R.string.ss_free_call)};
          }
        } else {
          for (int i = 0; i < rateInfo.length; i++) {
            String text = rateInfo[i];

            // A rate of exactly 0 turns every label into FREE. Otherwise the unit suffix is
            // localized, e.g. "0.05/min" becomes "0.05/" followed by the ss_min string, and labels
            // after the first go through toApproximate.
            if (rateInfoItem.getRate() == 0f) {
              text = context.getString(R.string.FREE);
            } else {
              switch (rateInfoItem.getType()) {
              case OFFNET_CALL:
                text = text.replace("/min", "/" + context.getString(R.string.ss_min));
                break;
              case SMS:
                text = text.replace("/sms", "/" + context.getString(R.string.ss_sms_calls));
                break;
              }

              if (i > 0) {
                text = RateTableManager.toApproximate(text);
              }
            }

            rateInfo[i] = text;
          }
        }

        // Layouts with a sub_text view show only the first two labels, the second as subtext.
        // Without one, all labels are joined by newlines.
        if (subText != null) {
          costInfoText.setText(rateInfo[0]);
          subText.setText(rateInfo.length >= 2 ? rateInfo[1] : "");
        } else {
          StringBuilder stringBuilder = new StringBuilder();
          for (int i = 0; i < rateInfo.length; i++) {
            String text = rateInfo[i];

            if (i == 0) {
              stringBuilder.append(text);
            } else {
              stringBuilder.append("\n");
              stringBuilder.append(text);
            }
          }
          costInfoText.setText(stringBuilder.toString());
        }

        costSubContainer.addView(costInfoFieldView);
      }
    } else { //Add default item
      View costInfoFieldView = LinearLayout.inflate(context, R.layout.rate_table_info_field, null);
      TextView costInfoText = (TextView) costInfoFieldView.findViewById(R.id.text);
      if (costSubTitleKey == RateTableManager.ChargingRateType.OFFNET_CALL) {
        costInfoText.setText(context.getString(R.string.ss_free_call));
      } else if (costSubTitleKey == RateTableManager.ChargingRateType.SMS) {
        costInfoText.setText(context.getString(R.string.free_chat_only));
      }
      costSubContainer.addView(costInfoFieldView);
    }
  }

  /**
   * Get a copy of the rate texts of a cost info item.
   *
   * @param rateInfoItem Defined price of country.
   * @return null if the item has no rate texts; otherwise a copy of them
   */
  private String[] getRateTexts(RateTableManager.RateInfoItem rateInfoItem) {
    // fillRateInfo overwrites entries of the returned array, so a copy keeps the item's own labels
    // unchanged for later redraws.
    return rateInfoItem.getLabels() != null ? Arrays.copyOf(rateInfoItem.getLabels(), rateInfoItem.getLabels().length) : null;
  }

  /**
   * Maps a key to the enum constant of exactly that name, so "mobileRate" shows the RATES_MOBILE
   * string. Unknown keys make valueOf throw, and those keys, or any key when context is null, are
   * returned unchanged.
   */
  private String resolveRateName(String key) {
    String name = key;

    if (context != null && !TextUtils.isEmpty(key)) {
      DefinedRateName resolved = null;
      try {
        resolved = DefinedRateName.valueOf(key);
      } catch (Exception e) {
      }

      if (resolved != null) {
        name = context.getString(resolved.getStringResId());
      }
    }
    return name;
  }

  @Override
  public Object[] getSections() {
    return sectionTitles;
  }

  @Override
  public int getPositionForSection(int section) {
    int position = 0;

    try {
      // A section past the end is clamped to the last item's section start. A null or empty array,
      // or a negative section, throws inside the try, so 0 is returned.
      position = sectionPositions == null || section >= sectionPositions.length ? sectionPositions[sectionPositions.length - 1] : sectionPositions[section];
    } catch (Exception e) {
    }
    return position;
  }

  @Override
  public int getSectionForPosition(int position) {
    // Identity holds because the sections array has one entry per item.
    return position;
  }

  public void loadCountries() {
    // Queues loading only while countries is still null, i.e. before InitTask has started.
    if (countries == null) {
      executor.submit(new InitTask(this));
    }
  }

  /**
   * Runs on the worker thread. It appends offnet-call rates before SMS rates for each country, so
   * call fields are drawn above SMS fields.
   */
  final void loadRatesForCountries() {
    for (CountryItem country : countries) {
      country.addRateInfoItems(getRateInfoItems(country.getIsoCode(), RateTableManager.ChargingRateType.OFFNET_CALL));
      country.addRateInfoItems(getRateInfoItems(country.getIsoCode(), RateTableManager.ChargingRateType.SMS));
    }
  }

  final void applyFilter() {
    if (!ready) {
      return;
    }

    List<CountryItem> cachedFilteredCountries = new ArrayList<CountryItem>();

    for (CountryItem country : countries) {
      boolean fit = false;

      String countryName = country.getName();
      String countryCode = country.getIsoCode();
      String dialCode = country.getDialCode();

      // A country matches if its lowercased name contains the query, its dial code starts with it,
      // or its lowercased ISO code contains it. Query "44" matches dial code "44" but not "1441",
      // and an empty query matches every country with a non-empty field.
      if (!TextUtils.isEmpty(countryName) && countryName.toLowerCase().contains(searchQuery)) {
        fit = true;
      } else if (!TextUtils.isEmpty(dialCode) && dialCode.startsWith(searchQuery)) {
        fit = true;
      } else if (!TextUtils.isEmpty(countryCode) && countryCode.toLowerCase().contains(searchQuery)) {
        fit = true;
      }

      // Countries without rates are kept only when includeItemsWithoutRates is set.
      if ((includeItemsWithoutRates || country.hasRateInfoItems()) && fit) {
        cachedFilteredCountries.add(country);
      }
    }

    filteredCountries = cachedFilteredCountries;

    // Sorting happens in place on the new list, which is already the adapter's filtered list.
    Collections.sort(filteredCountries, comparator);

    String titles[] = new String[filteredCountries.size()];
    int positions[] = new int[filteredCountries.size()];

    // Example: section keys A, A, B, C, C give positions 0, 0, 2, 3, 3, because position moves to
    // i whenever a key differs from the one before.
    int position = 0;
    for (int i = 0; i < filteredCountries.size(); i++) {
      String sectionKey = filteredCountries.get(i).getSectionKey();
      titles[i] = sectionKey;
      if (i > 0) {
        if (!titles[i].equals(titles[i - 1])) {
          position = i; //positions[i] is the first item in section
        }
      }

      positions[i] = position;
    }

    sectionTitles = titles;
    sectionPositions = positions;

    // notifyDataSetChanged touches the views, so this method is reached from the main thread
    // through mainHandler or the public setters.
    notifyDataSetChanged();

    if (eventListener != null) {
      eventListener.onFilterApplied();
    }
  }

  /**
   * Runs on the executor after InitTask, so rates are loaded into existing countries. The refilter
   * is posted to the main looper so the list refreshes on the UI thread.
   */
  public static class BuildRateDataCacheTask implements Runnable {

      final RateTableAdapter adapter;

      public BuildRateDataCacheTask(RateTableAdapter adapter) {
          this.adapter = adapter;
      }

      @Override
      public void run() {
          adapter.loadRatesForCountries();
          adapter.mainHandler.post(new BuildRateDataCacheTask.ReapplyFilterTask(this));
      }

      static class ReapplyFilterTask implements Runnable {

          final BuildRateDataCacheTask task;

          ReapplyFilterTask(BuildRateDataCacheTask task) {
              this.task = task;
          }

          @Override
          public void run() {
              task.adapter.applyFilter();
          }
      }
  }

  /**
   * Copies the country fields at construction. The dial code is kept as text, e.g. call code 852
   * becomes "852".
   */
  public static class CountryItem {

      private List<RateTableManager.RateInfoItem> rateInfoItems;
      private String name;
      private String isoCode;
      private String dialCode;
      private String sectionKey;
      private int flagResId;

      public CountryItem(DBCountry country, int flagResId) {
          name = country.getName();
          isoCode = country.getCountyCode();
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

      public void addRateInfoItems(List<RateTableManager.RateInfoItem> list) {
          // The list is created on the first add. Later lists are appended, not replaced.
          if (rateInfoItems == null) {
              rateInfoItems = new ArrayList<>();
          }
          rateInfoItems.addAll(list);
      }

      public boolean hasRateInfoItems() {
          List<RateTableManager.RateInfoItem> list = getRateInfoItems();
          boolean has = list != null && list.size() > 0;
          return has;
      }
  }

  /**
   * Constant names must equal rate keys exactly because resolveRateName uses valueOf. Both all and
   * allRate show the same string.
   */
  enum DefinedRateName {
      smsRate(R.string.MAAIISMS),
      mobileRate(R.string.RATES_MOBILE),
      landRate(R.string.RATES_LANDLINE),
      all(R.string.CONTACT_SELECT_ALL),
      allRate(R.string.CONTACT_SELECT_ALL);

      private int stringResId;

      DefinedRateName(int stringResId) {
          this.stringResId = stringResId;
      }

      public int getStringResId() {
          return stringResId;
      }
  }

  /**
   * Both callbacks are called on the main thread via mainHandler.
   */
  public interface EventListener {

      void onCountriesLoaded();

      void onFilterApplied();
  }

  static class InitTask implements Runnable {

      final RateTableAdapter adapter;

      InitTask(RateTableAdapter adapter) {
          this.adapter = adapter;
      }

      @Override
      public void run() {
          adapter.countries = new ArrayList<>();
          LanguageUtil.AVAILABLE_LOCALE language = LanguageUtil.getCurrentLocale();
          // pt_br is looked up as "pt", and other languages by their enum name. A default locale
          // of zh_CN, checked case-insensitively, overrides this with "zh_cn".
          String locale = language == LanguageUtil.AVAILABLE_LOCALE.pt_br ? "pt" : language.name();
          List<DBCountry> list = ManagedObjectFactory$Country.getCountriesByLanguage(
                  "zh_cn".equalsIgnoreCase(Locale.getDefault().toString()) ? "zh_cn" : locale);
          for (int i = 0; i < list.size(); i++) {
              DBCountry country = list.get(i);
              // Locale.ROOT keeps the lowercasing the same under every default locale, e.g.
              // Turkish dotless i rules do not apply.
              String countryCode = country.getCountyCode().toLowerCase(Locale.ROOT);
              int flagResId = ResourcesUtil.getFlagResId(adapter.context, countryCode);
              CountryItem countryItem = new CountryItem(country, flagResId);
              adapter.countries.add(countryItem);
          }

          adapter.loadRatesForCountries();
          // ready is set before posting, so the posted applyFilter passes its ready check.
          adapter.ready = true;
          adapter.mainHandler.post(new InitTask.NotifyLoadedTask(this));
      }

      static class NotifyLoadedTask implements Runnable {

          final InitTask task;

          NotifyLoadedTask(InitTask task) {
              this.task = task;
          }

          @Override
          public void run() {
              // The listener runs before filtering, so on the first load getCount still returns 0
              // inside onCountriesLoaded.
              if (task.adapter.eventListener != null) {
                  task.adapter.eventListener.onCountriesLoaded();
              }
              task.adapter.applyFilter();
          }
      }
  }

  /**
   * Reads the query at compare time. A digits-only query orders countries by dial code; any other
   * query orders them by lowercased name, both through StringUtil.compareByFirstOccurrence.
   */
  static class StringOrderComparator implements Comparator {

      final RateTableAdapter adapter;

      StringOrderComparator(RateTableAdapter adapter) {
          this.adapter = adapter;
      }

      @Override
      public int compare(Object obj, Object obj1) {
          return compareCountries((CountryItem) obj, (CountryItem) obj1);
      }

      public int compareCountries(CountryItem item1, CountryItem item2) {
          if (StringUtil.isDigitsOnly((CharSequence) adapter.searchQuery)) {
              return StringUtil.compareByFirstOccurrence(adapter.searchQuery, item1.getDialCode(), item2.getDialCode());
          }
          return StringUtil.compareByFirstOccurrence(adapter.searchQuery, item1.getName().toLowerCase(), item2.getName().toLowerCase());
      }
  }
}
