/*
 * Runs the app from its launcher intent under Robolectric against a freshly reset server. It
 * prints the splash screen's texts at once, then waits for the splash to start its next screen and
 * for the coin balance there to fill, and prints the home tabs' texts.
 */
package com.quareVel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (mvn -q test -Dtest=StartApp): the server stand-in, then the launcher activity in
 * Robolectric, following the screens it opens and printing each one's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Host.fresh();
		Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		final SplashScreen splash = Host.launch(SplashScreen.class, launcher);
		show(splash);
		Host.await("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		final MainTab main = Host.next(splash, MainTab.class);
		// Printing before the balance has text would catch the home screen still waiting on its
		// data.
		Host.await("the coin balance", () -> ((TextView) main.findViewById(R.id.tvCliquePoints)).getText().length() > 0);
		show(main);
	}

	private static void show(Activity activity) {
		System.out.println("Showing " + activity.getClass().getSimpleName() + ": " + Host.texts(activity));
	}
}
