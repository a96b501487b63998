package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the cocos2d-x GL view (the renderer is not rebuilt here). It has no renderer, so
 * queued events run in order on one thread of its own, its "GL thread".
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;

    private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean mSurfaceCreated;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public boolean getOnSurfaceCreatedFlag() {
        return mSurfaceCreated;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Unlike GLSurfaceView, this does not call super, which would need the GL thread that only
        // setRenderer starts.
        mSurfaceCreated = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
    }

    @Override
    public void queueEvent(Runnable r) {
        mGLThread.execute(r);
    }
}
