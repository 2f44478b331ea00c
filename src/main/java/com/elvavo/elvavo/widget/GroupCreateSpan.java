/*
 * Draws a rounded contact chip holding an avatar, an ellipsized name and, when selected, a close
 * icon that fades in over the avatar. bind fills the avatar and name from a contact item, builds a
 * one-line text layout and reads the chip colors. onMeasure sizes the chip from that text width,
 * and onDraw paints everything by hand instead of relying on the inflated child views. Calling
 * select starts an animation that onDraw drives itself: it advances a progress value from 0 to 1
 * and invalidates until it arrives, blending the background from the unselected to the selected
 * color. The text paint, chip paint, screen size and display metrics are static, so every chip
 * shares them.
 */
package com.elvavo.elvavo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvavo.elvavo.improve.dto.ContactItem;
import com.elvavo.elvavo.ui.contacts.ContactType;
import com.elvavo.elvavo.utils.UiUtils;
import com.elvavo.elvavo.utils.image.ImageManager;
import com.welvetra.wispiapp.R;

public class GroupCreateSpan extends FrameLayout {

    /**
     * Each constructor fills this from the default display, and bind uses it to cap the name
     * width.
     */
    public static Point screenSize = new Point();
    public static DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Shared by all instances, so a text size or color set by one chip applies to every chip.
     */
    private static TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private static Paint chipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private long uid;
    private String jid;
    private StaticLayout textLayout;
    private float textOffsetX;
    private int textWidth;
    private ElvavoImageView avatar;
    private TextView nameView;

    private boolean selected;
    private float progress;
    private long selectedTime;
    private Drawable closeIcon;
    private RectF rect = new RectF();
    /**
     * Holds the red, green and blue channels as unselected/selected pairs: even indexes hold the
     * unselected color and odd indexes the selected one.
     */
    private int[] colors = new int[6];

    public GroupCreateSpan(Context context) {
        this(context, null);
    }

    public GroupCreateSpan(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed because a FrameLayout skips onDraw by default, and this view draws its whole
        // content there.
        setWillNotDraw(false);

        addView(LayoutInflater.from(context).inflate(R.layout.select_participant_item, this, false),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        avatar = (ElvavoImageView) findViewById(R.id.participant_avatar);
        nameView = (TextView) findViewById(R.id.participant_name_tv);

        closeIcon = ContextCompat.getDrawable(context, R.drawable.ic_close);
        closeIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.LIGHTEN);

        textPaint.setTextSize(UiUtils.dpToPixelsDefault(14f));

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            if (display != null) {
                display.getMetrics(displayMetrics);
                display.getSize(screenSize);
            }
        }
    }

    public void bind(long uid, ContactItem item) {
        this.jid = item.jid;
        // Falls back to the contact id as a string, so the avatar loader and getJid get a
        // non-empty key.
        if (TextUtils.isEmpty(jid)) {
            jid = String.valueOf(item.contactId);
        }
        String name = item.displayName;
        ImageManager.getInstance().loadAltAvatar(avatar, jid, name);
        nameView.setText(name);

        this.uid = uid;

        // Caps the name at half of what remains of the shorter screen side after subtracting
        // 164dp. Example: a shorter side of 1080 pixels, with 164dp equal to 492 pixels, gives a
        // cap of 294 pixels.
        int maxWidth = (Math.min(screenSize.x, screenSize.y) - UiUtils.dpToPixelsDefault(164f)) / 2;
        CharSequence stringFinal = TextUtils.ellipsize(item.displayName, textPaint, maxWidth, TextUtils.TruncateAt.END);
        // The 1000-pixel layout width exceeds the ellipsized text, so the name stays on one line,
        // and that line's measured width drives onMeasure.
        textLayout = new StaticLayout(stringFinal, textPaint, 1000, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        if (textLayout.getLineCount() > 0) {
            textWidth = (int) Math.ceil(textLayout.getLineWidth(0));
            // Negating the line's left offset lets onDraw start the text exactly at its drawing
            // origin.
            textOffsetX = -textLayout.getLineLeft(0);
        }
        updateColors();
    }

    public void updateColors(){
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.black_50_transparent));
        closeIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(),R.color.black_50_transparent),PorterDuff.Mode.MULTIPLY));
        chipPaint.setColor(ContextCompat.getColor(getContext(),R.color.primary_50_transparent));
        int selectedColor = ContextCompat.getColor(getContext(), R.color.select_participant_chip_blue_background);
        int unselectedColor = ContextCompat.getColor(getContext(), R.color.select_participant_chip_background);
        colors[0] = Color.red(unselectedColor);
        colors[1] = Color.red(selectedColor);
        colors[2] = Color.green(unselectedColor);
        colors[3] = Color.green(selectedColor);
        colors[4] = Color.blue(unselectedColor);
        colors[5] = Color.blue(selectedColor);
    }

    public boolean isSpanSelected() {
        return selected;
    }

    public void select() {
        if (selected) {
            return;
        }
        selected = true;
        // The start time feeds the first frame's step in onDraw.
        selectedTime = System.currentTimeMillis();
        invalidate();
    }

    public long getUid() {
        return uid;
    }

    public String getJid() {
        return jid;
    }

    public ContactType getType() {
        return ContactType.ELVAVO;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs: the chip is always 32dp high and 57dp wider than the
        // name text.
        setMeasuredDimension(UiUtils.dpToPixelsDefault(57f) + textWidth, UiUtils.dpToPixelsDefault(32f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs only while progress has not reached the end that matches the selected flag; the
        // invalidate below keeps frames coming until it does.
        if (selected && progress != 1.0f || !selected && progress != 0.0f) {
            long newTime = System.currentTimeMillis();
            long dt = newTime - selectedTime;
            // selectedTime is set only in select, so later frames measure from that moment and the
            // step is usually capped at 17 ms. Example: each capped frame adds 17/120, about 0.14,
            // so the transition takes about 8 frames.
            if (dt < 0 || dt > 17) {
                dt = 17;
            }

            if (selected) {
                progress += dt / 120.0f;
                if (progress >= 1.0f) {
                    progress = 1.0f;
                }
            } else {
                progress -= dt / 120.0f;
                if (progress < 0.0f) {
                    progress = 0.0f;
                }
            }
            invalidate();
        }
        canvas.save();
        rect.set(0, 0, getMeasuredWidth(), UiUtils.dpToPixelsDefault(32f));
        // Blends each channel linearly by progress. Example: an unselected red of 200, a selected
        // red of 100 and progress 0.5 give red 150.
        chipPaint.setColor(Color.argb(255, colors[0] + (int) ((colors[1] - colors[0]) * progress), colors[2] + (int) ((colors[3] - colors[2]) * progress), colors[4] + (int) ((colors[5] - colors[4]) * progress)));
        canvas.drawRoundRect(rect, UiUtils.dpToPixelsDefault(16f), UiUtils.dpToPixelsDefault(16f), chipPaint);

        Drawable avatarDrawable = avatar.getDrawable();
        avatarDrawable.setBounds(0, 0, UiUtils.dpToPixelsDefault(32f), UiUtils.dpToPixelsDefault(32f));
        avatarDrawable.draw(canvas);

        if (progress != 0.0f) {
            chipPaint.setColor(ContextCompat.getColor(getContext(),R.color.primary_50_transparent));
            chipPaint.setAlpha((int) (255 * progress));
            canvas.drawCircle(UiUtils.dpToPixelsDefault(16f), UiUtils.dpToPixelsDefault(16f), UiUtils.dpToPixelsDefault(16f), chipPaint);
            canvas.save();
            // As progress reaches 1, the close icon turns from 45 degrees to upright about the
            // avatar's center, while its alpha and the circle's alpha rise from 0 to 255.
            canvas.rotate((1f - progress) * 45, UiUtils.dpToPixelsDefault(16f), UiUtils.dpToPixelsDefault(16f));
            closeIcon.setBounds(UiUtils.dpToPixelsDefault(8f), UiUtils.dpToPixelsDefault(8f), UiUtils.dpToPixelsDefault(24f), UiUtils.dpToPixelsDefault(24f));
            closeIcon.setAlpha((int) (255 * progress));
            closeIcon.draw(canvas);
            canvas.restore();
        }

        // Moves the origin past the avatar and down, so the text layout draws in the chip's text
        // area; the outer restore undoes this together with the first save.
        canvas.translate(UiUtils.dpToPixelsDefault(41f) + textOffsetX, UiUtils.dpToPixelsDefault(8f));
        textLayout.draw(canvas);

        canvas.restore();
    }
}
