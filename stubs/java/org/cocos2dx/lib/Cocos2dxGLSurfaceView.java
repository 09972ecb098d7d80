package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's GL view, which is not served. There is no renderer and no GL
 * thread: queued events run on the main looper in the GL thread's place.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
	private static Cocos2dxGLSurfaceView sInstance;

	public Cocos2dxGLSurfaceView(Context context)
	{
		super(context);
		sInstance = this;
	}

	/** The view created last. */
	public static Cocos2dxGLSurfaceView getInstance()
	{
		return sInstance;
	}

	@Override
	public void queueEvent(Runnable r)
	{
		// GLSurfaceView's own queueEvent needs setRenderer first; here none is needed.
		new Handler(Looper.getMainLooper()).post(r);
	}
}
