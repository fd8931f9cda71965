package com.quareVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quareVel.system.DatabaseManagement;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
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
		phone.setSimCountryIso("id");
		phone.setSimOperatorName("Maxis");
		MainTab main = home();
		String userId = new DatabaseManagement(main).open().GetUserID();
		TutorialActivity help = Host.next(more(main, R.id.moreHelp), TutorialActivity.class);
		help.findViewById(R.id.done).performClick();
		help.findViewById(R.id.done).performClick();
		StartPoint start = Host.next(help, StartPoint.class);

		TextView country = (TextView) start.findViewById(R.id.btn_select_country);
		assertEquals("Indonesia (62) ", country.getText().toString());
		country.performClick();
		Intent pick = shadowOf(start).peekNextStartedActivityForResult().intent;
		CountryCodePicker picker = Host.next(start, CountryCodePicker.class);
		ListView list = (ListView) picker.findViewById(R.id.lv_country_picker_list);
		int malaysia = Arrays.asList(picker.getResources().getStringArray(R.array.country_code)).indexOf("60,MY");
		list.performItemClick(null, malaysia, malaysia);
		assertTrue(picker.isFinishing());
		shadowOf(start).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("Malaysia (60) ", country.getText().toString());

		View next = start.getWindow().getDecorView().findViewById(R.id.btn_continue);
		((EditText) start.findViewById(R.id.txt_PhoneNumber)).setText("0123456");
		next.performClick();
		assertEquals("Please enter a valid Phone Number.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) start.findViewById(R.id.txt_PhoneNumber)).setText("012-3456789");
		((TextView) start.findViewById(R.id.chk_Agreement)).performClick();
		next.performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		Host.await("the SMS", () -> sms.getLastSentTextMessageParams() != null);
		assertEquals("60120000000", sms.getLastSentTextMessageParams().getDestinationAddress());
		sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		Host.await("Verification", () -> shadowOf(start).peekNextStartedActivity() != null);
		Verification verification = Host.next(start, Verification.class);

		Cursor user = new DatabaseManagement(verification).open().getUser();
		((EditText) verification.findViewById(R.id.txt_Verification)).setText(user.getString(user.getColumnIndex("CONFIRMATIONCODE")));
		verification.getWindow().getDecorView().findViewById(R.id.btn_Done).performClick();
		Host.await("verified", () -> shadowOf(verification).peekNextStartedActivity() != null);
		assertEquals("You have verified successfully.", ShadowToast.getTextOfLatestToast());
		SetupProfile setup = Host.next(verification, SetupProfile.class);
		assertEquals("60123456789", server.user(userId).getString("msisdn"));

		setup.findViewById(R.id.btn_profile_setting_user_name).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		find(name.getWindow().getDecorView(), EditText.class).setText("Rina");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await("the name", () -> server.user(userId).getString("name").equals("Rina"));
		back(setup);
		Host.next(setup, MainTab.class);
	}

	/** The launcher's way in: the splash, then the home tabs once the device has its user. */
	private static MainTab home() {
		SplashScreen splash = Host.launch(SplashScreen.class, Host.app().getPackageManager().getLaunchIntentForPackage("com.quareVel"));
		Host.await("MainTab to start", () -> shadowOf(splash).peekNextStartedActivity() != null);
		MainTab main = Host.next(splash, MainTab.class);
		Host.await("the coin balance", () -> ((TextView) main.findViewById(R.id.tvCliquePoints)).getText().length() > 0);
		return main;
	}

	/** Taps a row of the More tab and returns the home screen that starts its activity. */
	private static MainTab more(MainTab main, int row) {
		main.getSupportActionBar().setSelectedNavigationItem(3);
		Host.idle();
		main.findViewById(row).performClick();
		return main;
	}

	/** Taps the back button shown in the custom action bar. */
	private static void back(Activity activity) {
		View button = activity.getWindow().getDecorView().findViewById(R.id.mainParent).findViewById(R.id.btn_back);
		assertTrue(button.isShown());
		button.performClick();
		assertTrue(activity.isFinishing());
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root))
			return (T) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
