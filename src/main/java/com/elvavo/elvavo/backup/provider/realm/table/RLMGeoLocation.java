package com.elvavo.elvavo.backup.provider.realm.table;

import android.support.annotation.Keep;

import io.realm.RealmObject;
import io.realm.com_elvavo_elvavo_backup_provider_realm_table_RLMGeoLocationRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model for a stored location. Public accessors delegate to the proxy-interface methods so a
 * managed proxy redirects them to the database.
 */
@Keep
public class RLMGeoLocation extends RealmObject
        implements com_elvavo_elvavo_backup_provider_realm_table_RLMGeoLocationRealmProxyInterface {

    private String address;
    private double latitude;
    private double longitude;
    private String city;
    private String country;
    private int accuracy;
    private String provider;

    /**
     * Binds a Realm-created proxy to its context. A direct constructor call stays unmanaged.
     */
    public RLMGeoLocation() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getAddress() {
        return h();
    }

    public void setAddress(String address) {
        e(address);
    }

    public double getLatitude() {
        return i();
    }

    public void setLatitude(double latitude) {
        c(latitude);
    }

    public double getLongitude() {
        return j();
    }

    public void setLongitude(double longitude) {
        d(longitude);
    }

    public String getCity() {
        return k();
    }

    public void setCity(String city) {
        f(city);
    }

    public String getCountry() {
        return l();
    }

    public void setCountry(String country) {
        g(country);
    }

    public int getAccuracy() {
        return m();
    }

    public void setAccuracy(int accuracy) {
        b(accuracy);
    }

    public String getProvider() {
        return n();
    }

    public void setProvider(String provider) {
        // h(String) writes provider while h() reads address. The two are not a getter/setter pair,
        // so a value set here comes back through getProvider, not getAddress.
        h(provider);
    }

    // Field accessors declared by the Realm-generated proxy interface.

    @Override
    public void b(int accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public void c(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void d(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void e(String address) {
        this.address = address;
    }

    @Override
    public void f(String city) {
        this.city = city;
    }

    @Override
    public void g(String country) {
        this.country = country;
    }

    @Override
    public String h() {
        return address;
    }

    @Override
    public void h(String provider) {
        this.provider = provider;
    }

    @Override
    public double i() {
        return latitude;
    }

    @Override
    public double j() {
        return longitude;
    }

    @Override
    public String k() {
        return city;
    }

    @Override
    public String l() {
        return country;
    }

    @Override
    public int m() {
        return accuracy;
    }

    @Override
    public String n() {
        return provider;
    }

}
