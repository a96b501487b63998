package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here). It loads the
 * game's native library named by the manifest meta-data {@code android.app.lib_name}, makes a frame
 * layout the content view and puts the GL view in it at the game's design aspect ratio, centred by
 * a translation, with pixel layout params, and flags the sides where bars are left.
 */
public class Cocos2dxActivity extends Activity {
    /** The game's design size, width over height. */
    private static final float DESIGN_ASPECT = 640f / 1136f;

    private static Context sContext;

    public boolean mTopBottomImageRenderFlag;
    public boolean mLeftRightImageRenderFlag;
    protected FrameLayout mFrameLayout;
    protected float mMarginImageZOrder = 1.0f;
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        try {
            Bundle metaData = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            System.loadLibrary(metaData.getString("android.app.lib_name"));
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package stops the start here, and missing meta-data throws a
            // NullPointerException, where cocos2d-x catches the exception and only prints its
            // stack trace.
            throw new IllegalStateException(e);
        }

        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int width = screenWidth;
        int height = screenHeight;
        if ((float) screenWidth / screenHeight > DESIGN_ASPECT) {
            width = Math.round(screenHeight * DESIGN_ASPECT);
            mLeftRightImageRenderFlag = true;
        } else if ((float) screenWidth / screenHeight < DESIGN_ASPECT) {
            height = Math.round(screenWidth / DESIGN_ASPECT);
            mTopBottomImageRenderFlag = true;
        }
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mGLSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        mGLSurfaceView.setTranslationX((screenWidth - width) / 2);
        mGLSurfaceView.setTranslationY((screenHeight - height) / 2);
        mFrameLayout.addView(mGLSurfaceView);
    }
}
