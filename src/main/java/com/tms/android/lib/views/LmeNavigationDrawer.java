/*
 * A NavigationView base whose constructor runs three subclass hooks, in order: header values,
 * checked item, then button visibility. The hooks run before any subclass field initializers, and
 * mDrawerLayout is still null then because setDrawerLayout can only be called afterwards.
 */
package com.tms.android.lib.views;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public abstract class LmeNavigationDrawer extends NavigationView {

    protected DrawerLayout mDrawerLayout;
    protected Context mContext;
    /**
     * Static, so one value is shared by every drawer instance.
     */
    protected static int sCurrentItem;

    public LmeNavigationDrawer(Context context) {
        this(context, null);
    }

    public LmeNavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setHeaderValues();
        setCheckedItem();
        setButtonsVisible();
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }
    protected abstract void setHeaderValues();
    protected abstract void setCheckedItem();
    protected abstract void setButtonsVisible();
}
