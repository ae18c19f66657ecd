/*
 * Stand-in for the phone's EGL, on the test class path: android-all's EGLContext loads native EGL,
 * which Robolectric can't. getEGL gives an EGL10 that does nothing and answers defaults.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
			new Class<?>[] {EGL10.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? false
					: method.getReturnType() == int.class ? 0 : null);

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
