/*
 * Checks the cold start from the launcher: the intent must name SplashScreen, and the splash must
 * go on to MainTab with four action-bar tabs. Once the coin balance shows, the device must hold a
 * user id that the fake server also knows, with that user's coins on screen.
 */
package com.quareVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.quareVel.system.DatabaseManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensMainTabAndRegistersTheNewDevice() throws Exception {
		ApiServer server = Host.fresh();
		Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage("com.quareVel");
		assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
		SplashScreen splash = Host.launch(SplashScreen.class, launcher);
		Host.await("MainTab to start", () -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
		final MainTab main = Host.next(splash, MainTab.class);
		assertEquals(4, main.getSupportActionBar().getTabCount());

		Host.await("the coin balance", () -> ((TextView) main.findViewById(R.id.tvCliquePoints)).getText().length() > 0);
		DatabaseManagement db = new DatabaseManagement(main).open();
		String userId = db.GetUserID();
		// A stored id of "0" fails here, so the start must have registered the device and saved a
		// real id.
		assertTrue(!userId.equals("0") && server.user(userId) != null);
		assertEquals(server.user(userId).getString("coins"), ((TextView) main.findViewById(R.id.tvCliquePoints)).getText().toString());
	}
}
