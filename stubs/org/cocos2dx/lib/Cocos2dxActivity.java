package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's Java activity: no renderer and no game loop, init() only
 * puts the view that onCreateView() returns on screen.
 */
public class Cocos2dxActivity extends Activity {
	public void init() {
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
