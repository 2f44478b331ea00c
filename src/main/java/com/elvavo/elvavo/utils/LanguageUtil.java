/*
 * Tracks which of a fixed set of app languages is in use, stores it in a preference, and applies
 * it to the app and the server. AVAILABLE_LOCALE pairs each language with a Java Locale, a native
 * display name and a server string, and registers itself in a static map for lookup.
 * getCurrentLocale reads the preference once, seeding it from the device locale through
 * initDefaultLanguage when it is empty, and then caches the result. setLanguage updates every
 * layer together. The remaining methods derive supported locales, the server language code and a
 * country list from the current language.
 */
package com.elvavo.elvavo.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.elvavo.Log;
import com.elvavo.chat.ElvavoChatMember;
import com.elvavo.connect.impl.ElvavoConnectMassMarketImpl;
import com.elvavo.database.DBCountry;
import com.elvavo.database.ManagedObjectFactory;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.utils.ElvavoLocaleUtil;
import com.welvetra.wispiapp.R;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import com.elvavo.database.ManagedObjectFactory$Country;

/**
 * Keeps the app language in one static field, loaded lazily from the preference
 * "com.elvavo.application.language.string".
 */
public class LanguageUtil {
    static final String TAG = LanguageUtil.class.getSimpleName();

    /**
     * Filled by the first getCurrentLocale call or by setLanguage; null means it has not been
     * loaded yet.
     */
    private static LanguageUtil.AVAILABLE_LOCALE currentLocale;
    /**
     * Filled by the enum constructor with one entry per constant, keyed by server string;
     * fromServerString reads it.
     */
    static final Map<String, LanguageUtil.AVAILABLE_LOCALE> localesByServerString = Maps.newHashMap();

    /**
     * Constant names equal their server strings except pt_br, whose server string is pt-br.
     * Storing name() versus getServerString() therefore differs only for that constant.
     */
    public static enum AVAILABLE_LOCALE {
        en(Locale.US, "English", "en"),
        zh_cn(Locale.SIMPLIFIED_CHINESE, "简体中文", "zh_cn"),
        zh(Locale.TRADITIONAL_CHINESE, "繁體中文", "zh"),
        ja(Locale.JAPAN, "日本語", "ja"),
        ko(Locale.KOREA, "한국의", "ko"),
        ar(new Locale("ar", "AE"), "العربية", "ar"),
        fa(new Locale("fa", "IR"), "فارسی", "fa"),
        th(new Locale("th", "TH"), "ภาษาไทย", "th"),
        /**
         * Built with the language code "in", Java's legacy code for Indonesian, while the server
         * string stays id.
         */
        id(new Locale("in", "ID"), "Bahasa Indonesia", "id"),
        es(new Locale("es", "ES"), "Español", "es"),
        fr(Locale.FRANCE, "Français", "fr"),
        pt_br(new Locale("pt", "BR"), "Português", "pt-br"),
        vi(new Locale("vi", "VN"), "Tiếng Việt", "vi"),
        ;
        private java.util.Locale locale;
        private String displayName;
        private String serverString;

        public java.util.Locale getLocale() {
            return locale;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getServerString() {
            return serverString;
        }

        /**
         * Unknown strings fall back to en. A HashMap lookup of null returns null, so
         * fromServerString(null) also gives en. For example, "pt_br" is not a key (the key is
         * "pt-br"), so it maps to en.
         */
        public static LanguageUtil.AVAILABLE_LOCALE fromServerString(String serverString) {
            LanguageUtil.AVAILABLE_LOCALE locale = localesByServerString.get(serverString);
            if (locale == null) {
                locale = en;
            }
            return locale;
        }

        private AVAILABLE_LOCALE(java.util.Locale locale, String displayName, String serverString) {
            this.locale = locale;
            this.displayName = displayName;
            this.serverString = serverString;
            // put returns the previous value for the key, so a non-null result means two constants
            // share a server string; the later constant replaces the earlier one in the map.
            if (localesByServerString.put(serverString, this) != null) {
                Log.wtf(TAG, "Duplicated server string code. Please check your code!!!");
            }
        }
    }

    private static void setCurrentLocale(LanguageUtil.AVAILABLE_LOCALE currentLocale) {
        Log.debug(LanguageUtil.TAG, "setLanguage to " + currentLocale);
        LanguageUtil.currentLocale = currentLocale;
    }

    protected LanguageUtil() {
    }

    public static LanguageUtil.AVAILABLE_LOCALE getCurrentLocale() {
        // The preference is read only while the cache is null. Later preference writes that bypass
        // setLanguage are therefore not picked up.
        if (currentLocale == null) {
            String language = PrefStore.getStringOrDefault("com.elvavo.application.language.string", null);
            if (TextUtils.isEmpty(language)) {
                // initDefaultLanguage can leave the preference empty when no branch matches. In
                // that case language stays null and fromServerString returns en.
                initDefaultLanguage();
                language = PrefStore.getStringOrDefault("com.elvavo.application.language.string", null);
            }
            LanguageUtil.AVAILABLE_LOCALE lang = LanguageUtil.AVAILABLE_LOCALE.fromServerString(language);
            setCurrentLocale(lang);
        }

        return currentLocale;
    }

    public static void setLanguage(final LanguageUtil.AVAILABLE_LOCALE lang) {
        // Stores the server string, unlike initDefaultLanguage, which mostly stores the constant
        // name.
        String languageString = lang.getServerString();
        PrefStore.putString("com.elvavo.application.language.string", languageString);
        ApplicationClass app = ApplicationClass.getInstance();
        Configuration configuration = app.getResources().getConfiguration();
        // The cache is set first. Locale.setDefault and updateConfiguration then switch the JVM
        // default and the app resources, so later getString calls resolve in the new language.
        setCurrentLocale(lang);

        Locale.setDefault(lang.getLocale());
        configuration.locale = lang.getLocale();
        app.getResources().updateConfiguration(configuration, app.getResources().getDisplayMetrics());
        // These chat labels are read after the configuration update, so they come out in the new
        // language.
        ElvavoChatMember.setCurrentUserJid(app.getString(R.string.ANONYMOUS));
        ElvavoChatMember.setTeamJid(app.getString(R.string.ADMINBOX_TITLE));
        try {
            // The server preference gets the value, a pending value and a commit whose callback
            // ignores its result. Any exception here is only logged, so the local language stays
            // changed even if this step fails.
            ElvavoConnectMassMarketImpl.ClientPreference.language.setValue(languageString);
            ElvavoConnectMassMarketImpl.ClientPreference.language.putPendingValue(languageString);
            ElvavoConnectMassMarketImpl.ClientPreference.commit(new ElvavoConnectMassMarketImpl.ClientPreference.ClientPreferenceCallback() {
                @Override
                public void onResult(final boolean b) {

                }
            });
        } catch (Exception e) {
            Log.error(TAG, "Failed to update language to server");
        }
    }

    /**
     * Writes the preference only when it is empty. It stores the constant's name, not its server
     * string, except for the pt_br prefix match, which stores the server string. A null system
     * locale stores en.
     */
    public static void initDefaultLanguage() {
        String language = PrefStore.getStringOrDefault("com.elvavo.application.language.string", null);
        if (!TextUtils.isEmpty(language)) {
            Log.debug(TAG, "Already set a language. Not loading system default locale.");
            return;
        }

        // Resources.getSystem reflects the device configuration, not the app configuration that
        // setLanguage changes.
        Locale systemLocale = null;
        Resources systemResources = Resources.getSystem();
        if (systemResources != null) {
            systemLocale = systemResources.getConfiguration().locale;
        }

        if (systemLocale == null) {
            PrefStore.putString("com.elvavo.application.language.string", AVAILABLE_LOCALE.en.name());
            Log.wtf(TAG, "systemLocale is null!!");
            return;
        }

        LanguageUtil.AVAILABLE_LOCALE[] locales = LanguageUtil.AVAILABLE_LOCALE.values();
        int length = locales.length;

        // The prefix checks sit inside the loop, so on the first pass they run right after the
        // comparison with en. Later passes only compare against the remaining constants. Example:
        // fr_CA is not en_US, fails the zh, ja, ko, ar and pt_br tests, then matches fr and stores
        // fr.
        for (int i = 0; i < length; ++i) {
            LanguageUtil.AVAILABLE_LOCALE l = locales[i];
            if (ElvavoLocaleUtil.isSameLocale(systemLocale, l.getLocale())) {
                PrefStore.putString("com.elvavo.application.language.string", l.name());
                return;
            } else if (systemLocale.toString().startsWith("zh_CN")) {
                PrefStore.putString("com.elvavo.application.language.string", AVAILABLE_LOCALE.zh_cn.name());
                return;
            } else if (systemLocale.toString().startsWith("zh")) {
                PrefStore.putString("com.elvavo.application.language.string", AVAILABLE_LOCALE.zh.name());
                return;
            } else if (systemLocale.toString().startsWith("ja")) {
                PrefStore.putString("com.elvavo.application.language.string", AVAILABLE_LOCALE.ja.name());
                return;
            } else if (systemLocale.toString().startsWith("ko")) {
                PrefStore.putString("com.elvavo.application.language.string", AVAILABLE_LOCALE.ko.name());
                return;
            } else if (systemLocale.toString().startsWith("ar")) {
                PrefStore.putString("com.elvavo.application.language.string", AVAILABLE_LOCALE.ar.name());
                return;
            } else if (Locale.getDefault().toString().toLowerCase().startsWith("pt_br")) {
                PrefStore.putString("com.elvavo.application.language.string", AVAILABLE_LOCALE.pt_br.getServerString());
                return;
            } else if (systemLocale.toString().startsWith("fr")) {
                PrefStore.putString("com.elvavo.application.language.string", AVAILABLE_LOCALE.fr.name());
                return;
            } else if (systemLocale.toString().startsWith("es")) {
                PrefStore.putString("com.elvavo.application.language.string", AVAILABLE_LOCALE.es.name());
                return;
            } else if (systemLocale.toString().startsWith("id")) {
                PrefStore.putString("com.elvavo.application.language.string", AVAILABLE_LOCALE.id.name());
                return;
            } else if (systemLocale.toString().startsWith("fr")) {
                PrefStore.putString("com.elvavo.application.language.string", AVAILABLE_LOCALE.fr.name());
                return;
            } else if (systemLocale.toString().startsWith("th")) {
                PrefStore.putString("com.elvavo.application.language.string", AVAILABLE_LOCALE.th.name());
                return;
            } else if (systemLocale.toString().startsWith("vi")) {
                PrefStore.putString("com.elvavo.application.language.string", AVAILABLE_LOCALE.vi.name());
                return;
            }else if (systemLocale.toString().startsWith("fa")) {
                PrefStore.putString("com.elvavo.application.language.string", AVAILABLE_LOCALE.fa.name());
                return;
            }
        }

    }

    public static List<LanguageUtil.AVAILABLE_LOCALE> getSupportedLocales() {
        java.util.Locale[] systemLocales = java.util.Locale.getAvailableLocales();
        List<LanguageUtil.AVAILABLE_LOCALE> locales = com.google.common.collect.Lists.newArrayList();
        LanguageUtil.AVAILABLE_LOCALE[] enabledLocales = LanguageUtil.AVAILABLE_LOCALE.values();
        // Starts from the constants that ConfigUtils enables; the steps below then drop any whose
        // locale the runtime does not list.
        for (final LanguageUtil.AVAILABLE_LOCALE l : enabledLocales) {
            if (ConfigUtils.isLocaleEnabled(l)) {
                locales.add(l);
            }
        }

        // Filter out locales that do not have system support
        Set<String> allLocaleStrings = Sets.newHashSet();
        // "_#.*" strips a script or extension suffix, then "_.+(?=_)" removes a middle segment.
        // For example, ja_JP_JP_#u-ca-japanese becomes ja_JP_JP and then ja_JP. ar_AE is added
        // directly, so ar survives the filter even when the runtime lists no matching locale.
        allLocaleStrings.add(AVAILABLE_LOCALE.ar.getLocale().toString().replaceAll("_#.*", "").replaceAll("_.+(?=_)", ""));
        for (Locale systemLocale : systemLocales) {
            allLocaleStrings.add(systemLocale.toString().replaceAll("_#.*", "").replaceAll("_.+(?=_)", ""));
        }
        List<LanguageUtil.AVAILABLE_LOCALE> toRemove = Lists.newArrayList();
        for (LanguageUtil.AVAILABLE_LOCALE l : locales) {
            if (!allLocaleStrings.contains(l.getLocale().toString().replaceAll("_#.*", "").replaceAll("_.+(?=_)", ""))) {
                toRemove.add(l);
            }
        }
        // Removal happens after the loop so the list is not modified while it is being iterated.
        locales.removeAll(toRemove);

        return locales;
    }

    public static boolean isPersian() {
        return getCurrentLocale() == AVAILABLE_LOCALE.fa;
    }

    public static String getServerLanguageCode() {
        LanguageUtil.AVAILABLE_LOCALE currentLang = LanguageUtil.getCurrentLocale();
        // pt_br is sent as pt; every other constant sends its name.
        String languageCode = currentLang == LanguageUtil.AVAILABLE_LOCALE.pt_br ? "pt" : currentLang.name();
        // A JVM default of zh_CN, in any case, overrides the chosen language. For example, current
        // zh with default zh_CN yields zh_cn.
        if ("zh_cn".equalsIgnoreCase(Locale.getDefault().toString())) {
            languageCode = "zh_cn";
        }
        return languageCode;
    }

    public static List<DBCountry> getCountryList() {
        String currentLanguage = LanguageUtil.getServerLanguageCode();
        List<DBCountry> countries = ManagedObjectFactory$Country.getCountriesByLanguage(currentLanguage);

        // There are two fallbacks. The first reloads the default countries into the DB and queries
        // again; the second uses the en list. The result can still be empty if both fail.
        if (countries.isEmpty()) {
            Log.error(LanguageUtil.TAG, "Reload country list to DB as we cannot get country list for lang : " + currentLanguage);
            ManagedObjectFactory$Country.reloadDefaultCountries(true);
            countries = ManagedObjectFactory$Country.getCountriesByLanguage(currentLanguage);
        }

        if (countries.isEmpty()) {
            Log.wtf(LanguageUtil.TAG, "Use default 'en' country list as cannot get it for lang : " + currentLanguage);
            countries = ManagedObjectFactory$Country.getCountriesByLanguage(LanguageUtil.AVAILABLE_LOCALE.en.name());
        }

        return countries;
    }

}
