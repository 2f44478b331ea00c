/*
 * Request message, serialized by Jackson under the type name GetRatesRequest, asking for charging
 * and exchange rates. It carries four country codes and the two entity tags a caller holds from an
 * earlier rates response; MUMSGetRatesResponse has tag fields of the same names. The class is a
 * plain bean: every field starts null and each setter stores its argument without checks.
 */
package com.elvavo.management.messages.rate;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.elvavo.management.messages.MUMSRequest;

import proguard.annotation.KeepClassMembers;

@JsonTypeName("GetRatesRequest")
@KeepClassMembers
public class MUMSGetRatesRequest extends MUMSRequest {

	private String homeCountryCode;
	private String prevOriginCountryCode;
	private String originCountryCode;
	private String fromCurrencyCountryCode;
	/**
	 * Same name as the tag in MUMSGetRatesResponse, so a value from that response can be set here
	 * unchanged; stays null if never set.
	 */
	private String chargingRateEtag;
	private String exchangeRateEtag;

	public String getChargingRateEtag() {
		return chargingRateEtag;
	}

	public void setChargingRateEtag(String chargingRateEtag) {
		this.chargingRateEtag = chargingRateEtag;
	}

	public String getExchangeRateEtag() {
		return exchangeRateEtag;
	}

	public void setExchangeRateEtag(String exchangeRateEtag) {
		this.exchangeRateEtag = exchangeRateEtag;
	}

	public String getHomeCountryCode() {
		return homeCountryCode;
	}

	public void setHomeCountryCode(String homeCountryCode) {
		this.homeCountryCode = homeCountryCode;
	}

	public String getPrevOriginCountryCode() {
		return prevOriginCountryCode;
	}

	public void setPrevOriginCountryCode(String prevOriginCountryCode) {
		this.prevOriginCountryCode = prevOriginCountryCode;
	}

	public String getOriginCountryCode() {
		return originCountryCode;
	}

	public void setOriginCountryCode(String originCountryCode) {
		this.originCountryCode = originCountryCode;
	}

	public String getFromCurrencyCountryCode() {
		return fromCurrencyCountryCode;
	}

	public void setFromCurrencyCountryCode(String fromCurrencyCountryCode) {
		this.fromCurrencyCountryCode = fromCurrencyCountryCode;
	}
}
