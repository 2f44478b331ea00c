/*
 * Compound button that shows the current audio route as an icon, a label and a dropdown arrow, and
 * opens AudioRouteBottomDialog to pick another route. initView builds the children from styled
 * attributes. Outside the layout editor it also creates the dialog, takes over its own click
 * handling and registers for Bluetooth changes with SoundManager, and release removes that
 * registration. The route field holds the current value: updateRoute writes it, pushes it to the
 * dialog and sets the icon level and selected state, and it is reached from dialog picks,
 * Bluetooth changes, refreshRoute and resetRoute.
 */
package com.elvavo.elvavo.ui.call.voip.audio;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavo.Log;
import com.elvavo.elvavo.call.AudioRoute;
import com.elvavo.elvavo.call.SoundManager;
import com.welvetra.wispiapp.R;

public class AudioRouteWidget extends RelativeLayout
                              implements View.OnClickListener, SoundManager.BluetoothStatusChangeListener, AudioRouteBottomDialog.OnRouteSelectionListener{


    private TextView textView;
    private OnClickListener clickListener;
    private AudioRoute route = AudioRoute.UNDEFINED;
    private AudioRouteBottomDialog.OnRouteSelectionListener routeListener;
    private AudioRouteBottomDialog bottomDialog;
    private boolean expandable = true;

    public AudioRouteWidget(Context context) {
        super(context);
        initView(context, null);
    }

    public AudioRouteWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AudioRouteWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public AudioRouteWidget(Context context, AttributeSet attrs, int defStyle, int otherdefStyle) {
        super(context, attrs, defStyle, otherdefStyle);
        initView(context, attrs);
    }

    /**
     * Turns every route other than BLUETOOTH into PHONE, so a SPEAKER route from SoundManager
     * shows as PHONE here; resetRoute and onBluetoothStatusChanged pass SoundManager's route
     * through unchanged.
     */
    public void refreshRoute () {
        switch (SoundManager.getInstance().getAudioRoute ()) {
            case BLUETOOTH:
                route = AudioRoute.BLUETOOTH;
                break;
            default:
                route = AudioRoute.PHONE;
        }
        updateRoute(route);
    }

    public void resetRoute() {
        // An open dialog is dismissed and reopened so its rows match the current Bluetooth
        // availability. showDialog runs before updateRoute, so the reopened sheet first selects
        // the old route, and updateRoute then reselects the new one.
        if (null != bottomDialog && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
            showDialog();
        }
        updateRoute(SoundManager.getInstance().getAudioRoute());
    }

    public void release() {
        SoundManager.getInstance().removeBluetoothListener(this);
        if (null != bottomDialog) {
            bottomDialog.dismiss();
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        textView = new TextView(context);
        textView.setId(R.id.audiowidget_textview);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);

        // Attributes are read by index within this styleable: 0 text size, 1 text colour, 2 top
        // drawable, 3 label text.
        TypedArray textAttr = getContext().obtainStyledAttributes(attrs, R.styleable.AudioRouteWidget);

        Drawable imgSrc = textAttr.getDrawable(2);
        String text = textAttr.getString(3);

        // textView
        textView.setCompoundDrawablesWithIntrinsicBounds(null, imgSrc, null, null);
        ColorStateList textColors = textAttr.getColorStateList(1);
        if (textColors != null) {
            textView.setTextColor(textColors);
        }
        // Falls back to 12 pixels when no text size is given.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textAttr.getDimensionPixelSize(0, 12));
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setClickable(false);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A negative 6dp left margin pulls the dropdown arrow in against the right edge of the
        // label.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -6, metrics);
        // The arrow is aligned to the label's top and bottom. Bottom padding of the text height
        // plus the label's vertical padding lifts the arrow image level with the icon instead of
        // the text line.
        int paddingBottom = (int) (textView.getTextSize() +
                                    textView.getPaddingBottom() +
                                    textView.getPaddingTop());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
        textView.setCompoundDrawablePadding(padding);

        // imageview
        ImageView imageview = new ImageView(context);
        LayoutParams paramsImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageview.setImageResource(R.drawable.call_bt_dropdown);
        paramsImage.addRule(RIGHT_OF, textView.getId());
        paramsImage.addRule(ALIGN_BOTTOM, textView.getId());
        paramsImage.addRule(ALIGN_TOP, textView.getId());
        paramsImage.leftMargin = margin;
        imageview.setClickable(false);
        imageview.setPadding(0, 0, 0, paddingBottom);

        addView(textView, params);
        addView(imageview, paramsImage);

        // Recycled after the last read; the typed array must not be used afterwards.
        textAttr.recycle();

        // Skipped in the layout editor, so the preview neither creates a dialog nor touches
        // SoundManager.
        if (!isInEditMode()) {
            bottomDialog = new AudioRouteBottomDialog(context);
            bottomDialog.setListener(this);
            this.setClickable(true);
            // super is called because this class overrides setOnClickListener to store an outside
            // listener in clickListener. The widget stays the real listener, opening the dialog
            // before forwarding the click.
            super.setOnClickListener(this);
            SoundManager.getInstance().addBluetoothListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // With expandable false the dialog is not shown, but the outside listener still gets the
        // click.
        if(expandable) {
            showDialog();
        }
        if (null != clickListener) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void onRouteSelected(AudioRoute route) {
        updateRoute(route);
        if (routeListener != null) {
            routeListener.onRouteSelected(route);
        }
    }


    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    private void showDialog() {
        if (null != bottomDialog) {
            // Dismissing first means a call while the sheet is open restarts it with freshly
            // selected rows rather than leaving the old state.
            bottomDialog.dismiss();
            bottomDialog.selectRoute(this.route);
            bottomDialog.show();
        }
    }

    public void setOnRouteSelectionListener(AudioRouteBottomDialog.OnRouteSelectionListener routeListener) {
        this.routeListener = routeListener;
    }

    public void setImageLevel(int level) {
        // Only the top drawable is set in initView, but every non-null compound drawable gets the
        // level, so icons that vary by level show the route.
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setLevel(level);
            }
        }
    }

    public void updateRoute(AudioRoute route) {
        this.route = route;
        bottomDialog.selectRoute(route);
        setImageLevel(route.getLevel());
        // The label is selected for every route except PHONE, including SPEAKER, BLUETOOTH and
        // UNDEFINED.
        textView.setSelected(!route.equals(AudioRoute.PHONE));
    }

    public void dismissDialog() {
        if (null != bottomDialog) {
            bottomDialog.dismiss();
        }
    }

    @Override
    public void onBluetoothStatusChanged(boolean bluetoothEnabled) {
        // The boolean is ignored; the route is reread from SoundManager.
        updateRoute (SoundManager.getInstance().getAudioRoute());
        Log.debug ("onBluetoothStatusChange: now route is = " + SoundManager.getInstance().getAudioRoute());
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }
}
