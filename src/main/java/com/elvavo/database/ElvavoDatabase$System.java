/*
 * Names the service, VoIP, IM and provisioning settings and keeps the provisioning record cached
 * in the volatile provisionalInformation field. saveProvisionalInformation writes the record as
 * JSON and drops the cache, so the next getProvisionalInformation parses it again. It then replays
 * the record's attributes as setting rows through applyProfileUpdate and sends a local broadcast.
 * updateAllocatedResources merges pushed server allocations into the cached record and saves it
 * through the same path, while getAllocations2 and getAllocation read allocations back by type and
 * priority, falling back to backup hosts for SBC and SBC_PUSH. The debug flag
 * provisionIgnoreUpdate blocks both write paths.
 */
package com.elvavo.database;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.elvavo.Log;
import com.elvavo.connect.impl.ElvavoConnectImpl;
import com.elvavo.json.ElvavoJson;
import com.elvavo.management.messages.dto.MUMSApplicationProvisionalInformation;
import com.elvavo.management.messages.dto.MUMSAttribute;
import com.elvavo.management.messages.dto.MUMSDeviceProfile;
import com.elvavo.management.messages.dto.MUMSInstanceAllocation;
import com.elvavo.notification.ProfileUpdateNotification;
import com.elvavo.type.DeviceProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This class names service and provisioning settings. It also caches the provisional information
 * that is stored as JSON under "com.elvavo.provision".
 */
public class ElvavoDatabase$System {
    public static final ElvavoSettingStore managementConnectionAbsence = new ElvavoSettingStore("com.elvavo.mums.successful.management.connection.absence");

    /**
     * Keys under com.elvavo.service.voip, like this one and voipDomainName, count as VoIP settings
     * in isVoipSetting once they hold a value.
     */
    public static final ElvavoSettingStore voipEnabled = new ElvavoSettingStore("com.elvavo.service.voip.enabled");
    public static final ElvavoSettingStore imEnabled = new ElvavoSettingStore("com.elvavo.service.im.enabled");
    public static final ElvavoSettingStore groupParticipantMax = new ElvavoSettingStore("com.elvavo.im.group.participant.max");
    public static final ElvavoSettingStore offlineMessageBatchSize = new ElvavoSettingStore("com.elvavo.im.offline.message.batch.size");
    public static final ElvavoSettingStore voipDomainName = new ElvavoSettingStore("com.elvavo.service.voip.domain.name");
    public static final ElvavoSettingStore developerOptionsEnabled = new ElvavoSettingStore("com.elvavo.user.developer.options.enabled");
    public static final ElvavoSettingStore gcmPushToken = new ElvavoSettingStore("com.elvavo.device.gcm.push.token");
    public static final ElvavoSettingStore freshStartup = new ElvavoSettingStore("com.elvavo.system.fresh.startup");
    public static final ElvavoSettingStore newSignup = new ElvavoSettingStore("com.elvavo.system.new_signup");
    /**
     * Cleared by ElvavoService whenever it starts its work.
     */
    public static final ElvavoSettingStore startupFlag = new ElvavoSettingStore("com.elvavo.system.startup");
    public static final ElvavoSettingStore defaultVideoUrl = new ElvavoSettingStore("com.elvavo.maaiime.default.video.url");
    public static final ElvavoSettingStore accDefaultVideoUrl = new ElvavoSettingStore("com.elvavo.maaiime.acc.default.video.url");

    /**
     * Both keys here also fall under the com.elvavo.service.voip prefix checked by isVoipSetting.
     * voipDefaultSettings and voipIceSettings below do not, because their keys start with
     * com.elvavo.voip.
     */
    public static final ElvavoSettingStore voipIceDisabled = new ElvavoSettingStore("com.elvavo.service.voip.ice.disabled");
    public static final ElvavoSettingStore voipPacketLossThreshold = new ElvavoSettingStore("com.elvavo.service.voip.packetlossthreshold");

    public static final ElvavoSettingStore voipDefaultSettings = new ElvavoSettingStore("com.elvavo.voip.settings.default");
    public static final ElvavoSettingStore voipIceSettings = new ElvavoSettingStore("com.elvavo.voip.settings.ice");

    public static final ElvavoSettingStore countryListVersion = new ElvavoSettingStore("com.elvavo.system.country_list.version");

    public static final ElvavoSettingStore externalPageUrl = new ElvavoSettingStore("com.elvavo.external.page.url");

    public static final ElvavoSettingStore channelsBaseUrl = new ElvavoSettingStore("com.elvavo.channels.base.url");

    /**
     * isMssRouteEnabled compares this value to the exact lowercase string mss.
     */
    public static final ElvavoSettingStore voipRoute = new ElvavoSettingStore("com.elvavo.service.voip.route");

    public static final ElvavoSettingStore xmppSlimEnabled = new ElvavoSettingStore("com.elvavo.sdk.xmpp.slim.enabled");
    /**
     * The backdoor keys here, along with callSrtpEnabled, connectionTimeout and the connection
     * keys below, start with com.elvavo.sdk., so ElvavoDatabase$SDKConfiguration.setSdkSetting
     * writes them too.
     */
    public static final ElvavoSettingStore xmppSlimEnabledBackdoor = new ElvavoSettingStore("com.elvavo.sdk.xmpp.slim.enabled.backdoor");
    public static final ElvavoSettingStore mssEnabledBackdoor = new ElvavoSettingStore("com.elvavo.sdk.mss.enabled.backdoor");

    public static final ElvavoSettingStore callSrtpEnabled = new ElvavoSettingStore("com.elvavo.sdk.call.srtp.enabled");
    public static final ElvavoSettingStore gcmHeartbeatIntervalSeconds = new ElvavoSettingStore("com.elvavo.android.gcm.heartbeat.interval.second");

    /**
     * When this flag is true, saveProvisionalInformation and updateAllocatedResources return
     * without writing. Both read it with a default of false.
     */
    public static final ElvavoSettingStore provisionIgnoreUpdate = new ElvavoSettingStore("com.elvavo.debug.provision.ignore_update");

    public static final ElvavoSettingStore connectionTimeout = new ElvavoSettingStore("com.elvavo.sdk.connection.timeout");
    public static final ElvavoSettingStore connectionTimeoutBackdoor = new ElvavoSettingStore("com.elvavo.sdk.connection.timeout.backdoor");
    public static final ElvavoSettingStore userSignupRetryTimes = new ElvavoSettingStore("com.elvavo.sdk.connection.usersignuprequest.retrytimes");
    public static final ElvavoSettingStore numberValidationRequestBackdoor = new ElvavoSettingStore("com.elvavo.sdk.connection.numbervalidationequest.backdoor");

    public static final ElvavoSettingStore zalnomexEnabled = new ElvavoSettingStore("com.elvavo.resource.zalnomex.enable");

    /**
     * ElvavoDatabase$MultiDevice.isMultiDeviceAllowed returns this flag for account levels 0 and
     * 1.
     */
    public static final ElvavoSettingStore csPreferencesEnabled = new ElvavoSettingStore("com.elvavo.user.preferences.cs.enabled");

    /** Whether the setting row is the centralized storage (cs) preference. */
    public static boolean isCentralizedStorage(DBSetting setting) {
        // The comparison is by key only, so any row with this key matches whatever its value. A
        // null setting gives false, and so does a row with a null key, because equals(null) is
        // false.
        return setting != null && csPreferencesEnabled.getKey().equals(setting.getKey());
    }

    /**
     * Filled lazily from the stored JSON by getProvisionalInformation and set to null before each
     * save. It is volatile so a reset made on one thread is seen by readers on others.
     */
    private static volatile MUMSApplicationProvisionalInformation provisionalInformation;

    /**
     * Writes every attribute of the notification into its own setting row in one
     * ManagedObjectContext, reading each value as a string, and saves all rows with one
     * saveWithFlag call. While scanning, it notes whether the system survey key is among them.
     */
    public static void applyProfileUpdate(ProfileUpdateNotification notification) {
        ManagedObjectContext moc = new ManagedObjectContext();
        boolean surveyEnabled = false;
        for (String key : notification.getAttributeMap().keySet()) {
            // Once the survey key has been seen, the guard skips the key comparison for the
            // remaining attributes.
            if (!surveyEnabled && ElvavoDatabase$Survey.systemSurveyEnabled.getKey().equals(key)) {
                surveyEnabled = true;
            }
            String value = notification.getString(key);
            // Each key gets its row from getOrCreate in the shared context; the rows are then
            // saved together below.
            ManagedObjectFactory$Setting.getOrCreate(key, moc).setValue(value);
        }

        // The system survey flag is cleared unless this update carries it.
        moc.saveWithFlag(true);
        // The clear runs after the batch save. For example, an update carrying only VoIP keys
        // turns surveys off through ElvavoDatabase$Survey.isSurveyEnabled, even if an earlier
        // update set the flag.
        if (!surveyEnabled) {
            Log.debug("Survey is not enabled.");
            ElvavoDatabase$Survey.systemSurveyEnabled.setString(null);
        }
    }

    /**
     * Parses the stored JSON only while the cache is empty. A missing key or a parse error leaves
     * the cache null and returns null, so the next call tries again.
     */
    public static MUMSApplicationProvisionalInformation getProvisionalInformation() {
        if (provisionalInformation == null) {
            String jsonString = DBSetting.getSetting("com.elvavo.provision");
            Log.debug(ElvavoDatabase.logTag, "key provision: " + jsonString);

            if (jsonString != null) {
                try {
                    // Deserialize Provisional Info JSON data
                    provisionalInformation =
                        ElvavoJson.objectMapperWithNonNull().readValue(jsonString, MUMSApplicationProvisionalInformation.class);

                } catch (IOException e) {
                    Log.warn(ElvavoDatabase.logTag, e.getMessage(), e);
                }
            }
        }

        return provisionalInformation;
    }

    /**
     * Wraps the device attributes of the provisioning record. It returns null when there is no
     * record, no device profile, or an attribute map that is null or empty.
     */
    public static DeviceProfile getDeviceProfile() {
        DeviceProfile result = null;
        MUMSApplicationProvisionalInformation provisionalInformation = getProvisionalInformation();

        if (provisionalInformation != null) {
            MUMSDeviceProfile profile = provisionalInformation.getDeviceProfile();
            if (profile != null) {
                Map<String, String> deviceAttributes = profile.getDeviceAttributes();

                if (deviceAttributes != null && deviceAttributes.size() > 0) {
                    result = new DeviceProfile(deviceAttributes);
                }
            }
        }

        return result;
    }

    /**
     * Save the provisional Information
     */
    public static void saveProvisionalInformation(MUMSApplicationProvisionalInformation provisionalInformation) {
        // The do...while(false) lets each break leave early, either when the ignore flag is set or
        // when serialization fails. A null argument does nothing.
        do {
            if (provisionIgnoreUpdate.getBooleanOrDefault(false)) {
                Log.warn("Provision update is ignored!");
                break;
            }
            if (provisionalInformation != null) {
                // Clearing the cache first makes the next getProvisionalInformation parse the
                // saved JSON. If serialization then fails, the cache stays empty and the
                // previously stored JSON is parsed on the next read.
                ElvavoDatabase$System.provisionalInformation = null;
                String jsonData;
                try {
                    jsonData = ElvavoJson.objectMapperWithNonNull().writeValueAsString(provisionalInformation);
                } catch (JsonProcessingException e) {
                    Log.warn("ElvavoConnect", e.getMessage(), e);
                    break;
                }
                // The JSON is stored before the attribute replay, so it is saved even if
                // applyProfileUpdate throws.
                DBSetting.saveSetting("com.elvavo.provision", jsonData);
                Collection<MUMSAttribute> attributes = provisionalInformation.getAttributes();
                if (attributes != null) {
                    // Attributes become individual setting rows, so each one can be read by key
                    // through an ElvavoSettingStore.
                    ElvavoDatabase$System.applyProfileUpdate(new ProfileUpdateNotification(attributes));
                } else {
                    Log.warn("No profile update info in provisional information");
                }

                // Notify data update
                final ElvavoConnectImpl connect = ElvavoConnectImpl.getInstance();
                // When ElvavoConnectImpl has no instance yet, no broadcast is sent, but the data
                // has already been saved.
                if (connect != null) {
                    LocalBroadcastManager.getInstance(connect.getContext())
                            .sendBroadcast(new Intent("com.elvavo.elvavo.broadcast.provisional.information.notification"));
                }
            }
        } while (false);
    }

    /**
     * Update the allocated resources
     */
    public static synchronized int updateAllocatedResources(Collection<MUMSInstanceAllocation> newAllocatedResources) {
        // Returns how many pushed allocations were added to the record. The result is 0 when the
        // update is ignored or the input is null or empty, the full input size on the first
        // allocation, and otherwise the number left after dropping entries already present.
        if (provisionIgnoreUpdate.getBooleanOrDefault(false)) {
            Log.warn("AllocatedResources update is ignored!");
            return 0;
        }
        if (newAllocatedResources == null) {
            return 0;
        }

        MUMSApplicationProvisionalInformation provisionalInformation = getProvisionalInformation();
        // With no record yet, the pushed list is stored as it is, including null and unprioritized
        // entries, and its full size is returned.
        if (provisionalInformation == null) {
            Log.debug("Initial allocation. Create an empty provisional info to insert.");
            provisionalInformation = new MUMSApplicationProvisionalInformation();
            provisionalInformation.setAllocations(newAllocatedResources);
            saveProvisionalInformation(provisionalInformation);
            return newAllocatedResources.size();
        } else {
            // This is the cached record's own collection, so removeAll and addAll below change the
            // record in place before it is saved.
            Collection<MUMSInstanceAllocation> originalAllocations = provisionalInformation.getAllocations();

            int newPushedAllocationSize = newAllocatedResources.size();

            // Works on a copy so that removeAll does not alter the caller's collection.
            Collection<MUMSInstanceAllocation> temp = new ArrayList<MUMSInstanceAllocation>(newAllocatedResources);
            // An empty push returns 0 without saving.
            if (newPushedAllocationSize <= 0) {
                return 0;
            }

            Collection<MUMSInstanceAllocation> toBeRemove = new ArrayList<MUMSInstanceAllocation>();
            Collection<MUMSInstanceAllocation> alreadyExist = new ArrayList<MUMSInstanceAllocation>();

            // Each pushed entry ends one of three ways. Null or unprioritized entries go to
            // alreadyExist and are dropped. An entry whose type and priority match a stored one is
            // dropped if host, port and protocol also match; otherwise the stored one is removed
            // and the new one kept. An entry with no match is kept as an addition.
            for (MUMSInstanceAllocation newAllocatedResource : temp) {
                if (newAllocatedResource == null) {
                    Log.debug("Got a null allocation.");
                    alreadyExist.add(null);
                    continue;
                }
                String resourcePriority = null;
                // If an allocation carries several priority attributes, the last one wins.
                for (MUMSAttribute attribute : newAllocatedResource.getAttributes()) {
                    if ("com.elvavo.resource.priority".equals(attribute.getName())) {
                        resourcePriority = attribute.getValue();
                    }
                }
                if (resourcePriority == null) {
                    String errorMessage = "Pushed new allocatedResources hasn't set priority. "
                            + "Allocation: " + newAllocatedResource.toString();
                    Log.error(errorMessage);
                    alreadyExist.add(newAllocatedResource);
                    continue;
                }

                boolean isFound = false;
                // Only the first stored allocation with the same type and priority is compared;
                // later stored entries with that pair are left untouched.
                for (MUMSInstanceAllocation originalAllocatedResource : originalAllocations) {
                    String originalAllocationTypeName = originalAllocatedResource.getType();
                    if (originalAllocationTypeName.equals(newAllocatedResource.getType())) {

                        for (MUMSAttribute attr : originalAllocatedResource.getAttributes()) {
                            if ("com.elvavo.resource.priority".equals(attr.getName())
                                    && resourcePriority.equals(attr.getValue())) {
                                isFound = true;
                                // Host, port and protocol must all be non-null and equal. A stored
                                // null in any of them counts as changed, so the stored entry is
                                // replaced.
                                if (originalAllocatedResource.getHost() != null
                                        && originalAllocatedResource.getHost().equals(newAllocatedResource.getHost())
                                        && originalAllocatedResource.getPort() != null
                                        && originalAllocatedResource.getPort().equals(newAllocatedResource.getPort())
                                        && originalAllocatedResource.getProtocol() != null
                                        && originalAllocatedResource.getProtocol().equals(newAllocatedResource.getProtocol())) {
                                    alreadyExist.add(newAllocatedResource);
                                } else {
                                    // For example, a stored SBC MAIN at host a, port 443 and a
                                    // pushed SBC MAIN at host b, port 443: the stored entry goes
                                    // to toBeRemove, the pushed one stays in temp, and the method
                                    // returns 1.
                                    toBeRemove.add(originalAllocatedResource);
                                }
                                break;
                            }
                        }
                        if (isFound) {
                            break;
                        }
                    }
                }
            }

            if (toBeRemove.size() > 0) {
                originalAllocations.removeAll(toBeRemove);
            }
            if (alreadyExist.size() > 0) {
                // Because alreadyExist contains null whenever a null was seen, removeAll drops
                // every null entry from temp.
                temp.removeAll(alreadyExist);
            }

            // do push the rest new allocations which are already removed the duplicate or null items
            boolean isSettingChanged = false;
            int changedNumber = 0;
            // The count is the size of temp after filtering. For example, three pushed entries
            // with one unchanged and one unprioritized yield 1.
            if (temp.size() > 0 && originalAllocations.addAll(temp)) {
                isSettingChanged = true;
                changedNumber = temp.size();
            }

            // When every pushed entry was dropped, nothing is saved and 0 is returned.
            if (isSettingChanged) {
                saveProvisionalInformation(provisionalInformation);
            }

            return changedNumber;
        }
    }

    /**
     * Returns the first allocation of the type, main first, whose priority attribute equals
     * priority.name(). This match is case-sensitive, unlike the MAIN check in getAllocations2. A
     * null priority or any error during the scan is logged and gives null. For SBC or SBC_PUSH
     * with nothing stored, MAIN returns the built fallback.
     */
    public static MUMSInstanceAllocation getAllocation(MUMSInstanceAllocation.Type logicalType, MUMSInstanceAllocation.Priority priority) {
        // A null logicalType throws before the try, so the exception reaches the caller.
        Preconditions.checkNotNull(logicalType);

        boolean isFound = false;
        MUMSInstanceAllocation result = null;
        try {
            for (MUMSInstanceAllocation allocation : getAllocations2(logicalType)) {
                for (MUMSAttribute attr : allocation.getAttributes()) {
                    if ("com.elvavo.resource.priority".equals(attr.getName())
                            && priority.name().equals(attr.getValue())) {
                        isFound = true;
                        result = allocation;
                        break;
                    }
                }

                if (isFound)
                    break;
            }
        } catch (Exception e) {
            Log.error(ElvavoDatabase.logTag, "No allocation resources!: " + e.toString());
        }

        return result;
    }

    /**
     * Return all allocations of the given logicalType, the 'main' one first. If none is stored, a main
     * allocation pointing to the configured backup host is returned for SBC and SBC_PUSH.
     */
    public static synchronized List<MUMSInstanceAllocation> getAllocations2(MUMSInstanceAllocation.Type logicalType) {
        // Main priority is matched case-insensitively. If several main entries exist, the last one
        // found is placed first and the earlier ones are left out. Entries of the type with no
        // priority attribute are not returned.
        List<MUMSInstanceAllocation> result = Lists.newArrayList();
        try {
            MUMSApplicationProvisionalInformation allocations = getProvisionalInformation();
            MUMSInstanceAllocation mainAllocation = null;
            // With no record or no allocation list, the exception is caught below and the method
            // goes on to the fallback.
            for (MUMSInstanceAllocation allocation : allocations.getAllocations()) {
                if (logicalType.getName().equals(allocation.getType())) {
                    for (MUMSAttribute attr : allocation.getAttributes()) {
                        if ("com.elvavo.resource.priority".equals(attr.getName())) {
                            if (MUMSInstanceAllocation.Priority.MAIN.name().equalsIgnoreCase(attr.getValue())) {
                                mainAllocation = allocation;
                            } else {
                                result.add(allocation);
                            }
                        }
                    }
                }
            }

            if (mainAllocation != null) {
                // Inserting at 0 puts main first; for example, stored [b1, main, b2] returns
                // [main, b1, b2].
                result.add(0, mainAllocation);
            }
        } catch (Exception e) {
            Log.error("Cannot query allocations from database");
        }

        // The fallback applies only when nothing matched, whether because there was no record, a
        // read error, or no allocation of that type.
        if(result.isEmpty()) {
            switch(logicalType) {
                case SBC: {
                    // Fall back to the configured backup host
                    MUMSInstanceAllocation sbcAllocation = new MUMSInstanceAllocation();
                    sbcAllocation.setType(MUMSInstanceAllocation.Type.SBC.getName());
                    // The host comes from the sbcBackup setting; port 443 and protocol sips are
                    // fixed.
                    sbcAllocation.setHost(ElvavoDatabase$SDKConfiguration.sbcBackup.getString());
                    sbcAllocation.setPort("443");
                    sbcAllocation.setProtocol("sips");

                    Collection<MUMSAttribute> allocationAttributes = new ArrayList<MUMSAttribute>();
                    MUMSAttribute hardCodedMainPriority = new MUMSAttribute();
                    hardCodedMainPriority.setName("com.elvavo.resource.priority");
                    // Giving the fallback MAIN priority lets getAllocation(SBC, MAIN) find it.
                    hardCodedMainPriority.setValue(MUMSInstanceAllocation.Priority.MAIN.name());
                    allocationAttributes.add(hardCodedMainPriority);

                    sbcAllocation.setAttributes(allocationAttributes);
                    result.add(sbcAllocation);
                }
                break;
                case SBC_PUSH: {
                    // Fall back to the configured backup host
                    MUMSInstanceAllocation sbcPushAllocation = new MUMSInstanceAllocation();
                    sbcPushAllocation.setType(MUMSInstanceAllocation.Type.SBC_PUSH.getName());
                    sbcPushAllocation.setHost(ElvavoDatabase$SDKConfiguration.sbcPushBackup.getString());
                    sbcPushAllocation.setPort("443");
                    sbcPushAllocation.setProtocol("sips");

                    Collection<MUMSAttribute> allocationAttributes = new ArrayList<MUMSAttribute>();
                    MUMSAttribute hardCodedMainPriority = new MUMSAttribute();
                    hardCodedMainPriority.setName("com.elvavo.resource.priority");
                    hardCodedMainPriority.setValue(MUMSInstanceAllocation.Priority.MAIN.name());
                    allocationAttributes.add(hardCodedMainPriority);

                    sbcPushAllocation.setAttributes(allocationAttributes);
                    result.add(sbcPushAllocation);
                }
                break;
                default:
                    // Any other type returns an empty list.
                    Log.warn("No backup defined for allocation type: " + logicalType.name());
                    break;
            }
        }

        return result;
    }

    public static boolean isMssRouteEnabled() {
        // A null route gives false, because equals is called on the literal.
        return "mss".equals(voipRoute.getString());
    }

    /**
     * Needs at least one stored value and a key under "com.elvavo.service.voip". This is a prefix
     * match only.
     */
    public static boolean isVoipSetting(DBSetting setting) {
        // A null setting throws NullPointerException here. For example,
        // com.elvavo.service.voip.route matches the prefix, but com.elvavo.voip.settings.ice does
        // not.
        String key = setting.getKey();
        return setting.savedValues.size() > 0 && key != null && key.startsWith("com.elvavo.service.voip");
    }
}
