package com.elvavo.connect;

import com.elvavo.connect.object.ElvavoIQCallback;
import com.elvavo.connect.object.IElvavoPacketListener;
import com.elvavo.management.messages.MUSSFindSingleUserRequest;
import com.elvavo.management.messages.dto.MUMSPreferenceAttribute;

import java.util.Collection;

/**
 * The mass-market (phone number based) service: sign-up, address book sync, preferences, friend
 * suggestions and search. Methods returning int return an ElvavoError code.
 */
public interface ElvavoConnectMassMarket extends IElvavoConnect {

    int signUp(String phoneNumber, String isoCountryCode, String sudoName, String language,
               boolean nonVerifiedMode, boolean passiveValidation, ElvavoIQCallback callback);

    void syncAddressBook(boolean clearPrevious);

    int deactivateUser(String userName, ElvavoIQCallback callback);

    int updateUserPreferences(Collection<MUMSPreferenceAttribute> attributes, ElvavoIQCallback callback);

    /**
     * Asks the contact to share presence (a friend request).
     */
    int subscribePresence(String contact, IElvavoPacketListener callback);

    int unsubscribePresence(String contact, IElvavoPacketListener callback);

    int getRecommendations(ElvavoIQCallback callback);

    int removeRecommendation(String username, String carrierName, ElvavoIQCallback callback);

    int findUsersByLocation(double latitude, double longitude, float radius, ElvavoIQCallback callback);

    int findSingleUser(MUSSFindSingleUserRequest.SearchAttributeType searchAttributeType,
                       String attributeValue, ElvavoIQCallback callback);

    int reportUser(String userName, String carrierName, ElvavoIQCallback callback);
}
