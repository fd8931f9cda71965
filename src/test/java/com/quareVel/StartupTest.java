/*
 * Drives the app's screens end to end under Robolectric against the fake ApiServer, which
 * Host.fresh() resets at the start of most tests. home() follows the launcher intent to MainTab,
 * and more() selects the More tab and taps a row to reach the other screens. After each tap,
 * Host.await waits for background work to show up in the UI, in the server's user record or in the
 * app's DatabaseManagement row, and the checks then read both sides. The profile screen is driven
 * both as ProfileSettingActivity and as ProfileSettingFragment hosted by profileFragment().
 */
package com.quareVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.quareVel.system.DatabaseManagement;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Test
	public void phoneRegistrationFromHelpVerifiesTheNumberAndSetsUpTheProfile() throws Exception {
		ApiServer server = Host.fresh();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE));
		// ISO "id" makes StartPoint's country button open on Indonesia (62), which the first check
		// below expects.
		phone.setSimCountryIso("id");
		phone.setSimOperatorName("Maxis");
		MainTab main = home();
		String userId = new DatabaseManagement(main).open().GetUserID();
		// Help on the More tab opens the tutorial, and its Done button leads on to StartPoint, the
		// phone-number screen.
		TutorialActivity help = Host.next(more(main, R.id.moreHelp), TutorialActivity.class);
		help.findViewById(R.id.done).performClick();
		StartPoint start = Host.next(help, StartPoint.class);

		TextView country = (TextView) start.findViewById(R.id.btn_select_country);
		assertEquals("Indonesia (62) ", country.getText().toString());
		country.performClick();
		// The request intent is kept because receiveResult needs it to route the picker's answer
		// back to StartPoint.
		Intent pick = shadowOf(start).peekNextStartedActivityForResult().intent;
		CountryCodePicker picker = Host.next(start, CountryCodePicker.class);
		ListView list = (ListView) picker.findViewById(R.id.lv_country_picker_list);
		// The row is found by its "60,MY" entry in the same array the picker lists, so the click
		// does not depend on a hard-coded position.
		int malaysia = Arrays.asList(picker.getResources().getStringArray(R.array.country_code)).indexOf("60,MY");
		list.performItemClick(null, malaysia, malaysia);
		assertTrue(picker.isFinishing());
		// Robolectric does not return a finished activity's result by itself, so the picker's code
		// and intent are passed back by hand.
		shadowOf(start).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("Malaysia (60) ", country.getText().toString());

		// Searched from the decor view, which also holds views outside the content layout, such as
		// a custom action bar.
		View next = start.getWindow().getDecorView().findViewById(R.id.btn_continue);
		((EditText) start.findViewById(R.id.txt_PhoneNumber)).setText("0123456");
		next.performClick();
		// Seven digits draw this alert and send no SMS; the valid number and the ticked agreement
		// follow.
		assertEquals("Please enter a valid Phone Number.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) start.findViewById(R.id.txt_PhoneNumber)).setText("012-3456789");
		((TextView) start.findViewById(R.id.chk_Agreement)).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams(); // an earlier test's SMS
		next.performClick();
		Host.await("the SMS", () -> sms.getLastSentTextMessageParams() != null);
		// The SMS goes to 60120000000, not to the typed number; the typed one reaches the server
		// only after verification, as 60123456789.
		assertEquals("60120000000", sms.getLastSentTextMessageParams().getDestinationAddress());
		// Delivering the sent report with RESULT_OK plays the radio's answer; StartPoint moves on
		// to Verification once it receives this report.
		sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		Host.await("Verification", () -> shadowOf(start).peekNextStartedActivity() != null);
		Verification verification = Host.next(start, Verification.class);
		// Stops the wait timer that Verification started (see
		// verificationWaitTimerEndsWithTheScreen), so it does not keep running while the code is
		// entered.
		Host.cancelWaitTimer();

		// the code the server handed out, as the app keeps it
		Cursor user = new DatabaseManagement(verification).open().getUser();
		((EditText) verification.findViewById(R.id.txt_Verification)).setText(user.getString(user.getColumnIndex("CONFIRMATIONCODE")));
		verification.getWindow().getDecorView().findViewById(R.id.btn_Done).performClick();
		Host.await("verified", () -> shadowOf(verification).peekNextStartedActivity() != null);
		assertEquals("You have verified successfully.", ShadowToast.getTextOfLatestToast());
		SetupProfile setup = Host.next(verification, SetupProfile.class);
		// The server keeps the number in international form: code 60 plus 012-3456789 without its
		// leading 0 and dash gives 60123456789.
		assertEquals("60123456789", server.user(userId).getString("msisdn"));

		setup.findViewById(R.id.btn_profile_setting_user_name).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		Host.find(name.getWindow().getDecorView(), EditText.class).setText("Rina");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await("the name", () -> server.user(userId).getString("name").equals("Rina"));
		back(setup);
		Host.next(setup, MainTab.class);
	}

	@Test
	public void aLateSmsSendReportStillOpensVerification() throws Exception {
		Host.fresh();
		// submit() clears earlier SMS records first, so the params awaited next belong to this
		// number.
		StartPoint start = submit("012-3456789");
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		Host.await("the SMS", () -> sms.getLastSentTextMessageParams() != null);
		// a slow network reports the send after more than three seconds
		Thread.sleep(3500);
		sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		Host.await("Verification", () -> shadowOf(start).peekNextStartedActivity() != null);
		// Unlike the peek in the await, getNextStartedActivity takes the intent off the queue; its
		// class shows that the late report still led to Verification.
		assertEquals(Verification.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRefusedCodeRequestSendsNoSmsAndSaysSo() throws Exception {
		ApiServer server = Host.fresh();
		// the server answers the code request with statusCode "0"
		Field seed = ApiServer.class.getDeclaredField("seed");
		seed.setAccessible(true);
		((JSONObject) seed.get(server)).remove("modemMSISDN");
		StartPoint start = submit("012-3456789");
		Host.await("the refusal", () -> "Could not submit your phone number at the moment, please try again.".equals(ShadowToast.getTextOfLatestToast()));
		// Lets any work still queued after the toast run out, so the null checks below cannot pass
		// merely because an SMS or a screen was still pending.
		Host.idle();
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void verificationWaitTimerEndsWithTheScreen() throws Exception {
		Host.fresh();
		// Threads alive before the screen opens are recorded, so the timer found below is the one
		// Verification starts and not a leftover of an earlier test.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<Verification> screen = Robolectric.buildActivity(Verification.class,
				new Intent(Host.app(), Verification.class).putExtra("telco", "carrier")).setup();
		AtomicReference<Thread> timer = new AtomicReference<Thread>();
		// java.util.Timer names its thread "Timer-" followed by a number, so a new thread with
		// that prefix is taken to be the screen's timer.
		Host.await("the wait timer", () -> {
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getName().startsWith("Timer-") && !before.contains(thread))
					timer.set(thread);
			return timer.get() != null;
		});
		// Closing the screen must end that thread; join gives it up to two seconds before isAlive
		// is checked.
		screen.pause().stop().destroy();
		timer.get().join(2000);
		assertFalse(timer.get().isAlive());
	}

	@Test
	public void firstRunTutorialShowsDoneOnItsLastPageOnly() throws Exception {
		// Needs no server, so Host.fresh() is skipped; opened with no type extra, the tutorial is
		// the first-run one.
		TutorialActivity tutorial = Host.launch(TutorialActivity.class, new Intent(Host.app(), TutorialActivity.class));
		View done = tutorial.findViewById(R.id.done);
		Host.idle();
		assertEquals(View.GONE, done.getVisibility());
		((AdapterView<?>) tutorial.findViewById(R.id.gallery)).setSelection(3);
		Host.idle();
		assertEquals(View.VISIBLE, done.getVisibility());
	}

	@Test
	public void winnersTileListsTheStoredWinnersInRankOrder() throws Exception {
		Host.fresh();
		MainTab main = home();
		// The winners arrive in the background, and tapping before all three rows are stored would
		// open a short list.
		Host.await("the winners list", () -> new DatabaseManagement(main).open().getAllFromWinnersList().getCount() == 3);
		main.findViewById(R.id.rl_Winners).performClick();
		PopupWinnersActivity popup = Host.next(main, PopupWinnersActivity.class);
		assertEquals(Arrays.asList("1. Budi", "2. Ahmad", "3. Siti"), Host.texts(popup.findViewById(R.id.lv_winners)));
	}

	@Test
	public void moreTabOpensAboutGamesAndHelp() throws Exception {
		Host.fresh();
		MainTab main = home();
		// Each row starts its screen from MainTab, so Host.next reads it off the home screen that
		// more() returns.
		AboutActivity about = Host.next(more(main, R.id.moreAbout), AboutActivity.class);
		back(about);

		// With a MAIN/LAUNCHER filter, the Play Store package gets a launch intent in
		// Robolectric's package manager, as on a device that has the store.
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(store, launcher());
		GameActivity games = Host.next(more(main, R.id.moreGames), GameActivity.class);
		games.findViewById(R.id.game1).performClick();
		Intent opened = shadowOf(games).getNextStartedActivity();
		assertEquals("com.google.android.finsky.activities.LaunchUrlHandlerActivity", opened.getComponent().getClassName());
		assertEquals("market://play.google.com/store/apps/details?id=com.frenclub.hexatrap", opened.getDataString());

		TutorialActivity help = Host.next(more(main, R.id.moreHelp), TutorialActivity.class);
		// Opened from Help, the tutorial gets type "help", which the first-run launch in
		// firstRunTutorialShowsDoneOnItsLastPageOnly does not pass.
		assertEquals("help", help.getIntent().getStringExtra("type"));
		assertTrue(Host.texts(help).contains("Help"));
		back(help);
	}

	@Test
	public void notificationSettingsReachTheServerAndThePreferences() throws Exception {
		ApiServer server = Host.fresh();
		MainTab main = home();
		String userId = new DatabaseManagement(main).open().GetUserID();
		// MyPref in mode 0 (MODE_PRIVATE) is read straight from the app's preferences to see what
		// each switch saved.
		SharedPreferences pref = main.getSharedPreferences("MyPref", 0);
		NotificationActivity settings = Host.next(more(main, R.id.moreNotification), NotificationActivity.class);
		ToggleButton push = (ToggleButton) settings.findViewById(R.id.notificationBtn);
		// Both must hold: the opening fetch stores the server's "1" and also turns the toggle on.
		Host.await("the server's push setting", () -> "1".equals(pref.getString("notification", null)) && push.isChecked());

		push.performClick();
		// the opening fetch may still set the toggle from its answer before this one's comes
		Host.await("push off", () -> server.user(userId).getString("notification").equals("0") && !push.isChecked());
		assertEquals("0", pref.getString("notification", null));

		settings.findViewById(R.id.vibrateBtn).performClick();
		// No await here: vibrate is saved during the click itself, while push goes through the
		// server first.
		assertEquals("0", pref.getString("vibrate", null));

		settings.findViewById(R.id.layout_notification_tone).performClick();
		Intent picker = shadowOf(settings).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// The ringtone picker's answer is handed back by hand, and the picked URI must be stored
		// in its string form.
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), pref.getString("notificationSound", null));
	}

	@Test
	public void profileShowsAndChangesThroughTheServer() throws Exception {
		ApiServer server = Host.fresh();
		MainTab main = home();
		String userId = new DatabaseManagement(main).open().GetUserID();
		ProfileSettingActivity profile = Host.next(more(main, R.id.moreSetting), ProfileSettingActivity.class);
		// Before any edit, the screen shows the server's default name, user@ followed by the id.
		assertEquals("user@" + userId, ((TextView) profile.findViewById(R.id.txt_profile_setting_user_name)).getText().toString());

		profile.findViewById(R.id.layout_txt_profile_setting_user_name).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		Host.find(name.getWindow().getDecorView(), EditText.class).setText("Rina");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await("the name", () -> "Rina".equals(((TextView) profile.findViewById(R.id.txt_profile_setting_user_name)).getText().toString()));

		profile.findViewById(R.id.layout_btn_profile_setting_user_email).performClick();
		AlertDialog email = ShadowAlertDialog.getLatestAlertDialog();
		EditText address = Host.find(email.getWindow().getDecorView(), EditText.class);
		address.setText("rina@");
		email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An incomplete address leaves OK disabled and the dialog open; the same dialog then
		// accepts the full address.
		assertFalse(email.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		assertTrue(email.isShowing());
		address.setText("rina@example.com");
		email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await("the e-mail", () -> server.user(userId).getString("email").equals("rina@example.com"));

		profile.findViewById(R.id.layout_btn_profile_setting_user_birthday).performClick();
		Host.idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so 2 is March and the label must read 21/03/1990.
		date.updateDate(1990, 2, 21);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Host.await("the birthday", () -> "21/03/1990".equals(((TextView) profile.findViewById(R.id.txt_profile_setting_user_birthday)).getText().toString()));

		// No shared storage to write to (Robolectric has no media scanner): the camera hands the picture back itself.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/dev/null"));
		profile.findViewById(R.id.layout_btn_user_profile_picture).performClick();
		// The picture dialog's negative button is its camera choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		Intent camera = shadowOf(profile).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		Host.await("the photo", () -> "Profile photo updated successfully.".equals(ShadowToast.getTextOfLatestToast()));

		JSONObject user = server.user(userId);
		assertEquals("Rina", user.getString("name"));
		// Birthdays go to the server as seconds since the epoch for local midnight of the day,
		// here 21 March 1990.
		assertEquals(String.valueOf(new GregorianCalendar(1990, 2, 21).getTimeInMillis() / 1000), user.getString("birthday"));
		Cursor row = new DatabaseManagement(profile).open().getUser();
		// The local row keeps the photo as ApiServer.HOST joined to the path the server returned.
		assertEquals(Arrays.asList("Rina", "rina@example.com", user.getString("birthday"), ApiServer.HOST + user.getString("photo")),
				Arrays.asList(row.getString(row.getColumnIndex("USERNAME")), row.getString(row.getColumnIndex("EMAIL")),
						row.getString(row.getColumnIndex("BIRTHDAY")), row.getString(row.getColumnIndex("USERIMAGE"))));
	}

	@Test
	public void cancellingTheCropOfACameraPictureClosesIt() throws Exception {
		Host.fresh();
		// User "1" is signed in without going through home().
		Host.signIn("1");
		ProfileSettingActivity profile = Host.launch(ProfileSettingActivity.class, new Intent(Host.app(), ProfileSettingActivity.class));
		// The same camera picture and cancel run against the fragment below, so the activity and
		// the fragment must behave alike.
		Host.cancelCrop(profile, Host.cameraPicture(profile, R.id.layout_btn_user_profile_picture, 90, 60));
	}

	@Test
	public void cancellingTheCropOfACameraPictureClosesItInTheProfileFragment() throws Exception {
		Host.fresh();
		Host.signIn("1");
		SherlockFragmentActivity profile = profileFragment().get();
		Host.cancelCrop(profile, Host.cameraPicture(profile, R.id.layout_btn_user_profile_picture, 90, 60));
	}

	@Test
	public void birthdayPickedAfterTheScreenTurnsReachesTheServer() throws Exception {
		ApiServer server = Host.fresh();
		Host.signIn("1");
		ActivityController<ProfileSettingActivity> profile = Robolectric.buildActivity(ProfileSettingActivity.class,
				new Intent(Host.app(), ProfileSettingActivity.class)).setup();
		pickBirthdayAfterTurning(profile);
		// The server record, not the label, shows that the pick made on the new instance was sent.
		Host.await("the birthday", () -> server.user("1").getString("birthday").equals(BIRTHDAY));
	}

	@Test
	public void birthdayPickedAfterTheScreenTurnsReachesTheServerFromTheProfileFragment() throws Exception {
		ApiServer server = Host.fresh();
		Host.signIn("1");
		pickBirthdayAfterTurning(profileFragment());
		Host.await("the birthday", () -> server.user("1").getString("birthday").equals(BIRTHDAY));
	}

	/**
	 * Local midnight of 21 March 1990 in epoch seconds, with month 2 counting from 0; this is the
	 * form the server stores.
	 */
	private static final String BIRTHDAY = String.valueOf(new GregorianCalendar(1990, 2, 21).getTimeInMillis() / 1000);

	/** Opens the birthday picker, turns the screen, and picks 21 March 1990 in the picker shown again. */
	private static void pickBirthdayAfterTurning(ActivityController<? extends Activity> profile) {
		profile.get().findViewById(R.id.layout_btn_profile_setting_user_birthday).performClick();
		Host.idle();
		// recreate() destroys and rebuilds the activity as a screen turn does, and the picker must
		// come back showing on the new instance.
		profile.recreate();
		Host.idle();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(date.isShowing());
		date.updateDate(1990, 2, 21);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
	}

	/** ProfileSettingFragment, which no screen of the app adds, on a screen of its own. */
	private static ActivityController<SherlockFragmentActivity> profileFragment() {
		ActivityController<SherlockFragmentActivity> screen = Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
		// Added to android.R.id.content, the host's content frame.
		screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ProfileSettingFragment()).commit();
		// Idles so the committed transaction runs and the fragment's views exist before they are
		// tapped.
		Host.idle();
		return screen;
	}

	/** The launcher's way in: the splash, then the home tabs once the device has its user. */
	private static MainTab home() {
		SplashScreen splash = Host.launch(SplashScreen.class, Host.app().getPackageManager().getLaunchIntentForPackage("com.quareVel"));
		Host.await("MainTab to start", () -> shadowOf(splash).peekNextStartedActivity() != null);
		MainTab main = Host.next(splash, MainTab.class);
		// Returns only once the coin balance has text, the sign used throughout that the home tabs
		// have their data.
		Host.await("the coin balance", () -> ((TextView) main.findViewById(R.id.tvCliquePoints)).getText().length() > 0);
		return main;
	}

	/** StartPoint on a device with its push id and no SMS sent yet, the number typed, the terms agreed and Next tapped. */
	private static StartPoint submit(String number) {
		shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Maxis");
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// Runs on the app context before StartPoint opens, so the screen starts from the user row
		// that initializeUser leaves.
		new DatabaseManagement(Host.app()).open().initializeUser();
		StartPoint start = Host.launch(StartPoint.class, new Intent(Host.app(), StartPoint.class));
		Host.await("the push id", () -> new DatabaseManagement(start).open().getRegID().length() > 0);
		((EditText) start.findViewById(R.id.txt_PhoneNumber)).setText(number);
		((TextView) start.findViewById(R.id.chk_Agreement)).performClick();
		start.getWindow().getDecorView().findViewById(R.id.btn_continue).performClick();
		return start;
	}

	/** Taps a row of the More tab and returns the home screen that starts its activity. */
	private static MainTab more(MainTab main, int row) {
		// Index 3 is the fourth and last of the action bar's tabs, the More tab.
		main.getSupportActionBar().setSelectedNavigationItem(3);
		Host.idle();
		main.findViewById(row).performClick();
		return main;
	}

	/** Taps the back button shown in the custom action bar. */
	private static void back(Activity activity) {
		// Exactly one back button may exist in the window, so the lookup below cannot pick a
		// button from another bar.
		assertEquals("one bar", 1, Host.count(activity.getWindow().getDecorView(), R.id.btn_back));
		// Looked up under mainParent and checked visible, so the tap reaches the button the user
		// sees.
		View button = activity.getWindow().getDecorView().findViewById(R.id.mainParent).findViewById(R.id.btn_back);
		assertTrue(button.isShown());
		button.performClick();
		assertTrue(activity.isFinishing());
	}

	private static IntentFilter launcher() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		return filter;
	}
}
