/*
 * Looks up call and SMS charging rates and currency conversions in the local database and formats
 * them for display. Each lookup starts from a per-type server id tag, cached in static atomic
 * references, which selects the stored rate rows in use. findRateInfos filters those rows by
 * country or star prefix and orders them by how long their destination prefix matches the number.
 * Per-country rate lists live in rateInfoCache. UpdateRateTableTask clears and refills that cache
 * after a sync and also rewrites the tag caches. startUpdateTask queues such syncs on one lazily
 * created background thread.
 */
package com.elvavo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.elvavo.Log;
import com.elvavo.database.DBChargingRate;
import com.elvavo.database.DBChargingRateInfo;
import com.elvavo.database.DBExchangeRate;
import com.elvavo.database.DBExchangeRateInfo;
import com.elvavo.database.DBRateTable;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.database.ElvavoTable;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.management.messages.dto.MUMSApplicationProvisionalInformation;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ElvavoDatabase$System;
import com.elvavo.database.ElvavoDatabase$UserCredit;
import com.elvavo.database.ElvavoDatabase$AppConfig;
import com.elvavo.database.ElvavoDatabase$RateTable;

public class RateTableManager {
	static final String TAG = RateTableManager.class.getSimpleName();
	/**
	 * Written to the stored rate table settings after a sync; any other stored value makes
	 * isRateUpdateRequired return true.
	 */
	static String codeVersion = "2";  // version of the code table structure

	/**
	 * Each of these three tags holds a server id: null means not looked up yet, and an empty
	 * string means no table was found, so the lookup is not repeated.
	 */
	static final AtomicReference<String> cachedOffnetRateTag = new AtomicReference<String>();
	static final AtomicReference<String> cachedSmsRateTag = new AtomicReference<String>();
	static final AtomicReference<String> cachedExchangeRateTag = new AtomicReference<String>();
	/**
	 * Keyed by country code, underscore and type name, e.g. GB_SMS; empty lists are cached too, so
	 * a country without rates is not queried again until an update.
	 */
	static final Hashtable<String, List<RateInfoItem>> rateInfoCache = new Hashtable<String, List<RateInfoItem>>();

	public static enum Error {
		INTERNAL_SERVER_ERROR,
		CARRIER_NOT_FOUND,
		PREV_ORIGIN_COUNTRY_EXPECTED,
		ORIGIN_COUNTRY_EXPECTED,
		FROM_CURRENCY_COUNTRY_EXPECTED,
		NOT_MODIFIED,
	}

	public enum ChargingRateType {
		OFFNET_CALL,
		SMS
	}

	public enum AttributeKey {
		RESOURCE_COUNTRY("com.elvavo.resource.country"),
		;

		private String name;

		private AttributeKey(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public static class RateInfoItem {
		private String key;
		private String[] labels;
		private ChargingRateType type;
		private String recordId;
		/**
		 * Rate, interval and excluded keep these defaults when no database row is given, and the
		 * unit falls back to the type's default.
		 */
		private float rate = 0;
		private float interval = 0;
		private boolean excluded = false;
		private ChargingRateUnit unit;

		public RateInfoItem(String key, String[] labels, ChargingRateType type, DBChargingRateInfo rate) {
			this.key = key;
			this.labels = labels;
			this.type = type;
			if (rate != null) {
				this.rate = rate.getRate();
				this.unit = RateTableManager.getUnit(rate, type);
				this.interval = rate.getConnectionFee();
				this.excluded = rate.isBlocked();
				this.recordId = rate.hasListeners();
			} else {
				this.unit = RateTableManager.getDefaultUnit(type);
			}
		}

		public String getKey() {
			return this.key;
		}

		public String[] getLabels() {
			return this.labels;
		}

		public float getRate() {
			return this.rate;
		}

		public ChargingRateType getType() {
			return this.type;
		}
	}
	
	public static List<RateInfoItem> getRateInfos(String countryCode, ChargingRateType type) {
		return loadRateInfos(countryCode, type, false);
	}


    @Deprecated
    static List<RateInfoItem> loadRateInfos(String countryCode, ChargingRateType type, boolean isUpdate) {
        ManagedObjectContext context = new ManagedObjectContext();
        List<RateInfoItem> result = new ArrayList<RateInfoItem>();
        // An empty country or a null type skips the cache and returns a new empty list.
        if (!TextUtils.isEmpty(countryCode) && type != null) {
            String cacheId = countryCode + "_" + type.name();
            if (!isUpdate && rateInfoCache.containsKey(cacheId)) {
                // The cached list instance itself is returned, and a fresh load stores the same
                // instance it returns, so a caller that modifies the list changes the cache.
                result = rateInfoCache.get(cacheId);
            } else {
                String serverId = getChargingRateTag(type);
                if (!TextUtils.isEmpty(serverId)) {
                    List<DBChargingRateInfo> rates = queryRateInfosByCountry(context, serverId, countryCode);
                    if (rates.size() > 0) {
                        for (DBChargingRateInfo rateInfo : rates) {
                            result.add(toRateInfoItem(rateInfo, type));
                        }
                    }
                }
                rateInfoCache.put(cacheId, result);
            }
        }
        return result;
    }
	
	/**
	 * Returns the item for the rate whose destination prefix matches the number longest, or null
	 * when nothing matches.
	 */
	public static RateInfoItem getRateInfo(String numberE164, String countryCode, ChargingRateType type) {
		RateInfoItem result = null;
		List<DBChargingRateInfo> rateInfos = findRateInfos(numberE164, countryCode, type);
		if (rateInfos != null && rateInfos.size() > 0) {
			result = toRateInfoItem(rateInfos.get(0), type);
		}
		return result;
	}
	
	private static RateInfoItem toRateInfoItem(DBChargingRateInfo rateInfo, ChargingRateType type) {
		RateInfoItem item = null;
		if (rateInfo != null) {
			String[] labels = null;
			// Blocked rates still produce an item, but with an empty label array instead of
			// formatted prices.
			if (!rateInfo.isBlocked()) {
				labels = formatRateLabels(rateInfo, type);
			}
			item = new RateInfoItem(rateInfo.getName3(),
					labels == null ? new String[]{} : labels,
					type,
					rateInfo);
		}
		return item;
	}

	@Deprecated
	public static float [] getRateData(String numberE164, ChargingRateType type) {
		// The result holds rate, connection fee and seconds per billing interval; rate stays -1
		// when no rate matches, which makes computeCharge return 0.
		PhoneNumberInfo phoneNumberInfo = new PhoneNumberInfo(numberE164);
		phoneNumberInfo.parseNumber();
        List<DBChargingRateInfo> rateInfos = findRateInfos(normalizeNumber(phoneNumberInfo.getFormattedNumber()),
                phoneNumberInfo.getRegionCode(),
        		type);
        float rate = -1;
        float connectionFee = 0;
        float interval = 1;
        if (rateInfos != null && rateInfos.size() > 0) {
        	DBChargingRateInfo rateInfo = rateInfos.get(0);
            ChargingRateUnit unit = getUnit(rateInfo, type);
            connectionFee = rateInfo.getConnectionFee();
            rate = rateInfo.getRate();
            // Only off-net calls priced with the unit key min bill in 60-second steps; every other
            // case keeps an interval of 1 second.
            if (type == ChargingRateType.OFFNET_CALL) {
                if ("min".equalsIgnoreCase(unit.getKey())) {
                    interval = 60;
                }
            }
        }
        return new float[] { rate, connectionFee, interval };
    }
	
	private static String normalizeNumber(String numberE164) {
		// Keeps only digits, plus, star and hash, so +44 20 7946-0000 becomes +442079460000 before
		// prefix matching.
		numberE164 = numberE164.replaceAll("[^*#+\\d]+", "");
		return numberE164;
	}
	
	private static ChargingRateUnit getDefaultUnit(ChargingRateType type) {
		ChargingRateUnit unit = null;
		switch (type) {
		case OFFNET_CALL:
			unit = ChargingRateUnit.MINUTE;
			break;
		case SMS:
			unit = ChargingRateUnit.SMS;
			break;
		// Any other type leaves the unit null.
		default:
			break;
		}
		return unit;
	}
	
	static ChargingRateUnit getUnit(DBChargingRateInfo rateInfo, ChargingRateType type) {
		String unitKey = rateInfo.getRateUnit();
		ChargingRateUnit unit = getDefaultUnit(type);
		
		// A stored unit key overrides the type default, which is also passed to fromKey as its
		// fallback.
		if (!TextUtils.isEmpty(unitKey)) {
        	unit = ChargingRateUnit.fromKey(unitKey, unit);
        }
		
		return unit;
	}
	
	@Deprecated
	public static float estimateCharge(float[] rateData, long elaspedSeconds) {
		float rate = 0;
		float connectionFee = 0;
		float interval = 1;
		// A null or short array falls back to rate 0, fee 0 and interval 1, matching the layout
		// returned by getRateData.
		if (rateData != null) {
			if (rateData.length >= 1) rate = rateData[0];
			if (rateData.length >= 2) connectionFee = rateData[1];
			if (rateData.length >= 3) interval = rateData[2];
		}
		
		return computeCharge(rate, connectionFee, interval, elaspedSeconds);
	}
	
	@Deprecated
	public static float computeCharge(float rate, float connectionFee, float interval, long elaspedSeconds) {
		float charge = 0;
		
		// Nothing is charged, not even the connection fee, unless both rate and duration are
		// positive.
		if (rate > 0 && elaspedSeconds > 0) {
			if (interval > 0) {
				// The duration becomes a count of started intervals: rate 0.05, fee 0.1, interval
				// 60 and 61 seconds give ceil(61/60)=2, so about 0.05*2+0.1=0.2. A zero or
				// negative interval charges per second.
				elaspedSeconds = (int) Math.ceil(elaspedSeconds / interval);	
			}
			
			charge = rate * elaspedSeconds + connectionFee;
        }
		return charge;
	}
	
	public static boolean isRateUpdateRequired() {
		// An update is needed when the stored code version differs from codeVersion, or when the
		// stored etags or origin country differ from the first rate table row; with no row both
		// checks return false, so an update is required.
		boolean isSameTags = isSameTags(ElvavoDatabase$RateTable.chargingRateEtag.getString(),
				ElvavoDatabase$RateTable.exchangeRateEtag.getString());
		boolean isSameCountry = isSameCountryCode(ElvavoDatabase$RateTable.originCountryCode.getString());
		boolean isRequired = !isSameCodeVersion() || !isSameTags || !isSameCountry;
		Log.debug("Rate Manager RequiredUpdate:" + isRequired);
		return isRequired;
	}
	
	public static boolean isSameCountryCode(String countryCode) {
		boolean result = false;
		DBRateTable rateTale = findRateTable();
		if (rateTale != null) {
			// A null argument is compared as an empty string.
			if (Strings.nullToEmpty(countryCode).equals(rateTale.getOriginCountryCode())) {
				result = true;
			} else {
				Log.error("Different Country Codes!");
			}
		}
		return result;
	}
	
	public static boolean isSameTags(String chargingTag, String exchangeTag) {
		boolean result = false;
		DBRateTable rateTale = findRateTable();
		if (rateTale != null) {
			// The charging tag is checked first, so only the first difference is logged.
			if (!Strings.nullToEmpty(chargingTag).equals(rateTale.getChargingRateEtag())) {
				Log.error("Different Charging Tags!");
			} else if (!Strings.nullToEmpty(exchangeTag).equals(rateTale.getExchangeRateEtag())) {
				Log.error("Different Exchange Tags!");
			} else {
				result = true;
			}
		}
		return result;
	}
	
	public static boolean isSameCodeVersion() {
		boolean result = codeVersion.equals(ElvavoDatabase$RateTable.codeVersion.getString());
		Log.debug("Same Code Version: " + result);
		return result;
	}

	/**
	 * Check if home area and origin area tag mismatch
	 *
	 * @return true if home area and origin area tags are mismatched
	 */
	public static boolean hasRateTagMismatch() {
		DBChargingRateInfo info = null;
		boolean result = false;

		// Types are tried in declaration order, off-net first; the first type with a tag and at
		// least one row supplies that row, alphabetically first by name.
		for (ChargingRateType type : ChargingRateType.values()) {
			String serverId = getChargingRateTag(type);

			if (!TextUtils.isEmpty(serverId)) {
				List<DBChargingRateInfo> rates =  new ManagedObjectContext().queryOrdered(ElvavoTable.ChargingRateInfo,"serverId=? ", new String[] {serverId}, "name ASC");
				if (rates.size() > 0) {
					info = rates.get(0);
					break;
				}
			}
		}

		// Both home area and origin area tag not empty and they are not equal
		if (info != null && !TextUtils.isEmpty(info.getHomeArea()) && !TextUtils.isEmpty(info.getOriginArea()))
			if (!info.getHomeArea().equals(info.getOriginArea()))
				result =  true;

		return result;
	}

	/**
	 * Get home area and origin area rate tags
	 *
	 * @return An array of string with 2 items which contains home area and origin area rate tags respectively.
	 */
	public static String[] getRateTags() {
		// Returned unchanged when no type has a rate row; otherwise both entries come from that
		// row and may be null.
		String[] tags = new String[] {"x", "x"};
		DBChargingRateInfo info = null;

		// Same row selection as hasRateTagMismatch.
		for (ChargingRateType type : ChargingRateType.values()) {
			String serverId = getChargingRateTag(type);

			if (!TextUtils.isEmpty(serverId)) {
				List<DBChargingRateInfo> rates =  new ManagedObjectContext().queryOrdered(ElvavoTable.ChargingRateInfo,"serverId=? ", new String[] {serverId}, "name ASC");
				if (rates.size() > 0) {
					info = rates.get(0);
					break;
				}
			}
		}

		if (info != null) {
			tags[0] = info.getHomeArea();
			tags[1] = info.getOriginArea();
		}

		return tags;
	}

	private static String getChargingRateTag(ChargingRateType type) {
		String result = null;
		switch (type) {
		case OFFNET_CALL: {
			result = cachedOffnetRateTag.get();
			if (result == null) {
				DBChargingRate table = findChargingRate(type);
				if (table != null) {
					result = table.getServerId();
					// A null server id from the table leaves the cache unset, so the next call
					// queries again.
					cachedOffnetRateTag.set(result);
				} else {
					// Remembers the miss as an empty string; this call still returns null and
					// later ones return the empty string, and callers test both with isEmpty.
					cachedOffnetRateTag.set("");
				}
			}
			break;
		}
		case SMS: {
			result = cachedSmsRateTag.get();
			if (result == null) {
				DBChargingRate table = findChargingRate(type);
				if (table != null) {
					result = table.getServerId();
					cachedSmsRateTag.set(result);
				} else {
					cachedSmsRateTag.set("");
				}
			}
			break;
		}
		default:
			break;
		}
		return result;
	}

	/**
	 * Same lazy caching as getChargingRateTag, for the single exchange rate table.
	 */
	private static String getCachedExchangeTag() {
		String result = cachedExchangeRateTag.get();
		if (result == null) {
			DBExchangeRate table = findExchangeRate();
			if (table != null) {
				result = table.getServerId();
				cachedExchangeRateTag.set(result);
			} else {
				cachedExchangeRateTag.set("");
			}
		}
		return result;
	}
	
	public static String getChargingTag() {
		String result = null;
		DBRateTable table = findRateTable();
		if (table != null) {
			result = table.getChargingRateEtag();
		}
		return result;
	}

	public static String getExchangeTag() {
		String result = null;
		DBRateTable table = findRateTable();
		if (table != null) {
			result = table.getExchangeRateEtag();
		}
		return result;
	}
	
	public static String getResourceCountry(MUMSApplicationProvisionalInformation provisionalInfo) {
		String country = null;
		if (provisionalInfo != null) {
			// Scans SBC allocations in order and returns the first non-empty value of the resource
			// country attribute; the provisional information is only checked for null, not read.
			List<MUMSInstanceAllocation> allocations = ElvavoDatabase$System.getAllocations2(MUMSInstanceAllocation.Type.SBC);
			if (allocations.size() > 0) {
				for (MUMSInstanceAllocation allocation : allocations) {
					Collection<MUMSAttribute> attribs = allocation.getAttributes();
					for (MUMSAttribute attrib : attribs) {
						if (AttributeKey.RESOURCE_COUNTRY.getName().equals(attrib.getName())) {
							// An empty value for a matching attribute does not stop the scan, and
							// a later match replaces it.
							country = attrib.getValue();
							if (!TextUtils.isEmpty(country)) break;
						}
						if (!TextUtils.isEmpty(country)) break;
					}
					if (!TextUtils.isEmpty(country)) break;
				}
			} else {
				Log.info(TAG, "SBC Info not found");
			}
		} else {
			Log.info(TAG, "provisionalInfo not found");
		}
		return country;
	}

	public static String getCountryCode() {
		String result = null;
		DBRateTable table = findRateTable();
		if (table != null) {
			result = table.getOriginCountryCode();
		}
		return result;
	}

	@Deprecated
	public static String formatAmount(float amount, int currencyCode, boolean shorter, int nums) {
		String ret = null;
		String formatter = null;
		String format = null;
		String currencyName = null;
		String shorterFormat = null;
		
		// A negative digit count means no decimals; the pattern becomes 0, or 0.00 for two fixed
		// digits, or 0.#### in short form with four digits, which drops trailing zeros.
		if (nums < 0) {
			nums = 0;
		}
		
		String pattern = "0";
		if (nums > 0) {
			pattern += ".";
			for (int i = 0; i < nums; i++) {
				pattern += shorter ? "#" : "0";
			}
		}
		
		DecimalFormat df = new DecimalFormat(pattern);
		// Floor rounding cuts extra digits, so 1.239 with two digits prints 1.23.
		df.setRoundingMode(RoundingMode.FLOOR);
		
		// The numeric code picks the currency label, the main format and a sub-unit format;
		// unknown codes use the same strings as 840, and 364 and 682 have no sub-unit format.
		switch (currencyCode) {
		case 840:
			currencyName = "US";
			formatter = "%s$ %s";
			shorterFormat = "%s %s \u00A2"; // ¢
			break;
		case 784: //AED
			currencyName = "AED";
			formatter = "%s \u062F.\u0625 %s"; // د.إ
			shorterFormat = "%s %s \u0641\u0644\u0633"; // فلس
			break;
		case 344:
			currencyName = "HK";
			formatter = "%s$ %s";
			shorterFormat = "%s %s \u00A2"; // ¢
			break;
		case 826: //GBP
			currencyName = "GBP";
			formatter = "%s \u00A3 %s"; // £
			shorterFormat = "%s %s \u00A2 p"; //¢ p
			break;
		case 949: //TRY
			currencyName = "TRY";
			formatter = "%s \u20BA %s"; // ₺
			shorterFormat = "%s %s Kr";
			break;
		case 978:
			currencyName = "EUR";
			formatter = "%s \u20AC %s"; // €
			shorterFormat = "%s %s \u00A2"; // ¢
			break;
		case 156:
			currencyName = "CNY";
			formatter = "%s \u00A5 %s"; // ¥
			shorterFormat = "%s %s \u89D2"; // 角
			break;
		case 124:
			currencyName = "CA";
			formatter = "%s$ %s";
			shorterFormat = "%s %s \u00A2"; // ¢
			break;
		case 458:
			currencyName = "MYR";
			formatter = "%s RM %s";
			shorterFormat = "%s %s sen";
			break;
		case 364: //IRR
			currencyName = "IRR";
			formatter = "%s \uFDFC %s"; // ﷼
			break;
		case 682: //SAR
			currencyName = "SAR";
			formatter = "%s \uFDFC %s"; // ﷼	
			break;
		default:
			currencyName = "US";
			formatter = "%s$ %s";
			shorterFormat = "%s %s \u00A2"; // ¢
			break;
		}

		format = formatter;

		// Going through the float's decimal string avoids widening noise such as 0.1f turning into
		// 0.10000000149.
		double res = Double.parseDouble(Float.toString(amount));
		
		// Amounts strictly between 0 and 1 switch to the sub-unit format when allowed (default
		// true) and scale by 100, so 0.25 with code 840 and two digits prints US 25.00 ¢.
		if (ElvavoDatabase$AppConfig.allowCentsCurrencyFormat.getBooleanOrDefault(true)
                && !TextUtils.isEmpty(shorterFormat)
                && res > 0 && res < 1) {
			format = shorterFormat;
			res *= 100;
		}
		
		ret = String.format(format, currencyName, df.format(res));
		
		return ret;
	}
	
	@Deprecated
	public static String[] formatAmounts(float amount) {
		// Uses the user's credit currency and the configured precision, two digits by default.
		int currencyCode = ElvavoDatabase$UserCredit.currencyCode.getInt();
        int decimalDigits = ElvavoDatabase$AppConfig.currencyPrecision.getIntOrDefault(2);
        return formatAmountsWithExchange(amount, currencyCode, false, decimalDigits);
	}

	@Deprecated
	public static String[] formatAmountsWithExchange(float value, int currencyCode, boolean shorter, int nums) {
		String cacheId = getCachedExchangeTag();
		List<DBExchangeRateInfo> rates = null;
		// With no exchange table tag, no conversions are added and only the base amount is
		// returned.
		if (!TextUtils.isEmpty(cacheId)) {
			rates = queryExchangeRateInfos(cacheId, currencyCode);
		}
		return formatConverted(value, currencyCode, rates, shorter, nums);
	}

    @Deprecated
	public static String[] formatConverted(float value, int fromCurrency, List<DBExchangeRateInfo> rates, boolean shorter, int nums) {
		List<String> results = new ArrayList<String>();
		
		// A negative amount is shown as zero in every currency.
		if (value < 0) {
			value = 0;
		}
		
		// The first entry is always the amount in fromCurrency; each conversion follows in query
		// order.
		results.add(formatAmount(value, fromCurrency, shorter, nums));
		
		if (rates != null) {
			String display = null;
			boolean allowCent = ElvavoDatabase$AppConfig.allowCentsCurrencyFormat.getBooleanOrDefault(true);
			for (DBExchangeRateInfo rate : rates) {
				display = null;
				
				float rateValue = value * rate.getRate();
				String format = null;
				// Each row supplies its own format strings: converted values between 0 and 1 use
				// the cent format scaled by 100, otherwise the dollar format, e.g. 2 at rate 0.5
				// gives 1.0 and takes the dollar format.
				if (allowCent
						&& !TextUtils.isEmpty(rate.getDisplayFormatInCent())
						&& rateValue > 0
						&& rateValue < 1) {
					format = rate.getDisplayFormatInCent();
					rateValue = rateValue * 100;
				} else if (!TextUtils.isEmpty(rate.getDisplayFormatInDollar())) {
					format = rate.getDisplayFormatInDollar();
				}
				
				// A format string that does not accept a float makes String.format throw, and the
				// display then falls back to formatAmount below.
				try {
					if (!TextUtils.isEmpty(format)) {
						display = String.format(format, rateValue);
					}
				} catch (Exception e) {
					// Ignore
				}
				
				if (display == null) {
					// The fallback uses the unscaled converted value and the row's target currency
					// code.
					display = formatAmount(value * rate.getRate(), rate.getToCurrency(), shorter, nums);
				}
				
				if (!TextUtils.isEmpty(display)) {
					results.add(display);
				}
			}
		}
		
		return results.toArray(new String[results.size()]);
	}

    @Deprecated
	public static boolean isLegacyRateMode() {
		return false;
	}

    @Deprecated
    private static String[] formatRateLabels(DBChargingRateInfo rateInfo, ChargingRateType type) {
		// Labels are the rate in the user's currency plus its conversions, at up to four decimals
		// in short form, each followed by a slash and the unit key; rate 0.5 in code 840 with unit
		// key min gives US 50 ¢/min.
		String [] labels = new String[] {};
		if (rateInfo != null) {
            ChargingRateUnit unit = getUnit(rateInfo, type);
            int currencyCode = ElvavoDatabase$UserCredit.currencyCode.getInt();
			labels = formatAmountsWithExchange(rateInfo.getRate(), currencyCode, true, 4);
			for(int i = 0; i < labels.length; ++i) {
				if(!TextUtils.isEmpty(labels[i]))
					labels[i] = String.format("%s/%s", labels[i], unit.getKey());
			}
		}
		return labels;
	}

	public static void startUpdate(Context context) {
		startUpdateTask(context, false);
	}

	public static void startUpdateTask(Context context, boolean isForceUpdate) {
		String user = ElvavoDatabase$User.currentUser.getString();
		// Without a logged-in user no update is queued.
		if (TextUtils.isEmpty(user)) {
			return;
		}
		
		// The single worker thread runs queued update tasks one after another, in submission
		// order.
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.submit(new UpdateRateTableTask(context, isForceUpdate));
	}
	
	private static ExecutorService executor;
	
	private static DBChargingRate findChargingRate(ChargingRateType tableType) {
		DBChargingRate result = null;
		if (tableType != null) {
			// Takes the first row whose tableType equals the enum name, e.g. SMS.
			List<DBChargingRate> tables = new ManagedObjectContext().query(ElvavoTable.ChargingRate, "tableType=?", new String [] {tableType.name()});
			if (tables.size() > 0) {
				result = tables.get(0);
			}
		}
		return result;
	}
	
	private static DBExchangeRate findExchangeRate() {
		DBExchangeRate result = null;
		List<DBExchangeRate> tables = new ManagedObjectContext().queryPage(ElvavoTable.ExchangeRate, null, -1, -1);
		if (tables.size() > 0) {
			result = tables.get(0);
		}
		return result;
	}
	
	private static List<DBChargingRateInfo> queryRateInfosByPrefix(ManagedObjectContext context, String serverId, String key) {
		String filter = "serverId=? AND destinationPrefixs like ?";
		// Substring match on the stored prefix list; with a star it finds rows whose list contains
		// a star code.
		String [] filterArgs = new String[] { serverId, "%" + key + "%" };
		return context.queryOrdered(ElvavoTable.ChargingRateInfo, filter, filterArgs, "name ASC");
	}
	
	private static List<DBChargingRateInfo> queryRateInfosByCountry(ManagedObjectContext context, String serverId, String country) {
		String filter = "serverId=? AND destinationCountryCode=?";
		// Country codes are compared in upper case; a null country would throw here, so callers
		// check it first.
		String [] filterArgs = new String[] { serverId, country.toUpperCase() };
		return context.queryOrdered(ElvavoTable.ChargingRateInfo, filter, filterArgs, "name ASC");
	}
	
	private static List<DBChargingRateInfo> findRateInfos(String numberE164, String country, ChargingRateType type) {
		List<DBChargingRateInfo> results = new ArrayList<DBChargingRateInfo>();
		String serverId = getChargingRateTag(type);
		if (!TextUtils.isEmpty(serverId)) {
			ManagedObjectContext context = new ManagedObjectContext();
			List<DBChargingRateInfo> rates = null;
			// Star codes are looked up by prefix regardless of country; otherwise rows come from
			// the country, and a number with no star and no country yields an empty list.
			if (numberE164.contains("*")) {
				rates = queryRateInfosByPrefix(context, serverId, "*");
			} else if (!TextUtils.isEmpty(country)) {
				rates = new ArrayList<DBChargingRateInfo>();
				rates.addAll(queryRateInfosByCountry(context, serverId, country));
				// North American code
				if (numberE164.startsWith("+1") && !"US".equalsIgnoreCase(country)) {
					// Numbers under +1 outside the US also get the US rows, so prefixes from
					// either country can match.
					rates.addAll(queryRateInfosByCountry(context, serverId, "US"));
				}
			}
			
			if (rates != null) {
				List<String> prefixes = new ArrayList<String>();
				for (Iterator<DBChargingRateInfo> iterator = rates.iterator(); iterator.hasNext();) {
					DBChargingRateInfo rate = iterator.next();
					String prefix = rate.getDestinationPrefixs();
					// Blocked rows and rows without prefixes are removed, keeping rates and
					// prefixes parallel: index i in both refers to the same row, which
					// orderByMatch relies on.
					if (rate.isBlocked() || TextUtils.isEmpty(prefix)) {
						iterator.remove();
					} else {
						prefixes.add(prefix);
					}
				}
				if (prefixes.size() > 0) {
					DestinationPrefixesMatcher matcher = new DestinationPrefixesMatcher(prefixes.toArray(new String[prefixes.size()]));
					// Expected to give one match length per prefix, in prefix order, with 0 for no
					// match.
					int [] matchResults = matcher.getMatchLengths(numberE164);
					results = orderByMatch(rates, matchResults);
				}
			}
		}
		return results;
	}
	
	private static List<DBChargingRateInfo> orderByMatch(List<DBChargingRateInfo> rates, int[] matchResults) {
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < matchResults.length; i++) {
			indexes.add(i);
		}
		
		// Indexes are sorted by descending match length, and zero-length matches are dropped
		// below; lengths [0, 3, 5] give indexes [2, 1, 0] and return rows 2 then 1.
		Collections.sort(indexes, new CountComparator(matchResults));
		
		List<DBChargingRateInfo> results = new ArrayList<DBChargingRateInfo>();
		for (Integer index : indexes) {
			if (matchResults[index] > 0) {
				results.add(rates.get(index));
			}
		}
		return results;
	}

	private static List<DBExchangeRateInfo> queryExchangeRateInfos(String tableId, int fromCurrency) {
		List<DBExchangeRateInfo> rates = null;
		if (!TextUtils.isEmpty(tableId)) {
			ManagedObjectContext context = new ManagedObjectContext();
			String filter = "serverId=? AND fromCurrency=?";
			// The currency code is passed to the query as a string argument.
			String [] filterArgs = new String[] { tableId, String.valueOf(fromCurrency) };
			rates = context.query(ElvavoTable.ExchangeRateInfo, filter, filterArgs);
		}
		return rates;
	}

	private static DBRateTable findRateTable() {
		DBRateTable table = null;
		// Only the first returned row is used.
		List<DBRateTable> tables = new ManagedObjectContext().queryPage(ElvavoTable.RateTable, null, -1, -1);
		if (tables.size() > 0) {
			table = tables.get(0);
		}
		return table;
	}

	public static String toApproximate(String amountStr) {
		if (!TextUtils.isEmpty(amountStr)) {
			// Wraps a formatted amount, so US$ 1.50 becomes (~US$ 1.50); null or empty input is
			// returned unchanged.
			amountStr = String.format("(~%s)", amountStr);
		}
		return amountStr;
	}
}
