/*
 * A button whose height is always three quarters of its measured width, with a top icon looked up
 * through the toolbar style named in the library's app style. setIcon resolves both the icon and
 * the text colour from that toolbar style. The icon is scaled up by a factor that depends on
 * screen density.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.Button;

import com.tms.android.lib.R;

/**
 * Custom button
 */
public class SubMenuButton extends Button {

    private Drawable mIcon;

    public SubMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored: a 400 px width gives 400 × 3 / 4 = 300 px height.
        setMeasuredDimension(width, width * 3 / 4);
    }

    public Drawable getIcon() {
        return mIcon;
    }

    /**
     * icon is an attribute id resolved inside the toolbar style, not a drawable id.
     */
    @SuppressWarnings("deprecation")
    public void setIcon(int icon) {
        // Get the toolbar style from the app style
        TypedArray a = getContext().obtainStyledAttributes(R.style.McLeod, new int[]{R.attr.toolbarStyle});
        // The result is 0 if the app style defines no toolbarStyle.
        int toolBarStyle = a.getResourceId(0, 0);
        a.recycle();

        TypedArray b = getContext().obtainStyledAttributes(toolBarStyle, new int[]{icon});
        int resId = b.getResourceId(0, 0);
        mIcon = ContextCompat.getDrawable(getContext(), resId);
        b.recycle();

        // Size
        int numDivide;
        // Below 420 dpi the icon grows to 5/3 of its intrinsic size, otherwise to 5/2. For
        // example, a 48 px icon becomes 80 px or 120 px.
        if (getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_420) {
            numDivide = 3;
        } else {
            numDivide = 2;
        }

        mIcon.setBounds(0, 0, mIcon.getIntrinsicWidth() * 5 / numDivide, mIcon.getIntrinsicHeight() * 5 / numDivide);
        // setCompoundDrawables uses the bounds set above, placing the scaled icon above the text.
        setCompoundDrawables(null, mIcon, null, null);

        // Get the correct text color ( from resource )
        TypedArray c = getContext().obtainStyledAttributes(toolBarStyle,
                new int[]{android.R.attr.textColorPrimary});

        // The text colour comes from the toolbar style's textColorPrimary; if missing, it falls
        // back to 0.
        setTextColor(c.getColor(0, 0));
        c.recycle();
    }

}
