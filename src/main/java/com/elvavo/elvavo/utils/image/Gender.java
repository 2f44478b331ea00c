/*
 * Three genders, each with a stable numeric index, an icon resource and a string resource. The
 * lookups by index or by name return UNDEFINED for null, empty or unmatched input, so callers
 * always get a constant back.
 */
package com.elvavo.elvavo.utils.image;

import android.text.TextUtils;

import com.welvetra.wispiapp.R;

public enum Gender {
  MALE (0, R.drawable.default_theme_ico_elvavo_user_male, R.string.gender_male),
  FEMALE(1, R.drawable.default_theme_ico_elvavo_user_female, R.string.gender_female),
  UNDEFINED(2, R.drawable.default_theme_ico_elvavo_user, R.string.gender_undefined);

  /**
   * Boxed so fromIndex can compare it with a nullable Integer; the constructor always sets it from
   * an int, so it is never null.
   */
  private Integer index;
  private int iconRes;
  private int stringRes;

  Gender(int index, int iconRes, int stringRes) {
    this.index = index;
    this.iconRes = iconRes;
    this.stringRes = stringRes;
  }

  public Integer getIndex() {
    return index;
  }

  public int getIcon() {
    return iconRes;
  }

  public int getString() {
    return stringRes;
  }

  public static Gender fromIndex(Integer idx) {
    if (idx != null) {
      for (Gender gender : Gender.values()) {
        // compareTo compares values rather than Integer references: fromIndex(1) gives FEMALE, and
        // fromIndex(5) gives UNDEFINED.
        if (gender.index.compareTo(idx) == 0) {
          return gender;
        }
      }
    }

    return Gender.UNDEFINED;
  }

  public static Gender fromName(String name) {
    if (!TextUtils.isEmpty(name)) {
      for (Gender gender : Gender.values()) {
        // Matches the constant name without regard to case, so "female" gives FEMALE; the
        // localised string resource plays no part.
        if (gender.name().equalsIgnoreCase(name)) {
          return gender;
        }
      }
    }

    return Gender.UNDEFINED;
  }
}
