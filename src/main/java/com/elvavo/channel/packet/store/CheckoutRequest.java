/*
 * Store request that starts a purchase of one item. It names a social identity, a beneficiary, the
 * payment type and free-form string attributes. Every field is a plain Jackson-bound property;
 * StoreFrontIQ fills in requestId, application key and language before the payload is serialized.
 */
package com.elvavo.channel.packet.store;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.google.common.base.MoreObjects;
import com.elvavo.channel.packet.store.enums.PaymentType;
import com.elvavo.channel.packet.store.enums.SocialType;

import java.util.Map;

@JsonTypeName(value = "CheckoutRequest")
public class CheckoutRequest extends StoreRequest {

	private static final long serialVersionUID = 1936862797063603353L;

	protected String item;
	protected String beneficiaryName;
	/**
	 * socialType qualifies socialId and socialName. The beneficiarySocial fields hold the
	 * counterpart values for the beneficiary and have no separate type of their own.
	 */
	protected SocialType socialType;
	protected String socialId;
	protected String socialName;
	protected String beneficiarySocialId;
	protected String beneficiarySocialName;
	protected PaymentType paymentType;
	/**
	 * Free-form key/value strings, written by Jackson as a JSON object; the field is null until a
	 * caller sets it.
	 */
	protected Map<String, String> attributes;

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getBeneficiaryName() {
		return beneficiaryName;
	}

	public void setBeneficiaryName(String beneficiaryName) {
		this.beneficiaryName = beneficiaryName;
	}

	public SocialType getSocialType() {
		return socialType;
	}

	public void setSocialType(SocialType socialType) {
		this.socialType = socialType;
	}

	public String getSocialId() {
		return socialId;
	}

	public void setSocialId(String socialId) {
		this.socialId = socialId;
	}

	public String getSocialName() {
		return socialName;
	}

	public void setSocialName(String socialName) {
		this.socialName = socialName;
	}

	public String getBeneficiarySocialId() {
		return beneficiarySocialId;
	}

	public void setBeneficiarySocialId(String beneficiarySocialId) {
		this.beneficiarySocialId = beneficiarySocialId;
	}

	public String getBeneficiarySocialName() {
		return beneficiarySocialName;
	}

	public void setBeneficiarySocialName(String beneficiarySocialName) {
		this.beneficiarySocialName = beneficiarySocialName;
	}

	public PaymentType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(PaymentType paymentType) {
		this.paymentType = paymentType;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	@Override
	public String toString() {
		// Unlike most store packets here, this also lists the inherited applicationKey, language,
		// username and carrierName, so a logged checkout carries its full request context.
		return MoreObjects.toStringHelper(this)
				.add("requestId", requestId)
				.add("applicationKey", applicationKey)
				.add("language", language)
				.add("username", username)
				.add("carrierName", carrierName)
				.add("item", item)
				.add("beneficiaryName", beneficiaryName)
				.add("socialType", socialType)
				.add("socialId", socialId)
				.add("socialName", socialName)
				.add("beneficiarySocialId", beneficiarySocialId)
				.add("beneficiarySocialName", beneficiarySocialName)
				.add("paymentType", paymentType)
				.add("attributes", attributes)
				.toString();
	}
}
