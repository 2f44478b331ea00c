/*
 * Defines a Realm database record for a location: address, city and country strings, latitude and
 * longitude doubles, an int accuracy and a provider string. Public accessors forward to the
 * realmGet$ and realmSet$ methods, which use the private fields when the object is unmanaged and
 * the database row when Realm manages it through its proxy.
 */
package com.elvavo.elvavo.backup.provider.realm.table;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.com_elvavo_elvavo_backup_provider_realm_table_RLMGeoLocationRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

@Keep
public class RLMGeoLocation extends RealmObject
        implements com_elvavo_elvavo_backup_provider_realm_table_RLMGeoLocationRealmProxyInterface {

    /**
     * These fields hold values only on unmanaged instances; on a managed proxy they stay at null,
     * 0 or 0.0 while the row holds the data.
     */
    private String address;
    private double latitude;
    private double longitude;
    private String city;
    private String country;
    private int accuracy;
    private String provider;

    /**
     * Only Realm's proxy subclass is a RealmObjectProxy, so only it injects its Realm context
     * here; plain instances skip the call.
     */
    public RLMGeoLocation() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    /**
     * Stored as given, without a range check; unset coordinates read 0.0.
     */
    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    public String getCity() {
        return realmGet$city();
    }

    public void setCity(String city) {
        realmSet$city(city);
    }

    public String getCountry() {
        return realmGet$country();
    }

    public void setCountry(String country) {
        realmSet$country(country);
    }

    public int getAccuracy() {
        return realmGet$accuracy();
    }

    /**
     * Accepts any int, with no unit or range applied; 0 is what reads back when nothing was
     * stored.
     */
    public void setAccuracy(int accuracy) {
        realmSet$accuracy(accuracy);
    }

    public String getProvider() {
        return realmGet$provider();
    }

    public void setProvider(String provider) {
        realmSet$provider(provider);
    }

    // Field accessors declared by the Realm-generated proxy interface.

    @Override
    public void realmSet$accuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$city(String city) {
        // A direct assignment; city is not derived from the address string or checked against it.
        this.city = city;
    }

    @Override
    public void realmSet$country(String country) {
        this.country = country;
    }

    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public void realmSet$provider(String provider) {
        this.provider = provider;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$city() {
        return city;
    }

    @Override
    public String realmGet$country() {
        return country;
    }

    @Override
    public int realmGet$accuracy() {
        return accuracy;
    }

    @Override
    public String realmGet$provider() {
        // Returns null when no provider string was stored.
        return provider;
    }

}
