/*
 * Declares one getter and one setter per stored field, all implemented by
 * RLMGeoLocationRealmProxy. Its b method casts both the source and the copy to this type to move
 * each of the seven fields.
 */
package io.realm;

public interface RLMGeoLocationRealmProxyInterface {
    public String realmGet$messageId();
    public void realmSet$messageId(String value);
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    public String realmGet$address();
    public void realmSet$address(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$accuracy();
    public void realmSet$accuracy(int value);
    public String realmGet$text();
    public void realmSet$text(String value);
}
