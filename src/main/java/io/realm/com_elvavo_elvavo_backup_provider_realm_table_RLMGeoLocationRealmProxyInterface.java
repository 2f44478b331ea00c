package io.realm;

/**
 * The accessor interface Realm's annotation processor generates for RLMGeoLocation
 * (the processor does not run in this build): one getter and setter per persisted field.
 */
public interface com_elvavo_elvavo_backup_provider_realm_table_RLMGeoLocationRealmProxyInterface {
    public String realmGet$address();
    public void realmSet$address(String value);
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    public String realmGet$city();
    public void realmSet$city(String value);
    public String realmGet$country();
    public void realmSet$country(String value);
    public int realmGet$accuracy();
    public void realmSet$accuracy(int value);
    public String realmGet$provider();
    public void realmSet$provider(String value);
}
