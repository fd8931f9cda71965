/*
 * Shared Robolectric helpers for the screen tests: they reset app and server data, run the started
 * services and the main looper, find views and texts, and drive the camera and crop steps. The
 * ApiServer's HttpServer is kept in the System properties under the ApiServer class name, and
 * serve swaps its root handler so tests can fail or hold requests. await is the central wait loop.
 * It calls idle, which runs every started service and then advances the main looper by 50 ms, over
 * and over until a condition holds or 20 s pass.
 */
package com.quareVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.quareVel.system.DatabaseManagement;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.ApiServer;

/** The host's part in the tests: the server stand-in, started services, the main looper, the screens. */
final class Host {

	private Host() {
	}

	/** A fresh server state, and no database helper left from an earlier test's application. */
	static ApiServer fresh() {
		try {
			// Robolectric builds a new Application for each test. Clearing this static field makes
			// the next open build a helper for the current application.
			Field helper = DatabaseManagement.class.getDeclaredField("dbHelper");
			helper.setAccessible(true);
			helper.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ApiServer server = ApiServer.start();
		// reset runs after start, so every test sees the server's initial data.
		server.reset();
		return server;
	}

	/** The local user row that registration leaves behind, for a user the server stand-in knows. */
	static void signIn(String userId) {
		DatabaseManagement db = new DatabaseManagement(app()).open();
		db.initializeUser();
		db.setRegID("0", GCMRegistrar.getRegistrationId(app()));
		db.updateUserID(userId);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the services the app started, as the system would, then the main looper for a moment. */
	@SuppressWarnings("unchecked")
	static void idle() {
		Intent intent;
		// Robolectric only records started services. Each one is built, created and given one
		// start command, and the loop goes on while services keep starting others.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				// startCommand(0, 1) passes no flags and start id 1.
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		// Advancing 50 ms of main-looper time also runs the delayed work that falls due in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Lets the app run (background tasks, posted work, the clock) until the condition holds. */
	static void await(String what, Callable<Boolean> condition) {
		// The deadline is 20 s of wall-clock time, in nanoseconds.
		long deadline = System.nanoTime() + 20_000_000_000L;
		while (true) {
			idle();
			try {
				// An exception from the condition, such as a missing view or an empty list, counts
				// as not met yet.
				if (condition.call())
					return;
			} catch (Exception e) {
				// not yet
			}
			// The deadline is checked after the condition, so a condition that holds on the last
			// pass still succeeds.
			if (System.nanoTime() > deadline)
				fail("timed out waiting for " + what);
			try {
				// The real 20 ms sleep lets background threads, such as HTTP requests, make
				// progress between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity that the given one started, created and shown. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when nothing was started, or when another activity was. The intent is consumed
		// either way.
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
			fail("expected " + expected.getSimpleName() + " to start, got " + intent);
		return launch(expected, intent);
	}

	/** The texts of the shown text views under root, in layout order. */
	static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		if (root.getVisibility() != View.VISIBLE)
			return out;
		// Empty texts are left out, so joined rows hold only visible words.
		if (root instanceof TextView && ((TextView) root).getText().length() > 0)
			out.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) root).getChildAt(i)));
		return out;
	}

	/** The first view of this type under root, or null. */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(View root, Class<T> type) {
		// root itself is checked first, so a root of the wanted type is returned.
		if (type.isInstance(root))
			return (T) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Makes the server stand-in's port answer through this handler; serve(server) puts the stand-in back. */
	static void serve(HttpHandler handler) {
		HttpServer http = (HttpServer) System.getProperties().get(ApiServer.class.getName());
		// The old root context must be removed first, because HttpServer.createContext throws for
		// a path that is already bound.
		http.removeContext("/");
		http.createContext("/", handler);
	}

	/** How many views under root carry the id. */
	static int count(View root, int id) {
		// Counts root itself, then adds the counts of all its descendants.
		int n = root.getId() == id ? 1 : 0;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			n += count(((ViewGroup) root).getChildAt(i), id);
		return n;
	}

	static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** A media scanner, which Robolectric lacks, so that the camera can be handed a file: it leaves the file where it is. */
	static void mediaScanner() {
		// Registers MediaScanner under MediaStore.AUTHORITY, so calls to that authority reach it.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** Taps the photo button and picks Camera; the camera saves a picture to the file it was given and has yet to return. */
	static Intent cameraPicture(Activity screen, int button, int width, int height) throws Exception {
		mediaScanner();
		screen.findViewById(button).performClick();
		// The negative button of the photo source dialog picks the camera.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture is written to the EXTRA_OUTPUT path before any result is returned, just as a
		// camera saves before it answers.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png",
				new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		return camera;
	}

	/** The camera returns its picture, the crop screen it opens is cancelled, and nothing opens again. */
	static void cancelCrop(Activity screen, Intent camera) {
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_CANCELED, null);
		// null means the cancelled crop starts no further activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	public static final class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Every call is answered with a file URI for the path in arg under EXTRA_STREAM, so
			// the file stays where the camera wrote it.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Nothing is answered here. Only call is used.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Cancels Verification's 45 s wait timer, which only the screen's destroy cancels: its ticks would reach the tests after this one. */
	static void cancelWaitTimer() throws Exception {
		// Walks the main looper's private message list through reflection, holding the queue's
		// lock so the list cannot change during the walk.
		Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		// Polls for up to 5 s, because the callback is only queued once the timer has ticked.
		long deadline = System.nanoTime() + 5_000_000_000L;
		while (System.nanoTime() < deadline) {
			synchronized (Looper.getMainLooper().getQueue()) {
				// Matches messages whose callback class is Verification or one of its nested
				// classes, then cancels the first TimerTask field found in it.
				for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m))
					if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(Verification.class.getName()))
						for (Field field : m.getCallback().getClass().getDeclaredFields())
							if (TimerTask.class.isAssignableFrom(field.getType())) {
								field.setAccessible(true);
								((TimerTask) field.get(m.getCallback())).cancel();
								return;
							}
			}
			Thread.sleep(20);
		}
		fail("Verification's wait timer did not tick");
	}
}
