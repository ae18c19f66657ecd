/*
 * Stand-in for the phone's native EGL context (EGL10.EGL_NO_CONTEXT is one), on the test class
 * path: it holds no native GL object.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
	public EGLContextImpl(long context) {
	}

	@Override
	public GL getGL() {
		return null;
	}
}
