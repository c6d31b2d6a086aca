/*
 * Colours the status bar area from KitKat on: it makes the system bar transparent or translucent,
 * lets the content's first child fit system windows, then adds two views to the decor view at
 * status-bar height, a view in the chosen colour and a black overlay at the default alpha. Both
 * views are found again by id, so repeated calls recolour the existing views instead of adding
 * more. The height comes from a reflective lookup that falls back to zero.
 */
package com.webank.mbank.ocr.ui.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.webank.mbank.ocr.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 功能描述：沉浸状态栏
 */
public class StatusBarUtil {

    /**
     * Overlay alpha is 0.2 on Lollipop and later and 0.3 before; addTranslucentView turns these
     * into 51 and 76 out of 255.
     */
    private static float defaultStatusBarAlpha = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? 0.2f : 0.3f;
    private static WeakReference<Activity> activity;

    /**
     * 设置沉浸式状态栏颜色，并叠加默认透明度的半透明层
     */
    public static void setStatusBarColor(Activity activity, @ColorInt int color){
        StatusBarUtil.activity = new WeakReference<Activity>(activity);
        applyColorToWindow(activity, color, defaultStatusBarAlpha);
    }

    /**
     * internal method
     */
    private static void applyColorToWindow(Activity activity, @ColorInt int colorInt, @FloatRange(from = 0, to = 1) float
            alpha) {
        applyStatusBarColor(activity.getWindow(), colorInt, alpha);
    }

    /**
     * internal method
     * apply color
     */
    private static void applyStatusBarColor(Window window, @ColorInt int colorInt, @FloatRange(from = 0, to = 1) float
            alpha){
        // Below KitKat the window is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        // Lollipop and later clear the translucent flag, let the window draw bar backgrounds and
        // make the system colour transparent so the added view shows through; KitKat relies on the
        // translucent-status flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        ViewGroup decorView = (ViewGroup) window.getDecorView();
        ViewGroup contentView = (ViewGroup) window.getDecorView().findViewById(android.R.id.content);

        // Marking the content root as fitting system windows lets it be padded below the status
        // bar rather than drawn under the added views.
        View mChildView = contentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, true);
        }
        // The coloured view is added before the overlay, so the overlay, appended later, is drawn
        // above it.
        addStatusBarViewAtEnd(decorView, colorInt, true);

        addTranslucentView(decorView, alpha);
    }

    /**
     * internal method
     */
    private static void addStatusBarView(ViewGroup decorView, @ColorInt int color, boolean translucent, boolean
            atStart) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // An existing view with this id is reused, so only its colour and visibility change on
            // later calls.
            View statusView = decorView.findViewById(R.id.statusbar_view);
            if (statusView == null) {
                statusView = new View(decorView.getContext());
                statusView.setId(R.id.statusbar_view);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(decorView.getContext()));
                if (atStart) {
                    decorView.addView(statusView, 0, params);
                } else {
                    decorView.addView(statusView, params);
                }
            }
            statusView.setBackgroundColor(color);
            // From the shown call path translucent is always true, so the view is visible.
            statusView.setVisibility(translucent ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * internal method
     */
    private static void addStatusBarViewAtEnd(ViewGroup parent, @ColorInt int color,
                                              boolean translucent) {
        addStatusBarView(parent, color, translucent, false);
    }

    /**
     * internal method
     */
    private static void addTranslucentView(ViewGroup decorView, @FloatRange(from = 0, to = 1) float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View translucentView = decorView.findViewById(R.id.translucent_view);
            if (translucentView == null) {
                translucentView = new View(decorView.getContext());
                translucentView.setId(R.id.translucent_view);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        getStatusBarHeight(decorView.getContext()));
                decorView.addView(translucentView, params);
            }
            // The overlay is black with alpha 255 × alpha, truncated to an int.
            translucentView.setBackgroundColor(Color.argb((int) (255 * alpha), 0, 0, 0));
        }
    }

    /**
     * get status bar height
     */
    private static int getStatusBarHeight(Context context) {
        // The height comes from the internal status_bar_height dimension looked up by reflection;
        // any exception leaves it 0, and the added views then have zero height.
        int result = 0;
        try{
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimens = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(dimens).toString());
            result = context.getResources().getDimensionPixelSize(resourceId);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
