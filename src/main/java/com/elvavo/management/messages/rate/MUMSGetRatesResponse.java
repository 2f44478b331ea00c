/*
 * Response to the rates request, named GetRatesResponse for Jackson, holding collections of
 * charging and exchange rates with one entity tag for each collection. The tags share names with
 * those in MUMSGetRatesRequest, so a caller can copy them into its next request.
 */
package com.elvavo.management.messages.rate;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.elvavo.management.messages.MUMSResponse;

import java.util.Collection;

import proguard.annotation.KeepClassMembers;

@JsonTypeName("GetRatesResponse")
@KeepClassMembers
public class MUMSGetRatesResponse extends MUMSResponse {
	private Collection<MUMSChargingRates> chargingRates;
	private String chargingRateEtag;
	private Collection<MUMSExchangeRates> exchangeRates;
	private String exchangeRateEtag;

	public Collection<MUMSChargingRates> getChargingRates() {
		return chargingRates;
	}

	public void setChargingRateEtag(String chargingRateEtag) {
		this.chargingRateEtag = chargingRateEtag;
	}

	public Collection<MUMSExchangeRates> getExchangeRates() {
		return exchangeRates;
	}

	public void setExchangeRateEtag(String exchangeRateEtag) {
		this.exchangeRateEtag = exchangeRateEtag;
	}
	
  public String getChargingRateEtag() {
    return chargingRateEtag;
  }

	/**
	 * Stores the caller's collection itself, not a copy, so later changes to it show through
	 * getChargingRates.
	 */
	public void setChargingRates(Collection<MUMSChargingRates> chargingRates) {
		this.chargingRates = chargingRates;
		
	}

  public String getExchangeRateEtag() {
    return exchangeRateEtag;
  }

	public void setExchangeRates(Collection<MUMSExchangeRates> exchangeRates) {
		this.exchangeRates = exchangeRates;
	}
}
