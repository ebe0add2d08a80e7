package net.renvivel.androxplorerbase.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps one Toast per activity: a new message replaces the one on screen. While the activity is
 * paused nothing is shown. Messages may come from any thread; they are shown on the main thread.
 */
public class ToastHelper {

	private static final Map<Context, ToastHelper> helpers = new WeakHashMap<Context, ToastHelper>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final Context context;
	private final WeakReference<Context> key;
	private Toast toast;
	private boolean paused = false;

	public ToastHelper(Activity activity) {
		this((Context) activity);
	}

	private ToastHelper(Context context) {
		this.context = context.getApplicationContext();
		this.key = new WeakReference<Context>(context);
		synchronized (helpers) {
			helpers.put(context, this);
		}
	}

	/**
	 * The helper of this context, made on first use; null for a null context.
	 */
	public static ToastHelper getInstance(Context context) {
		if (context == null) {
			return null;
		}
		synchronized (helpers) {
			final ToastHelper helper = helpers.get(context);
			if (helper != null) {
				return helper;
			}
		}
		return new ToastHelper(context);
	}

	public static ToastHelper from(Context context) {
		return getInstance(context);
	}

	public static ToastHelper forContext(Context context) {
		return getInstance(context);
	}

	public static ToastHelper forActivity(Activity activity) {
		return getInstance(activity);
	}

	public void show(String text, int duration) {
		show(text, duration, -1, 0, 0);
	}

	/**
	 * A gravity of -1 keeps the Toast's default position.
	 */
	public void show(final String text, final int duration, final int gravity, final int xOffset, final int yOffset) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					show(text, duration, gravity, xOffset, yOffset);
				}
			});
			return;
		}
		if (paused) {
			return;
		}
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, duration);
		if (gravity != -1) {
			toast.setGravity(gravity, xOffset, yOffset);
		}
		toast.show();
	}

	public void showAt(String text, int duration, int gravity, int xOffset, int yOffset) {
		show(text, duration, gravity, xOffset, yOffset);
	}

	public void pause() {
		paused = true;
		if (toast != null) {
			toast.cancel();
		}
	}

	public void resume() {
		paused = false;
	}

	public void release() {
		pause();
		toast = null;
		final Context owner = key.get();
		synchronized (helpers) {
			if (owner != null) {
				helpers.remove(owner);
			}
		}
	}

	public void destroy() {
		release();
	}
}
