package com.ObroRia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ObroRia.DatabaseHelper.DatabaseService;
import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.DownloadService;
import com.ObroRia.Utile.Utile;

import com.easemob.chat.EMChatManager;

import forumserver.ForumServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a run, as a phone would do it: the forum server stand-in on loopback with the
 * app's server setting pointing at it, the activity stack (starting screens, results, Back), the
 * answers of outside apps (gallery, camera, crop, installer), started services, and time passing
 * while network replies arrive.
 */
public class Host {
	private static ForumServer server;
	private static int users;

	private final Application app;
	private final ArrayList<Screen> stack = new ArrayList<Screen>();
	private final ArrayList<Intent> installs = new ArrayList<Intent>();
	private Bitmap frame;
	private String online;
	private SecurityManager before;
	/** The status the app ended its process with (System.exit), once it has; see catchExit(). */
	public Integer exitStatus;

	private static class Screen {
		ActivityController<? extends Activity> controller;
		Screen requester;
		Intent intent;
		int requestCode;
		boolean paused;
	}

	public Host() {
		startServer();
		app = RuntimeEnvironment.getApplication();
		// What an earlier run in this process left behind: the logged-in user and the local DB.
		Utile.entityUserInfo = null;
		Utile.lat = "";
		Utile.lot = "";
		new DatabaseService(app).DeleteAllData();
		// A touch-screen phone: its windows are in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// A phone's shared storage is mounted (the avatar and camera files go there).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Its media store: a file:// camera output is scanned in place (Intent start calls MediaStore.scanFile).
		ContentProvider media = new ContentProvider() {
			@Override
			public Bundle call(String method, String path, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}

			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(app, info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	/** One server for the whole test JVM, shared by every Robolectric sandbox in it. */
	public static synchronized void startServer() {
		if (server == null && System.getProperty("zhijian.server") == null) {
			try {
				server = ForumServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("zhijian.server", "127.0.0.1:" + server.getPort());
		}
	}

	/** A phone where the app has run before: its guide and first-run hint are done. */
	public void usedBefore() {
		app.getSharedPreferences("ZhiJian", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
	}

	/** Opens the launcher Activity the way the phone's launcher does. */
	public Activity launch() throws ClassNotFoundException {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		return start(intent.setClassName(app, name), null, -1);
	}

	public <T extends Activity> T start(Class<T> type) {
		return type.cast(start(new Intent(app, type), null, -1));
	}

	private Activity start(Intent intent, Screen requester, int requestCode) {
		Screen top = top();
		if (top != null && !top.paused) {
			top.controller.pause();
			top.paused = true;
		}
		Screen screen = new Screen();
		try {
			screen.controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		screen.requester = requester;
		screen.intent = intent;
		screen.requestCode = requestCode;
		stack.add(screen);
		screen.controller.setup();
		settle();
		return screen.controller.get();
	}

	private Screen top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** The screen shown now, or null once the app has closed its last one. */
	public Activity current() {
		return stack.isEmpty() ? null : top().controller.get();
	}

	/** Lets time pass until the network replies are in and the screens have reacted (at most 3 s). */
	public void settle() {
		settle(3000);
	}

	/**
	 * The app may end its own process (DownloadService does, after opening the installer); on the
	 * phone that ends the app, here it would end the JVM: from now the exit is refused and noted in
	 * exitStatus, and the run stops waiting. releaseExit() puts things back.
	 */
	@SuppressWarnings("removal")
	public void catchExit() {
		before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
	}

	@SuppressWarnings("removal")
	public void releaseExit() {
		System.setSecurityManager(before);
	}

	/** Lets the given seconds pass on the phone's clock (timers and polls run), then settles. */
	public void pass(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		settle();
	}

	public void settle(long maxMillis) {
		long end = System.currentTimeMillis() + maxMillis;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			long before = SystemClock.uptimeMillis();
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			} catch (SecurityException e) {
				if (exitStatus == null) {
					throw e;
				}
				return;
			}
			boolean busy = handleStarts() | handleFinished() | handleServices();
			drawFrame();
			if (busy || !shadowOf(Looper.getMainLooper()).isIdle()) {
				quietSince = System.currentTimeMillis();
			}
			if (System.currentTimeMillis() - quietSince > 400 && SystemClock.uptimeMillis() > before) {
				break;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Draws the screen once, as the phone does each frame (scrolling views move on in draw). */
	private void drawFrame() {
		if (stack.isEmpty()) {
			return;
		}
		View decor = current().getWindow().getDecorView();
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
				frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			}
			decor.draw(new Canvas(frame));
		}
	}

	private boolean handleStarts() {
		if (stack.isEmpty()) {
			return false;
		}
		boolean any = false;
		ShadowActivity.IntentForResult started;
		while ((started = shadowOf(current()).getNextStartedActivityForResult()) != null) {
			any = true;
			Screen requester = top();
			for (int i = stack.size() - 1; i > 0 && requester.controller.get().isFinishing(); i--) {
				requester = stack.get(i - 1);
			}
			Intent intent = started.intent;
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
				start(intent, requester, started.requestCode);
			} else {
				answer(requester, intent, started.requestCode);
			}
		}
		return any;
	}

	/** What the outside apps answer: the gallery picks a picture, the camera takes one, crop returns it. */
	private void answer(Screen requester, Intent intent, int requestCode) {
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			installs.add(intent);
			return;
		}
		Intent data = null;
		if (Intent.ACTION_GET_CONTENT.equals(action)) {
			data = new Intent().setData(Uri.fromFile(picture(new File(app.getCacheDir(), "gallery-" + SystemClock.uptimeMillis() + ".jpg"))));
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
			Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			picture(new File(output.getPath()));
		} else if ("com.android.camera.action.CROP".equals(action)) {
			// The crop hands back the picked picture as a 320 x 320 bitmap.
			Bitmap picked;
			try (FileInputStream in = new FileInputStream(intent.getData().getPath())) {
				picked = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			data = new Intent().putExtra("data", Bitmap.createScaledBitmap(picked, 320, 320, true));
		}
		if (requestCode >= 0) {
			shadowOf(requester.controller.get()).receiveResult(intent, Activity.RESULT_OK, data);
		}
	}

	private static File picture(File file) {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(70, 130, 180));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	private boolean handleFinished() {
		boolean any = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			Activity activity = screen.controller.get();
			// A screen that started another while finishing (on a result) goes once that start is handled.
			if (!activity.isFinishing() || shadowOf(activity).peekNextStartedActivityForResult() != null) {
				continue;
			}
			any = true;
			stack.remove(i);
			if (!screen.paused) {
				screen.controller.pause();
			}
			screen.controller.stop().destroy();
			if (screen.requestCode >= 0 && stack.contains(screen.requester)) {
				shadowOf(screen.requester.controller.get()).receiveResult(screen.intent,
						shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			}
		}
		Screen top = top();
		if (top != null && top.paused) {
			top.paused = false;
			top.controller.resume();
		}
		return any;
	}

	private boolean handleServices() {
		Intent intent = shadowOf(app).getNextStartedService();
		if (intent == null) {
			return false;
		}
		if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
			Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		}
		return true;
	}

	/** Runs one of the app's BBSServer calls and waits for the message it hands to its handler. */
	public Message call(Consumer<Handler> request) {
		final Message[] reply = new Message[1];
		request.accept(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		});
		long end = System.currentTimeMillis() + 5000;
		while (reply[0] == null && System.currentTimeMillis() < end) {
			settle(100);
		}
		return reply[0];
	}

	/** Runs one of the app's JApi calls and waits for its answer: the result, or the failure text. */
	public <T> Object call(BiConsumer<JApi, JApi.OnPostRequest<T>> request) {
		final Object[] reply = new Object[1];
		request.accept(new JApi(), new JApi.OnPostRequest<T>() {
			@Override
			public void onOk(T object) {
				reply[0] = object;
			}

			@Override
			public void onFail(String message) {
				reply[0] = message;
			}
		});
		long end = System.currentTimeMillis() + 5000;
		while (reply[0] == null && System.currentTimeMillis() < end) {
			settle(100);
		}
		return reply[0];
	}

	/**
	 * A new forum user (name made unique in this process), registered on the server and logged in
	 * as the login screen leaves it: the local DB row, Utile.entityUserInfo and the chat log-in.
	 */
	public EntityUserInfo signIn(String name) throws Exception {
		final String unique = name + (++users);
		final File header = picture(new File(app.getCacheDir(), unique + ".jpg"));
		final BBSServer bbsServer = new BBSServer(app);
		Message registered = call(h -> bbsServer.Register(h, unique, header, "pw" + unique, unique + "@campus.cn", Utile.lat, Utile.lot));
		final String uid = ((EntityUserInfo) registered.obj).getUserId();
		call(h -> bbsServer.UserInfo(h, uid, true));
		EMChatManager.getInstance().logout();
		UILApplication.getInstance().Login(current(), unique, new UILApplication.IMLR() {
			@Override
			public void ok() {
			}

			@Override
			public void fail(String err) {
				throw new AssertionError(err);
			}
		});
		settle(200);
		Utile.entityUserInfo = bbsServer.getUserInfo();
		return Utile.entityUserInfo;
	}

	/** The phone loses its network: the server setting points at a loopback port where nothing listens. */
	public void offline() throws java.io.IOException {
		online = System.getProperty("zhijian.server");
		ServerSocket gone = new ServerSocket(0);
		gone.close();
		System.setProperty("zhijian.server", "127.0.0.1:" + gone.getLocalPort());
	}

	/** The network is back (after offline()). */
	public void online() {
		System.setProperty("zhijian.server", online);
	}

	/** Where the phone last knew itself to be, as the app's LocationManager look-up finds it. */
	public void location(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** The installer screens the app opened (ACTION_VIEW of a downloaded package). */
	public List<Intent> installs() {
		return installs;
	}

	// ---- what a user does -------------------------------------------------------------------

	/** A finger tap on what shows the text (or @id): the touch goes to whatever takes it there. */
	public void tap(String target) {
		touch(find(target), 50);
	}

	/** A long press: the finger stays down for a second. */
	public void hold(String target) {
		touch(find(target), 1000);
	}

	private void touch(View view, long millis) {
		// The finger scrolls it into sight first, as a user does.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), Math.min(view.getHeight(), 40)), true);
		settle(200);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + Math.min(view.getHeight() / 2f, 20);
		View root = view.getRootView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	public void type(String target, String text) {
		((EditText) find(target)).setText(text);
		settle(300);
	}

	public void back() {
		Activity activity = current();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** A finger drag across a view: direction "down", "up", "left" or "right". */
	public void swipe(String target, String direction) {
		View view = find(target);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		float dx = 0, dy = 0;
		if (direction.equals("down")) {
			dy = 700;
			y = at[1] + 10;
		} else if (direction.equals("up")) {
			dy = -700;
			y = at[1] + view.getHeight() - 10;
		} else if (direction.equals("right")) {
			dx = 600;
			x = at[0] + 10;
		} else {
			dx = -600;
			x = at[0] + view.getWidth() - 10;
		}
		View root = view.getRootView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(down, down + 330, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		settle();
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- what the screen shows --------------------------------------------------------------

	/** Whether the screen shows this text (or @id) now. */
	public boolean shows(String target) {
		for (View root : windows()) {
			if (find(root, target) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A view by "@id_name" or by the text it shows, in the topmost window that has it; waits up to
	 * 5 s for it to show, as a user waits for a reply.
	 */
	public View find(String target) {
		long end = System.currentTimeMillis() + 5000;
		do {
			List<View> roots = windows();
			for (int i = roots.size() - 1; i >= 0; i--) {
				View found = find(roots.get(i), target);
				if (found != null) {
					return found;
				}
			}
			settle(100);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("nothing shows " + target + " on " + current().getClass().getSimpleName() + ": " + texts());
	}

	private View find(View view, String target) {
		if (!view.isShown()) {
			return null;
		}
		if (target.startsWith("@")) {
			int id = app.getResources().getIdentifier(target.substring(1), "id", app.getPackageName());
			if (view.getId() == id) {
				return view;
			}
		} else if (view instanceof TextView && target.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), target);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static AdapterView<?> adapterViewOf(View view) {
		for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof AdapterView) {
				return (AdapterView<?>) parent;
			}
		}
		return null;
	}

	/** The texts the screen shows now, window by window (the Activity, then dialogs and pop-ups). */
	public String texts() {
		StringBuilder out = new StringBuilder();
		for (View root : windows()) {
			collect(root, out);
			out.append("| ");
		}
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" / ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The root views of the current screen's windows: the Activity, then its dialogs and pop-ups. */
	@SuppressWarnings("unchecked")
	public List<View> windows() {
		try {
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Field field = global.getDeclaredField("mViews");
			field.setAccessible(true);
			List<View> all = (List<View>) field.get(global.getMethod("getInstance").invoke(null));
			ArrayList<View> shown = new ArrayList<View>();
			int start = Math.max(0, all.indexOf(current().getWindow().getDecorView()));
			for (int i = start; i < all.size(); i++) {
				if (all.get(i).isShown()) {
					shown.add(all.get(i));
				}
			}
			// A dialog shown in onCreate is added before the Activity's window, yet sits above it.
			for (int i = start - 1; i >= 0; i--) {
				Context context = all.get(i).getContext();
				while (context instanceof ContextWrapper && !(context instanceof Activity)) {
					context = ((ContextWrapper) context).getBaseContext();
				}
				if (context == current() && all.get(i).isShown()) {
					shown.add(Math.min(1, shown.size()), all.get(i));
				}
			}
			return shown;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Draws the current screen (with its dialogs and pop-ups) into a PNG file. */
	public void screenshot(File file) throws Exception {
		View root = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (View window : windows()) {
			int[] at = new int[2];
			window.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			window.draw(canvas);
			canvas.restore();
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
