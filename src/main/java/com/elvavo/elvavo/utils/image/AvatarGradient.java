/*
 * A Drawable that fills its bounds with an oval whose color is picked from a fixed palette by
 * hashing a seed string, and draws up to two white initials centred on it. The constructors split
 * a full name into its first and last words, build the initials and normalise the seed.
 * onBoundsChange then builds the paints and the text offset, and draw only uses them. Until the
 * bounds have been set both paints are null, so draw paints nothing.
 */
package com.elvavo.elvavo.utils.image;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.elvavo.elvavo.utils.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class AvatarGradient extends Drawable {

  /**
   * Ten colors stored as signed ARGB ints; onBoundsChange reduces the hash sum modulo this length
   * to choose one.
   */
  private static final int[] PALETTE = new int[]{
          -18611,
          -141259,
          -6501275,
          -10177034,
          -4560696,
          -749647,
          -8268550,
          -8336444,
          -6190977,
          -7101267
  };

  private String initials;
  private String colorSeed;
  private double textScale;
  /**
   * Zero means no fixed color, so the palette decides; a fixed color whose int value is 0
   * therefore cannot be forced.
   */
  private int fixedColor = 0;
  private Paint fillPaint;
  private Paint textPaint;
  /**
   * Offset subtracted from the vertical centre so the text appears vertically centred instead of
   * sitting on its baseline.
   */
  private float textBaseline;

  public AvatarGradient() {
    setup(null, null, null);
  }

  /**
   * Copies only the initials and the seed; fixedColor keeps 0, and the paints are built later when
   * bounds are set on the copy.
   */
  public AvatarGradient(AvatarGradient gradient) {
    this.initials = gradient.initials;
    this.colorSeed = gradient.colorSeed;
    updateTextScale();
  }

  public AvatarGradient(String name, String colorSeed, int fixedColor) {
    String[] names = splitName(name);
    setup(names[0], names[1], colorSeed);
    this.fixedColor = fixedColor;
  }

  public AvatarGradient(String name, String colorSeed) {
    this(name, colorSeed, 0);
  }

  private void setup(String firstName, String lastName, String colorSeed) {
    initials = buildInitials(firstName, lastName);
    // A null or empty seed falls back to "8", so such avatars all get the same color; any other
    // seed goes through StringUtil.stripEmailDomain before hashing.
    this.colorSeed = TextUtils.isEmpty(colorSeed) ? "8" : StringUtil.stripEmailDomain(colorSeed);
    updateTextScale();
  }

  private String buildInitials(String firstName, String lastName) {
    StringBuilder stringBuilder = new StringBuilder();

    if (!TextUtils.isEmpty(firstName)) {
      // codePointAt keeps a surrogate pair whole, so two such initials give a string of length 4,
      // which is the only way length exceeds 2.
      stringBuilder.appendCodePoint(firstName.codePointAt(0));
    }
    if (!TextUtils.isEmpty(lastName)) {
      stringBuilder.appendCodePoint(lastName.codePointAt(0));
    }

    return stringBuilder.toString().toUpperCase();
  }

  private void updateTextScale() {
    // bounds height is divided by this scale: a height of 120 with two initials gives a text size
    // of 120 / 2.4 = 50.
    if (initials.length() > 2) {
      textScale = 2.8f;
    } else if (initials.length() == 2) {
      textScale = 2.4f;
    } else {
      textScale = 2;
    }
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    int color;
    if (fixedColor != 0) {
      color = fixedColor;
    } else {
      // md5Sum adds up 16 unsigned bytes, so the sum lies between 0 and 4080 and is never
      // negative; a sum of 1234 gives index 4.
      int index = md5Sum(colorSeed) % PALETTE.length;
      color = PALETTE[index];
    }

    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    fillPaint.setColor(color);

    // With no initials, textPaint stays null and draw paints only the oval.
    if (TextUtils.isEmpty(initials)) {
      return;
    }

    float textHeight = (float) (bounds.height() / textScale);
    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setColor(Color.WHITE);
    textPaint.setTextAlign(Paint.Align.CENTER);

    Rect textBounds = new Rect();
    textPaint.setTextSize(textHeight);
    textPaint.getTextBounds(initials, 0, initials.length(), textBounds);

    // ascent is negative and descent positive; for ascent -40 and descent 10 this is -15, so the
    // text is drawn 15 pixels below the centre.
    textBaseline = (textPaint.descent() + textPaint.ascent()) / 2f;
  }

  @Override
  public void draw(Canvas canvas) {
    RectF rect = new RectF(getBounds());

    if (fillPaint != null) {
      canvas.drawOval(rect, fillPaint);
    }

    if (textPaint != null) {
      canvas.drawText(initials, rect.centerX(), rect.centerY() - textBaseline, textPaint);
    }
  }

  @Override
  public void setAlpha(int alpha) {

  }

  @Override
  public int getOpacity() {
    return PixelFormat.UNKNOWN;
  }

  @Override
  public void setColorFilter(ColorFilter cf) {

  }

  /**
   * Returns 0, and therefore palette index 0, when MD5 is unavailable; getBytes uses the platform
   * default charset.
   */
  private static int md5Sum(String text) {
    MessageDigest md;

    try {
      md = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      return 0;
    }

    md.update(text.getBytes());
    byte[] digest = md.digest();

    int result = 0;
    for (byte b : digest) {
      // The mask turns each signed byte into 0..255 before adding.
      result += b & 0xff;
    }

    return result;
  }

  private static String[] splitName(String fullName) {
    String[] names = new String[]{null, null};

    if (fullName == null) {
      return names;
    }

    // Splits on single spaces and keeps only the first and last words: "Ann Marie Lee" gives
    // initials "AL", while a leading space makes the first word empty.
    String[] parts = fullName.split(" ");
    names[0] = parts.length > 0 ? parts[0] : null;
    names[1] = parts.length > 1 ? parts[parts.length - 1] : null;

    return names;
  }
}
