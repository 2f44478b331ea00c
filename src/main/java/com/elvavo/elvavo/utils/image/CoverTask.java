/*
 * Describes which cover image to load: the user's own cover, a contact's cover, a blurred contact
 * cover or a group cover. The static factories pick the subclass. Each subclass turns its fields
 * into an ImageHolderFactory.Cover holder and supplies a placeholder drawable, which may be null.
 * Each also defines equals and hashCode over those fields, so two tasks for the same cover compare
 * equal.
 */
package com.elvavo.elvavo.utils.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.google.common.base.Objects;
import com.elvavo.elvavo.ui.contacts.UserContactType;
import com.welvetra.wispiapp.R;

abstract class CoverTask extends ImageHolderTask {

  static CoverTask createMyCover(String localCoverPath) {
    return new MyCover(localCoverPath);
  }

  static CoverTask createContactCover(UserContactType userKeyType, String userKey) {
    return new ContactCover(userKeyType, userKey);
  }

  static CoverTask createGroupCover(String groupId) {
    return new GroupCover(groupId);
  }

  static CoverTask createBlurContactCover(UserContactType contactType, String contactKey) {
    return new BlurContactCover(contactType, contactKey);
  }

  /**
   * Identified by contact type and key; the type is compared by reference, as enum constants are.
   */
  static class ContactCover extends CoverTask {

    protected final UserContactType contactType;
    protected final String contactKey;

    ContactCover(UserContactType contactType, String contactKey) {
      this.contactType = contactType;
      this.contactKey = contactKey;
    }

    /**
     * Contact covers show cover_elvavo while loading. Group and own covers return a null
     * placeholder.
     */
    @Override
    protected Drawable createPlaceholder(Context context) {
      return ContextCompat.getDrawable(context, R.drawable.cover_elvavo);
    }

    @Override
    protected ImageHolderFactory.Holder createHolder() {
      return ImageHolderFactory.Cover.createForContact(contactType, contactKey);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }

      // Comparing classes means a ContactCover never equals a BlurContactCover for the same
      // contact, whichever side equals is called on.
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      ContactCover cover = (ContactCover) o;
      return contactType == cover.contactType &&
              Objects.equal(contactKey, cover.contactKey);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(contactType, contactKey);
    }
  }

  static class BlurContactCover extends ContactCover {

    BlurContactCover(UserContactType contactType, String contactKey) {
      super(contactType, contactKey);
    }

    @Override
    protected ImageHolderFactory.Holder createHolder() {
      // Wraps the ordinary contact cover holder, so the blurred cover is resolved the same way and
      // only its display differs.
      return new ImageHolderFactory.Cover.BlurCoverHolder(ImageHolderFactory.Cover.createForContact(contactType, contactKey));
    }

    @Override
    public boolean equals(Object o) {
      // Equality still comes from ContactCover; hashCode is inherited, so a blurred cover and a
      // plain cover of one contact share a hash but never compare equal.
      if (!(o instanceof BlurContactCover)) {
        return false;
      }

      return super.equals(o);
    }
  }

  static class GroupCover extends CoverTask {

    private final String groupId;

    GroupCover(String groupId) {
      this.groupId = groupId;
    }

    @Override
    protected ImageHolderFactory.Holder createHolder() {
      return ImageHolderFactory.Cover.createGroupCover(groupId);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }

      // Only groupId is compared, so two tasks for the same group collapse into one equal pair.
      if (!(o instanceof GroupCover)) {
        return false;
      }

      GroupCover cover = (GroupCover) o;
      return Objects.equal(groupId, cover.groupId);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(groupId);
    }

    @Override
    protected Drawable createPlaceholder(Context context) {
      return null;
    }
  }

  static class MyCover extends CoverTask {

    private String imageSource;

    MyCover(String imageSource) {
      this.imageSource = imageSource;
    }

    @Override
    protected ImageHolderFactory.Holder createHolder() {
      // A null source falls back to createUserCover; two MyCover tasks with null sources compare
      // equal.
      if (imageSource == null) {
        return ImageHolderFactory.Cover.createUserCover();
      } else {
        return ImageHolderFactory.Cover.createMyCover(imageSource);
      }
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }

      if (!(o instanceof MyCover)) {
        return false;
      }

      MyCover cover = (MyCover) o;
      return Objects.equal(imageSource, cover.imageSource);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(imageSource);
    }

    @Override
    protected Drawable createPlaceholder(Context context) {
      return null;
    }
  }
}
