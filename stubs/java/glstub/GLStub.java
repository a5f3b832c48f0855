// Stand-in for the GPU and for GLSurfaceView's GL thread, neither of which exists under Robolectric:
// a GL10 that does nothing, and a driver that makes the renderer calls the GL thread would make.
package glstub;

import android.opengl.GLSurfaceView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GLStub {
	static int nextTextureId = 1;

	/** Every call does nothing and returns 0/false/null; glGenTextures hands out distinct ids. */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, new InvocationHandler() {
				@Override
				public Object invoke(Object proxy, Method method, Object[] args) {
					String name = method.getName();
					if (name.equals("glGenTextures") && args[1] instanceof int[]) {
						int[] ids = (int[]) args[1];
						for (int i = 0; i < (Integer) args[0]; i++)
							ids[(Integer) args[2] + i] = nextTextureId++;
					} else if (name.equals("equals")) {
						return proxy == args[0];
					} else if (name.equals("hashCode")) {
						return System.identityHashCode(proxy);
					} else if (name.equals("toString")) {
						return "GLStub.GL";
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class)
						return false;
					if (type == int.class)
						return 0;
					if (type == float.class)
						return 0f;
					return null;
				}
			});

	/**
	 * What the GL thread does once the surface exists: onSurfaceCreated, then onSurfaceChanged. Like
	 * every call here it runs on a thread of its own and returns when that is done, so work the
	 * renderer posts to the UI thread waits in the main looper (idle it afterwards).
	 */
	public static void createSurface(final GLSurfaceView.Renderer renderer, final int width, final int height) {
		onGLThread(new Runnable() {
			@Override
			public void run() {
				renderer.onSurfaceCreated(GL, null);
				renderer.onSurfaceChanged(GL, width, height);
			}
		});
	}

	/** Draws the given number of frames, one after the other. */
	public static void drawFrames(final GLSurfaceView.Renderer renderer, final int frames) {
		onGLThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < frames; i++)
					renderer.onDrawFrame(GL);
			}
		});
	}

	static void onGLThread(Runnable work) {
		final Throwable[] failure = new Throwable[1];
		Thread thread = new Thread(work, "GLThread stand-in");
		thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				failure[0] = e;
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (failure[0] != null)
			throw new RuntimeException("on the GL thread", failure[0]);
	}
}
