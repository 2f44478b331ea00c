/*
 * Reacts to changes in user profiles. On an executor thread, it compares the saved and changed
 * values of the image, coverImage and video fields. For each field that differs, it evicts the
 * cached copies of that media type for the user. If the profile is the current user's, it also
 * clears the preference flag that marks locally set photos. Then, on the main thread, it tells the
 * listeners registered under that user's jid which types changed. ElvavoImageUtil's constructor
 * registers it for the UserProfile table.
 */
package com.elvavo.elvavo.utils;

import com.elvavo.Log;
import com.elvavo.database.DBElvavoUser;
import com.elvavo.database.DBUserProfile;
import com.elvavo.database.ElvavoDatabase$User;
import com.elvavo.database.ManagedObject;
import com.elvavo.database.ManagedObjectContext;
import com.elvavo.database.ManagedObjectFactory$ElvavoUser;

import java.util.List;

class ElvavoImageUtil$MImageChangeListener implements ManagedObjectContext.ManagedObjectListener {

    final ElvavoImageUtil util;

    ElvavoImageUtil$MImageChangeListener(ElvavoImageUtil util) {
        this.util = util;
    }

    @Override
    public void onChanged(final ManagedObject object) {
        // Changes to any other managed object type are ignored.
        if (object instanceof DBUserProfile) {
            // Invalidation deletes entries from the disk cache, so the comparison and eviction run
            // on the executor instead of the thread that reports the change.
            util.executor.enqueue(new Runnable() {

                @Override
                public void run() {

                    DBUserProfile up = (DBUserProfile) object;

                    // Each saved/changed pair is compared below, and a difference counts as a
                    // change of that media type.
                    String profileImageUrl = up.getSavedString("image");
                    String newProfileImageUrl = up.getChangedString("image");
                    String coverImageUrl = up.getSavedString("coverImage");
                    String newCoverImageUrl = up.getChangedString("coverImage");
                    String elvavoMeMediaUrl = up.getSavedString("video");
                    String newElvavoMeMediaUrl = up.getChangedString("video");
                    String elvavoId = up.getJid();
                    // Returns null for a jid with no stored Elvavo user, in which case only the
                    // jid-keyed entries are cleared.
                    DBElvavoUser elvavoUser = ManagedObjectFactory$ElvavoUser.findByJid(elvavoId);

                    boolean change4Cover = false;
                    boolean change4Profile = false;
                    boolean change4ElvavoMe = false;

                    // The lock is this anonymous Runnable, a new object for each change, so it
                    // does not order two profile changes against each other.
                    synchronized (this) {
                        Log.info(ElvavoImageUtil.getLogTag(), "<UserProfile> updated: " + elvavoId);

                        Log.info(ElvavoImageUtil.getLogTag(), "<UserProfile> profile_image original: "
                                + profileImageUrl);
                        Log.info(ElvavoImageUtil.getLogTag(), "<UserProfile> profile_image new value: "
                                + newProfileImageUrl);
                        Log.info(ElvavoImageUtil.getLogTag(), "<UserProfile> cover_image original: "
                                + coverImageUrl);
                        Log.info(ElvavoImageUtil.getLogTag(), "<UserProfile> cover_image new value: "
                                + newCoverImageUrl);
                        Log.info(ElvavoImageUtil.getLogTag(), "<UserProfile> elvavoMe_thumbnail original: "
                                + elvavoMeMediaUrl);
                        Log.info(ElvavoImageUtil.getLogTag(), "<UserProfile> elvavoMe_thumbnail new value: "
                                + newElvavoMeMediaUrl);

                        // Counts as changed when the value goes from null to a value, or when a
                        // non-null value becomes different or null. Example: "a.jpg" to null is a
                        // change, while null to null is not.
                        if ((profileImageUrl == null && newProfileImageUrl != null)
                                || (profileImageUrl != null && !profileImageUrl
                                        .equals(newProfileImageUrl))) {

                            Log.debug(ElvavoImageUtil.getLogTag(),
                                    "<UserProfile> Changed Profile Photo. Invalidating");
                            // The old URL is passed as v, which invalidatePhotoForType uses only
                            // when the base URL lookup returns null.
                            util.invalidatePhotoForType(elvavoId, ElvavoImageUtil$RequestType.ProfileFull,
                                    profileImageUrl);
                            // invalidateProfilePhoto only checks its second argument for null. On
                            // a user's first profile photo the old URL is null, so the contact-id
                            // entries are left alone.
                            if (elvavoUser != null) {
                                // A non-null elvavoUser also has its memory entries, keyed by
                                // hasListeners(), cleared.
                                util.invalidateProfilePhoto(elvavoUser.getContactId(),
                                        profileImageUrl);
                            }
                            change4Profile = true;
                        }

                        // ElvavoMe changes clear only the entries keyed by jid, not those keyed by
                        // contact id.
                        if ((elvavoMeMediaUrl == null && newElvavoMeMediaUrl != null)
                                || (elvavoMeMediaUrl != null && !elvavoMeMediaUrl
                                        .equals(newElvavoMeMediaUrl))) {

                            Log.debug(ElvavoImageUtil.getLogTag(),
                                    "<UserProfile> Changed ElvavoMe. Invalidating thumbnail");
                            util.invalidatePhotoForType(elvavoId, ElvavoImageUtil$RequestType.ElvavoMeThumbnail,
                                    elvavoMeMediaUrl);
                            change4ElvavoMe = true;
                        }

                        if ((coverImageUrl == null && newCoverImageUrl != null)
                                || (coverImageUrl != null && !coverImageUrl
                                        .equals(newCoverImageUrl))) {
                            Log.debug(ElvavoImageUtil.getLogTag(),
                                    "<UserProfile> Changed Cover Photo. Invalidating");

                            util.invalidatePhotoForType(elvavoId, ElvavoImageUtil$RequestType.CoverPhoto,
                                    coverImageUrl);
                            // invalidateProfilePhoto drops the contact-id ProfileFull and
                            // ProfileThumbnail memory entries, so a cover change also evicts the
                            // profile images cached by contact id.
                            if (elvavoUser != null) {
                                util.invalidateProfilePhoto(elvavoUser.getContactId(),
                                        coverImageUrl);
                            }
                            change4Cover = true;
                        }

                        // After the own profile is stored, the temporary-photo flag is cleared
                        // under prefLock, so getElvavoPhoto returns to server URLs.
                        if (elvavoId.equals(ElvavoDatabase$User.currentUser.getString())) {

                            synchronized (ElvavoImageUtil.prefLock) {
                                Log.debug(ElvavoImageUtil.getLogTag(),
                                        "<UserProfile> setting PrefStore ElvavoImageUtil.TEMP_USER_MEDIA_CACHED = 0");
                                // Writing 0 clears the bits of all three types at once, not only
                                // those of the type that changed.
                                PrefStore.putInt("xcom.elvavo.elvavo.ElvavoImageUtil.tmpusermediacached", 0);
                            }

                        }

                    }

                    // Listeners are looked up only under elvavoId. Those registered under
                    // "___ALL___" are not called here.
                    final List<ElvavoImageUtil$UserImageChangeListener> listeners =
                            util.userImageChangeListeners
                                    .get(elvavoId);

                    // Copies into final locals so the main-thread Runnable can capture them.
                    final boolean finalChange4Cover = change4Cover;
                    final boolean finalChange4Profile = change4Profile;
                    final boolean finalChange4ElvavoMe = change4ElvavoMe;

                    util.executor.runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            // Null when nobody registered under this jid. The lists come from
                            // registerListener as CopyOnWriteArrayList, so iteration works on a
                            // snapshot and registering during delivery does not throw.
                            if (listeners != null) {
                                for (ElvavoImageUtil$UserImageChangeListener l : listeners) {
                                    // Each listener gets one call per changed type, in the order
                                    // profile, cover, ElvavoMe.
                                    if (finalChange4Profile) {
                                        Log.verbose(ElvavoImageUtil.getLogTag(),
                                                "<UserProfile> fire listener Profile Changed");
                                        l.onImageChanged(ElvavoImageUtil$RequestType.ProfileFull);
                                    }
                                    if (finalChange4Cover) {
                                        Log.verbose(ElvavoImageUtil.getLogTag(),
                                                "<UserProfile> fire listener Cover Changed");
                                        l.onImageChanged(ElvavoImageUtil$RequestType.CoverPhoto);
                                    }
                                    if (finalChange4ElvavoMe) {
                                        Log.verbose(ElvavoImageUtil.getLogTag(),
                                                "<UserProfile> fire listener ElvavoMe Changed");
                                        l.onImageChanged(ElvavoImageUtil$RequestType.ElvavoMeThumbnail);
                                    }
                                }

                            }

                        }

                    });

                }
            });

        }
    }
}
