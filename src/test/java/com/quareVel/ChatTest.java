/*
 * Robolectric tests that drive the real screens against a stub API server returned by Host.fresh.
 * They check what the list rows show, what the server stored and what the local database holds.
 * Host does the launching, waiting and idling, and the helpers below find list rows by their text
 * and fake pushes as broadcasts. In the seeded data, group "Tebak Skor" is id 1 and "Futsal
 * Friends" is id 3, and user "1" is signed in for most tests.
 */
package com.quareVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.HttpHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;


@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Test
	public void sentMessageShowsAsSentAndReachesTheServer() throws Exception {
		ApiServer server = Host.fresh();
		Host.signIn("1");
		GroupTab group = openGroup(groupsTab(), "Futsal Friends");

		((EditText) group.findViewById(R.id.txt_msg)).setText("Bring the ball");
		// The click runs GroupChatFragment.onClick, which stores the row as sending and starts the
		// post.
		group.findViewById(R.id.btn_send).performClick();

		final ListView chat = (ListView) group.findViewById(R.id.lst_chat);
		// "Sent" appears only after the post returns and the row gets ISSENT 99, so this waits for
		// the whole round trip.
		Host.await("the message sent", () -> row(chat, "Bring the ball").contains("Sent"));
		JSONArray held = server.group("3").getJSONArray("chat");
		// The newest entry of the group's server chat must be this text from user 1.
		JSONObject last = held.getJSONObject(held.length() - 1);
		assertEquals("Bring the ball", last.getString("message"));
		assertEquals("1", last.getString("userId"));
	}

	@Test
	public void chatPushShowsInTheOpenChatElseCountsUnreadAndNotifies() throws Exception {
		Host.fresh();
		Host.signIn("1");
		// A controller is used here instead of Host.launch, so the home screen can be paused,
		// stopped and restarted by hand.
		ActivityController<MainTab> home = Robolectric.buildActivity(MainTab.class, new Intent(Host.app(), MainTab.class)).setup();
		final MainTab main = groupsTab(home.get());
		final GroupTab futsal = openGroup(main, "Futsal Friends");
		// The group chat now covers home, as it would on a device.
		home.pause().stop();

		// A push for the open group 3 must show in its chat without any tap.
		chatPush("3", "3", "Ahmad", "9001", "See you there");
		Host.await("the push in the open chat", () -> !row((ListView) futsal.findViewById(R.id.lst_chat), "See you there").isEmpty());

		// Group 1 is not open, so the same kind of push must raise a notification with ticker
		// "name : message" and increase that group's unread count.
		chatPush("1", "2", "Siti", "9002", "Who scores first?");
		final ShadowNotificationManager notices = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
		Host.await("its notification", () -> "Siti : Who scores first?".equals(notices.getAllNotifications().get(0).tickerText.toString()));
		// the home screen behind the chat has refilled its list already
		Host.await("the unread count behind the chat", () -> row((ListView) main.findViewById(R.id.lst_MyGroups), "Tebak Skor").contains("1"));
		futsal.onBackPressed();
		// Coming back must keep the count rather than reset it.
		home.restart().resume();
		assertTrue(row((ListView) main.findViewById(R.id.lst_MyGroups), "Tebak Skor").contains("1"));

		// Tapping the notification starts MainTab, which must then open the group the push came
		// from.
		notices.getAllNotifications().get(0).contentIntent.send();
		Intent tap = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(MainTab.class.getName(), tap.getComponent().getClassName());
		home.pause().newIntent(tap).resume();
		final GroupTab opened = Host.next(main, GroupTab.class);
		assertEquals("1", opened.getIntent().getStringExtra("groupId"));
		Host.await("the pushed message in the opened group", () -> !row((ListView) opened.findViewById(R.id.lst_chat), "Who scores first?").isEmpty());
	}

	@Test
	public void chosenWallpaperIsTheChatBackground() throws Exception {
		Host.fresh();
		Host.signIn("1");
		GroupTab group = openGroup(groupsTab(), "Futsal Friends");
		// Navigation item 1 is the tab that holds the wallpaper button.
		group.getSupportActionBar().setSelectedNavigationItem(1);
		Host.idle();
		group.findViewById(R.id.btn_chatwallpaper).performClick();

		ChatWallpaperActivity wallpapers = Host.next(group, ChatWallpaperActivity.class);
		// Picking the second wallpaper and confirming should make the chat tab use chatwallpaper2
		// when it shows again.
		wallpapers.findViewById(R.id.rlChatwallpaper2).performClick();
		wallpapers.findViewById(R.id.confirm).performClick();
		wallpapers.findViewById(R.id.btn_back).performClick();
		assertTrue(wallpapers.isFinishing());

		// Switching back to tab 0 resumes the chat fragment, which reads the wallpaper again.
		group.getSupportActionBar().setSelectedNavigationItem(0);
		Host.idle();
		View chat = group.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		assertEquals(R.drawable.chatwallpaper2, shadowOf(chat.getBackground()).getCreatedFromResId());
	}

	@Test
	public void newsItemSharedToTwoGroupsShowsInBothChatsAndReachesTheServer() throws Exception {
		final ApiServer server = Host.fresh();
		Host.signIn("1");
		MainTab main = groupsTab();
		NewsFeedV2Activity news = derbyNews(main);
		news.findViewById(R.id.feed_share).performClick();
		// The share intent is kept so the picker's result can be handed back by receiveResult.
		Intent share = shadowOf(news).peekNextStartedActivityForResult().intent;
		GroupPicker picker = Host.next(news, GroupPicker.class);
		ListView groups = (ListView) picker.findViewById(R.id.lv_group_picker);
		for (String name : new String[] { "Tebak Skor", "Futsal Friends" }) {
			int i = position(groups, name);
			// performItemClick needs the on-screen child, so the adapter position is shifted by
			// the first visible position.
			groups.performItemClick(groups.getChildAt(i - groups.getFirstVisiblePosition()), i, i);
		}
		picker.findViewById(R.id.btn_send).performClick();
		shadowOf(news).receiveResult(share, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		final String url = "http://media.example/news/1";
		// Each group's last server message must be the article's URL.
		Host.await("both shares on the server", () -> lastMessage(server, "1").equals(url) && lastMessage(server, "3").equals(url));
		news.findViewById(R.id.btn_back).performClick();
		groupsTab(main);
		for (String name : new String[] { "Tebak Skor", "Futsal Friends" }) {
			final ListView chat = (ListView) openGroup(main, name).findViewById(R.id.lst_chat);
			// Opening each group afterwards reloads from the database, so "Sent" there means both
			// local rows reached ISSENT 99.
			Host.await("the share in " + name, () -> row(chat, url).contains("Sent"));
		}
	}

	@Test
	public void newsItemShareAnsweredWithAnUnreadableReplyIsMarkedFailed() throws Exception {
		final ApiServer server = Host.fresh();
		Host.signIn("1");
		NewsFeedV2Activity news = derbyNews(groupsTab());
		news.findViewById(R.id.feed_share).performClick();
		Intent share = shadowOf(news).peekNextStartedActivityForResult().intent;
		GroupPicker picker = Host.next(news, GroupPicker.class);
		ListView groups = (ListView) picker.findViewById(R.id.lv_group_picker);
		int i = position(groups, "Tebak Skor");
		groups.performItemClick(groups.getChildAt(i - groups.getFirstVisiblePosition()), i, i);
		picker.findViewById(R.id.btn_send).performClick();

		// the server answers with a page that is not JSON
		Host.serve(exchange -> {
			byte[] page = "<html>Service Unavailable</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		try {
			shadowOf(news).receiveResult(share, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
			// The wait ends once the row is no longer 0, the sending state.
			Host.await("the share answered", () -> sent("http://media.example/news/1") != 0);
		} finally {
			// The normal stub is put back even if the wait fails, so later checks are not left
			// with the HTML page.
			Host.serve(server);
		}
		// The unreadable reply must leave the row failed, at ISSENT 2.
		assertEquals(2, sent("http://media.example/news/1"));
	}

	@Test
	public void pointsRewardPushAddsTheCoins() throws Exception {
		Host.fresh();
		Host.signIn("1");
		final MainTab main = Host.launch(MainTab.class, new Intent(Host.app(), MainTab.class));
		// The starting balance is read only after both the balance text and the daily reward
		// dialog have appeared.
		Host.await("the balance and the daily reward", () -> ((TextView) main.findViewById(R.id.tvCliquePoints)).getText().length() > 0
				&& ShadowAlertDialog.getLatestAlertDialog() != null);
		final DatabaseManagement db = new DatabaseManagement(Host.app()).open();
		final int coins = Integer.parseInt(db.getCliquePoints());

		push("type", "tebakskor", "title", "", "name", "", "message", "Your score prediction was right!", "pointsRewarded", "50");
		// A reward of 50 on a balance of 120 must give "170".
		Host.await("the reward in the balance", () -> db.getCliquePoints().equals(String.valueOf(coins + 50)));
	}

	@Test
	public void verificationCodePushFillsTheCodeAndVerifies() throws Exception {
		Host.fresh();
		// What StartPoint leaves for Budi's number: the server's code request, the local user row, then Verification.
		String msisdn = "60123456701";
		List<NameValuePair> request = new ArrayList<NameValuePair>();
		request.add(new BasicNameValuePair("action", "getConfirmationCode"));
		request.add(new BasicNameValuePair("accessKey", Host.app().getString(R.string.accesskey)));
		request.add(new BasicNameValuePair("msisdn", msisdn));
		// The real code from the stub server is used, so the push carries the code Verification
		// expects.
		String code = new JSONObject(new HttpHandler().getPostResponse(Host.app().getString(R.string.api_url), request)).getString("confirmationCode");
		DatabaseManagement db = new DatabaseManagement(Host.app()).open();
		db.initializeUser();
		// The stored code and number match what the push will carry.
		db.updateUserConfirmationCode("0", code, msisdn, String.valueOf(System.currentTimeMillis()), "MY", "carrier");
		final Verification verification = Host.launch(Verification.class, new Intent(Host.app(), Verification.class).putExtra("telco", "carrier"));

		Host.cancelWaitTimer();
		// The push names the same number and code, so Verification can fill the code in and submit
		// it.
		push("type", "verifysms", "userId", "1", "msisdn", msisdn, "code", code);
		Host.await("the verification", () -> verification.isFinishing());
		assertEquals(code, ((EditText) verification.findViewById(R.id.txt_Verification)).getText().toString());
		assertEquals("You have verified successfully.", ShadowToast.getTextOfLatestToast());
		// A verified user goes on to SetupProfile, and the local user id becomes 1.
		assertEquals(SetupProfile.class.getName(), shadowOf(verification).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", db.GetUserID());
		// the code went to this app alone
		assertEquals(Arrays.asList(Host.app().getPackageName()), shadowOf(Host.app()).getBroadcastIntents().stream()
				.filter(sent -> Verification.SMS_RECEIVED_ACTION.equals(sent.getAction())).map(Intent::getPackage).collect(Collectors.toList()));
	}

	/**
	 * This throws if the group has no chat yet, since index -1 is read.
	 */
	private static String lastMessage(ApiServer server, String groupId) throws Exception {
		JSONArray chat = server.group(groupId).getJSONArray("chat");
		return chat.getJSONObject(chat.length() - 1).getString("message");
	}

	/** Opens the derby item from the News Feed tab. */
	private static NewsFeedV2Activity derbyNews(MainTab main) {
		main.getSupportActionBar().setSelectedNavigationItem(2);
		Host.idle();
		final GridView grid = (GridView) main.findViewById(R.id.gridView_news_feedv2);
		Host.await("the news", () -> position(grid, "Late winner settles the derby") >= 0);
		// The tile view is built from the adapter and clicked directly, so this works whether or
		// not the grid has laid out that child.
		grid.getAdapter().getView(position(grid, "Late winner settles the derby"), null, grid).findViewById(R.id.rlNewsFeed).performClick();
		return Host.next(main, NewsFeedV2Activity.class);
	}

	/** The ISSENT of the local Tebak Skor row that holds the message: 0 while it goes out, 99 sent, 2 failed. */
	private static int sent(String message) {
		// Every Tebak Skor row is scanned and the last matching one wins; -1 means no row holds
		// the message yet.
		Cursor chat = new DatabaseManagement(Host.app()).open().getAllFromGroupChat(1);
		int sent = -1;
		while (chat.moveToNext())
			if (message.equals(chat.getString(chat.getColumnIndex("CHATMESSAGE"))))
				sent = chat.getInt(chat.getColumnIndex("ISSENT"));
		chat.close();
		return sent;
	}

	/** A push as the push service delivers it to the app, with the given extras (key, value, ...). */
	private static void push(String... extras) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// Setting the package keeps the broadcast to this app's receivers.
		push.setPackage(Host.app().getPackageName());
		// Extras come as key, value pairs; an odd count reads past the end and throws.
		for (int i = 0; i < extras.length; i += 2)
			push.putExtra(extras[i], extras[i + 1]);
		Host.app().sendBroadcast(push);
	}

	/** A chat text push from a member of the group. */
	private static void chatPush(String groupId, String senderId, String sender, String chatmsgid, String message) {
		// Type "1" marks a chat push, and the time goes in as epoch seconds like the app's own
		// rows.
		push("type", "1", "groupId", groupId, "userId", senderId, "name", sender, "chatmsgid", chatmsgid,
				"chatmsgtime", String.valueOf(System.currentTimeMillis() / 1000), "message", message, "chatuserphoto", "0");
	}


	/** MainTab for the signed-in user, on its Groups tab with the synced list shown. */
	private static MainTab groupsTab() {
		return groupsTab(Host.launch(MainTab.class, new Intent(Host.app(), MainTab.class)));
	}

	private static MainTab groupsTab(final MainTab main) {
		main.getSupportActionBar().setSelectedNavigationItem(1);
		Host.await("the group list", () -> ((ListView) main.findViewById(R.id.lst_MyGroups)).getCount() > 3);
		return main;
	}

	/** Taps the group's row in the Groups tab and shows the GroupTab it opens. */
	private static GroupTab openGroup(MainTab main, String name) {
		ListView list = (ListView) main.findViewById(R.id.lst_MyGroups);
		int i = position(list, name);
		list.performItemClick(null, i, i);
		GroupTab group = Host.next(main, GroupTab.class);
		Host.idle();
		return group;
	}

	/** The position of the list or grid item that shows the given text, or -1. */
	private static int position(AbsListView list, String text) {
		for (int i = 0; i < list.getCount(); i++)
			if (Host.texts(list.getAdapter().getView(i, null, list)).contains(text))
				return i;
		return -1;
	}

	/** The texts of the list row that shows the given text, or none. */
	private static List<String> row(ListView list, String text) {
		int i = position(list, text);
		// Returning an empty list when nothing matches lets callers use contains or isEmpty
		// without a check.
		return i < 0 ? new ArrayList<String>() : Host.texts(list.getAdapter().getView(i, null, list));
	}
}
