/*
 * Callback that receives an MUMSVersionUpgrade value when a version upgrade is reported.
 */
package com.elvavo.notification;

import com.elvavo.management.messages.dto.MUMSVersionUpgrade;

public interface VersionUpgradeNotificationListener {
    void onVersionUpgrade(MUMSVersionUpgrade versionUpgrade);
}
