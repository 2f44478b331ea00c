/*
 * Looks up another user by a typed PIN or phone number and reports the outcome through the
 * listener given at construction. searchFriend normalises the input first: full-width characters
 * become half-width, hyphens and whitespace are removed, and anything matching the platform phone
 * pattern is given a region prefix and searched as a phone number instead of a PIN. The request
 * goes through the mass-market connection with an IQ callback. That callback turns a non-empty
 * attribute set into onUserFound, and an empty one into onNotFound. Every early failure, such as
 * no network, empty input, a search for oneself or a missing connection, is reported as an
 * ElvavoError code through onError.
 */
package com.elvavo.elvavo.ui.addfriends.qr;

import android.text.TextUtils;
import android.util.Patterns;

import com.elvavo.Log;
import com.elvavo.channel.packet.ElvavoIQ;
import com.elvavo.channel.packet.ElvavoJsonResponseIQ;
import com.elvavo.connect.IElvavoConnect;
import com.elvavo.connect.ElvavoConnectMassMarket;
import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.database.ElvavoDatabase;
import com.elvavo.elvavo.main.ApplicationClass;
import com.elvavo.elvavo.utils.call.PhoneUtil;
import com.elvavo.management.messages.MUSSFindSingleUserRequest;
import com.elvavo.management.messages.MUSSFindSingleUserResponse;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.dto.UserDetails;
import com.elvavo.type.ElvavoError;
import com.elvavo.type.UserProfile;
import com.elvavo.utils.ElvavoNetworkUtil;
import com.elvavo.utils.ElvavoStringUtils;

import java.util.Collection;
import com.elvavo.database.ElvavoDatabase$User;

class SearchFriendDecorator {

    private final static String TAG = SearchFriendDecorator.class.getSimpleName();

    /**
     * Receives exactly one of onUserFound, onNotFound or onError for each search, except when
     * onResult gets a null packet, which calls none of them.
     */
    final ISearchFriendListener listener;

    SearchFriendDecorator(ISearchFriendListener listener) {
        this.listener = listener;
    }

    void searchFriend(String pinOrMdn) {
        if (!ElvavoNetworkUtil.isNetworkConnected()) {
            listener.onError(ElvavoError.NETWORK_NOT_AVAILABLE.getCode());
            return;
        }

        try {
            // If the conversion throws, the failure is only logged and the search continues with
            // the unconverted input.
            pinOrMdn = toHalfWidth(pinOrMdn);
        } catch (Exception e) {
            Log.debug(TAG, "Failed convertSBCToDBC", e);
        }

        final IElvavoConnect connect = ApplicationClass.getInstance().getElvavoConnect();
        final String myElvavoId = ElvavoDatabase$User.currentUser.getString();
        final String mdn = ElvavoDatabase$User.getPhoneNumber();

        if (!TextUtils.isEmpty(pinOrMdn)) {
            MUSSFindSingleUserRequest.SearchAttributeType searchAttrType = MUSSFindSingleUserRequest.SearchAttributeType.PIN;
            // For example "090-1234 5678" becomes "09012345678" here.
            String pinOrMdnWithoutSeparator = removeSeparators(pinOrMdn);

            if (isPhoneNumber(pinOrMdnWithoutSeparator)) {
                // Numbers without a leading '+' get the user's region code prepended
                if (!pinOrMdnWithoutSeparator.startsWith("+")) {
                    String regionCode = PhoneUtil.getUserRegionCode();

                    // The region code is compared against the number with a '+' in front, so input
                    // that already begins with the country digits is not prefixed twice. If the
                    // region code were "+81", "819012345678" gives "+819012345678", while
                    // "09012345678" gives "+8109012345678".
                    String pinOrMdnE164 = '+' + pinOrMdnWithoutSeparator;
                    if (pinOrMdnE164.startsWith(regionCode)) {
                        pinOrMdnWithoutSeparator = pinOrMdnE164;
                    } else {
                        pinOrMdnWithoutSeparator = regionCode + pinOrMdnWithoutSeparator;
                    }
                }

                searchAttrType = MUSSFindSingleUserRequest.SearchAttributeType.PHONE_NUMBER;
            }

            // Searching for oneself is rejected
            if (pinOrMdnWithoutSeparator.equals(mdn) ||
                    pinOrMdnWithoutSeparator.equals(ElvavoStringUtils.normalizeUserId(myElvavoId))) {
                listener.onError(ElvavoError.UNKNOWN.getCode());
                return;
            }

            ElvavoIQCallback findSingleUserCallback = new ElvavoIQCallback() {

                @Override
                public void onResult(String requestId, ElvavoIQ packet) {
                    ElvavoJsonResponseIQ iq = (ElvavoJsonResponseIQ) packet;

                    if (iq != null) {
                        MUSSFindSingleUserResponse resultPayload = (MUSSFindSingleUserResponse) iq.getPayload();
                        UserDetails result = resultPayload.getResult();

                        if (result != null) {
                            Collection<MUMSAttribute> attributes = result.getAttributes();

                            if (attributes != null && attributes.size() > 0) {
                                UserProfile userProfile = new UserProfile();
                                // The display name is read back through UserProfile after the raw
                                // attributes are loaded into it.
                                userProfile.putAttributes(attributes);

                                // The returned id is built as username@carrierName.
                                String mxId = result.getUsername() + "@" + result.getCarrierName();
                                String nickName = userProfile.getName();

                                listener.onUserFound(mxId, nickName);
                            } else {
                                listener.onNotFound();
                            }
                        } else {
                            listener.onNotFound();
                        }
                    }
                }

                @Override
                public void onError(ElvavoIQ packet) {
                    Log.debug(TAG,
                            "User not found: " + ((packet == null || packet.getError() == null) ?
                                    "Unknown" : packet.getError().toString()));

                    listener.onError(ElvavoError.UNKNOWN.getCode());
                }
            };

            ElvavoConnectMassMarket massMarket = (connect == null) ? null : connect.getMassMarket();

            if (massMarket != null) {
                // A non-zero return means the request was not sent, so the callback will not fire
                // and the error is passed on directly.
                int error = massMarket.findSingleUser(searchAttrType, pinOrMdnWithoutSeparator, findSingleUserCallback);
                if (error != ElvavoError.NO_ERROR.getCode()) {
                    Log.debug(TAG, "Error on findSingleUser");
                    listener.onError(error);
                }
            } else {
                Log.error(TAG, "ElvavoConnectMassMarket is null!");
                listener.onError(ElvavoError.UNKNOWN.getCode());
            }
        } else {
            listener.onError(ElvavoError.UNKNOWN.getCode());
        }
    }

    private String removeSeparators(String text) {
        // Removes runs of hyphens and whitespace, including the literal space character in the
        // class.
        return text.replaceAll("[\\-\\s ]+", "");
    }

    private boolean isPhoneNumber(String text) {
        // Uses the pattern text of android.util.Patterns.PHONE, and matches() requires the whole
        // string to fit it.
        return (text != null) && text.matches(Patterns.PHONE.toString());
    }

    // Converts full-width characters (and the ideographic space) to their half-width forms
    private String toHalfWidth(String text) {
        String result = null;

        if (text != null) {
            char[] outChars = text.toCharArray();
            for (int i = 0; i < outChars.length; ++i) {
                if (outChars[i] == '\u3000') {
                    outChars[i] = ' ';
                } else if (outChars[i] > '\uff00' && outChars[i] < '\uff5f') {
                    // Characters U+FF01 to U+FF5E are shifted down by 65248 (0xFEE0) onto U+0021
                    // to U+007E. For example, full-width '１' (U+FF11) becomes '1' (U+0031).
                    // Returns null for null input.
                    outChars[i] = (char) (outChars[i] - 65248);
                }
            }

            result = new String(outChars);
        }

        return result;
    }

    interface ISearchFriendListener {

        void onUserFound(String userId, String displayName);

        void onNotFound();

        /**
         * The code is a ElvavoError code.
         */
        void onError(int errorCode);

    }
}
