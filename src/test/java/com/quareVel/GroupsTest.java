/*
 * Robolectric tests that drive the group screens end to end against a local ApiServer: the group
 * list on MainTab, and the settings, members and schedule tabs of GroupTab. Each test starts with
 * Host.fresh(), which resets the server data and the database helper. Host.signIn then writes the
 * local user row before any screen is launched. Other users' actions reach the server through post
 * over real HTTP, and chat messages arrive through push as broadcasts. serverDown and serverHeld
 * swap the server's handler so that requests fail or hang. Every check that depends on background
 * work goes through Host.await.
 */
package com.quareVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.quareVel.system.DatabaseManagement;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	/**
	 * The id given to each push. It is static and only increases, so every push in the run gets a
	 * distinct id, and push waits for that id in the local chat table.
	 */
	private static int chatmsgid = 5000;

	@Test
	public void groupsTabListsTheSyncedGroupsWithSnippetsAndUnreadCounts() throws Exception {
		ApiServer server = Host.fresh();
		Host.signIn("1");
		MainTab main = groupsTab();
		ListView list = (ListView) main.findViewById(R.id.lst_MyGroups);
		// The last row has no txt_group_name view, so names() reports it as the empty string.
		assertEquals(Arrays.asList("Futsal Friends", "Tebak Skor", "News Feed", ""), names(list));

		push("3", "3", "Ahmad", "See you at 8", "50001");
		// The first row must start with the unread count 1 and the group name, and end with the
		// sender and message of the push. The text between them is not checked.
		Host.await("the snippet", () -> rows(list).get(0).startsWith("1 Futsal Friends ") && rows(list).get(0).endsWith(" Ahmad : See you at 8"));

		// Dewi adds Budi to her group; the pending update makes Sync fetch the list again, also after a Sync that failed
		post("userId", "4", "groupId", "4", "action", "addMember", "memberList", "[{\"name\":\"Budi\",\"msisdn\":\"60123456701\"}]");
		// serverDown swaps the handler, so the first Sync gets a 503 and shows the failure toast.
		serverDown();
		tap(main, "Sync");
		Host.await("the failed sync", () -> "Could not sync at the moment, please try again.".equals(ShadowToast.getTextOfLatestToast()));
		// Passing the ApiServer itself as the handler restores normal answers for the second Sync.
		Host.serve(server);
		tap(main, "Sync");
		Host.await("the new group", () -> names(list).contains("Family"));
	}

	@Test
	public void groupSearchFindsAGroupByNameAndByAMessage() throws Exception {
		Host.fresh();
		Host.signIn("1");
		MainTab main = groupsTab();
		final ListView list = (ListView) main.findViewById(R.id.lst_MyGroups);
		push("1", "2", "Siti", "Who wins tonight?", null);
		push("1", "3", "Ahmad", "Arsenal for sure", null);
		Host.await("the latest snippet", () -> rows(list).get(0).endsWith("Ahmad : Arsenal for sure"));
		// The search view is the action view of the menu item that MainTab exposes. It must be
		// shown before queries are set on it.
		SearchView search = (SearchView) main.searchMyGroupsMenuItem.getActionView();
		assertTrue(search.isShown());

		search.setQuery("futsal", false);
		// A match by name leaves the matching group plus the trailing row without a name.
		Host.await("the group found by name", () -> names(list).equals(Arrays.asList("Futsal Friends", "")));
		search.setQuery("tonight", false);
		Host.await("the group found by message", () -> rows(list).size() == 2 && rows(list).get(0).contains("Tebak Skor"));
		// The row found by a message shows the matching message, not the latest one in the group,
		// which came from the later push.
		assertTrue(rows(list).get(0), rows(list).get(0).contains("Siti : Who wins tonight?"));
	}

	@Test
	public void groupSettingsReachTheServerAndTheLocalGroup() throws Exception {
		ApiServer server = Host.fresh();
		GroupTab group = futsalSettings();

		// Each setting below is checked both on the server record and in the local group row.
		group.findViewById(R.id.btn_change_group_name).performClick();
		answer("Futsal Legends");
		Host.await("the new group name", () -> text(group, R.id.txt_group_setting_name).equals("Futsal Legends"));
		assertEquals("Futsal Legends", server.group("3").getString("name"));
		assertEquals("Futsal Legends", local("3", "GROUPNAME"));
		// Leaving the settings tab and coming back checks that the new name is still shown after
		// the tab is displayed again.
		tab(group, 2);
		tab(group, 1);
		assertEquals("Futsal Legends", text(group, R.id.txt_group_setting_name));

		group.findViewById(R.id.btn_change_user_name).performClick();
		// The name "Admin" is refused with an alert titled profileInvalidNameTitle. answer returns
		// the dialog it typed into, and that dialog is then used again for the accepted name.
		AlertDialog nameDialog = answer("Admin");
		assertEquals(Host.app().getString(R.string.profileInvalidNameTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		input(nameDialog).setText("Budi S");
		nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await("the new user name", () -> text(group, R.id.txt_group_setting_username).equals("Budi S"));
		assertEquals("Budi S", server.user("1").getString("name"));

		// tgl_status mutes the group: one tap stores ONOFF "0" both locally and on the member
		// record, and a second tap stores "1" again.
		group.findViewById(R.id.tgl_status).performClick();
		Host.await("the group muted", () -> "0".equals(local("3", "ONOFF")));
		assertEquals("0", member(server, "3", "1").getString("onOff"));
		group.findViewById(R.id.tgl_status).performClick();
		Host.await("the group unmuted", () -> "1".equals(local("3", "ONOFF")));
		assertEquals("1", member(server, "3", "1").getString("onOff"));

		// Turning SMS on first asks for confirmation with the charges notice. Turning it off,
		// below, needs no confirm.
		group.findViewById(R.id.tgl_sms).performClick();
		assertEquals("Standard operator charges may apply.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		Host.await("SMS on", () -> "1".equals(local("3", "SMS")));
		assertEquals("1", member(server, "3", "1").getString("sms"));
		group.findViewById(R.id.tgl_sms).performClick();
		Host.await("SMS off", () -> "0".equals(local("3", "SMS")));
		assertEquals("0", member(server, "3", "1").getString("sms"));

		// Leaving finishes the screen and removes both the local row and the server membership, so
		// local and member both return null.
		group.findViewById(R.id.btn_leaveGroup).performClick();
		confirm();
		Host.await("the group left", () -> group.isFinishing());
		assertEquals(null, local("3", "GROUPNAME"));
		assertEquals(null, member(server, "3", "1"));
	}

	@Test
	public void galleryPictureIsTheGroupPhotoUploaded() throws Exception {
		ApiServer server = Host.fresh();
		GroupTab group = futsalSettings();
		// Because the picture is 90 by 60, groupPhotoUploaded can compare the image fetched back
		// from the server against that size.
		Uri picture = galleryPicture(group, 90, 60);
		shadowOf(Host.app()).checkActivities(true); // no app on the device crops

		group.findViewById(R.id.btn_edit_group_photo).performClick();
		// confirm taps the positive button of the photo source dialog, which picks the gallery.
		// Host.cameraPicture taps the negative button instead.
		confirm();
		Intent pick = shadowOf(group).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The result hands back the media store URI as the picked data, the same way a gallery
		// returns its choice.
		shadowOf(group).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));

		groupPhotoUploaded(server, 90, 60);
	}

	@Test
	public void cameraPictureIsTheGroupPhotoUploaded() throws Exception {
		ApiServer server = Host.fresh();
		GroupTab group = futsalSettings();
		Intent camera = Host.cameraPicture(group, R.id.btn_edit_group_photo, 90, 60);
		shadowOf(Host.app()).checkActivities(true); // no app on the device crops
		// The result data is null because the camera has already written to its EXTRA_OUTPUT file,
		// which cameraPicture filled.
		shadowOf(group).receiveResult(camera, Activity.RESULT_OK, null);

		groupPhotoUploaded(server, 90, 60);
	}

	@Test
	public void cancellingTheCropOfACameraPictureClosesIt() throws Exception {
		Host.fresh();
		GroupTab group = futsalSettings();
		// cancelCrop asserts that cancelling the crop screen starts no further activity.
		Host.cancelCrop(group, Host.cameraPicture(group, R.id.btn_edit_group_photo, 90, 60));
	}

	@Test
	public void membersPageInAndTheOwnerDismissesAndReinvites() throws Exception {
		ApiServer server = Host.fresh();
		Host.signIn("1");
		ActivityController<GroupTab> controller = openGroup(groupsTab(), "Futsal Friends");
		GroupTab group = controller.get();
		tab(group, 2);
		final ListView list = (ListView) group.findViewById(R.id.lst_MemberList);
		Host.await("the members", () -> members(list).equals(Arrays.asList("Budi", "Siti", "Ahmad", "Rizal")));
		// The owner's row comes first and carries the Group Admin label.
		assertTrue(rows(list).get(0), rows(list).get(0).contains("Group Admin"));

		// Tapping member_status on another member's row, then confirming, dismisses that member.
		// The server then has no record for user 2.
		memberRow(list, "Siti").findViewById(R.id.member_status).performClick();
		confirm();
		Host.await("Siti dismissed", () -> members(list).equals(Arrays.asList("Budi", "Ahmad", "Rizal")));
		assertEquals(null, member(server, "3", "2"));

		View rizal = memberRow(list, "Rizal");
		// This member's status reads Invite, so tapping it sends an invitation instead of a
		// dismissal.
		assertEquals("Invite", ((TextView) rizal.findViewById(R.id.member_status)).getText().toString());
		rizal.findViewById(R.id.member_status).performClick();
		confirm();
		Host.await("the invitation sent", () -> "Member invited.".equals(ShadowToast.getTextOfLatestToast()));

		// the owner dismisses Ahmad and leaves the screen before the answer comes
		CountDownLatch answer = serverHeld(server);
		memberRow(list, "Ahmad").findViewById(R.id.member_status).performClick();
		confirm();
		controller.pause().stop().destroy();
		// Counting down releases the held request to the real handler. serve(server) then restores
		// normal handling for any later request.
		answer.countDown();
		Host.serve(server);
		Host.await("Ahmad dismissed", () -> member(server, "3", "3") == null);
		// The sleep and idle let the late answer reach the main looper after the destroy, so any
		// failure it causes shows up inside this test.
		Thread.sleep(300);
		Host.idle();
	}

	@Test
	public void memberSearchNarrowsTheListAndSyncReloadsEveryPage() throws Exception {
		Host.fresh();
		Host.signIn("1");
		List<String> all = new ArrayList<String>(Arrays.asList("Budi", "Siti Aminah", "Ahmad", "Rizal"));
		for (int i = 1; i <= 10; i++) {
			// Ten added members bring the group to 14, which the list loads as it is scrolled.
			// Each player gets a distinct number.
			post("userId", "1", "groupId", "3", "action", "addMember", "memberList", "[{\"name\":\"Player " + i + "\",\"msisdn\":\"6019000000" + i + "\"}]");
			all.add("Player " + i);
		}
		GroupTab group = openGroup(groupsTab(), "Futsal Friends").get();
		tab(group, 2);
		final ListView list = (ListView) group.findViewById(R.id.lst_MemberList);
		// scrollToEnd keeps selecting the last row until all 14 are loaded, so the search runs
		// over the full list.
		scrollToEnd(list, 14);
		SearchView search = (SearchView) group.memberSearchMenuItem.getActionView();
		assertTrue(search.isShown());

		search.setQuery("ah", false);
		Host.await("the members found", () -> members(list).equals(Arrays.asList("Ahmad")));
		// An empty query brings back the whole loaded list.
		search.setQuery("", false);
		Host.await("all members", () -> members(list).size() == 14);

		// Siti renames herself and Yusuf joins; Sync reloads from the first page and scrolling reaches them all
		post("userId", "2", "action", "editUsername", "name", "Siti Aminah");
		post("userId", "1", "groupId", "3", "action", "addMember", "memberList", "[{\"name\":\"Yusuf\",\"msisdn\":\"60190000099\"}]");
		all.add("Yusuf");
		tap(group, "Sync");
		// After Sync the list must reach 15 members, including the renamed member and the new one,
		// in the order held in all.
		scrollToEnd(list, 15);
		assertEquals(all, members(list));
	}

	@Test
	public void memberPageThatFailsIsAskedForAgain() throws Exception {
		ApiServer server = Host.fresh();
		Host.signIn("1");
		for (int i = 1; i <= 10; i++)
			post("userId", "1", "groupId", "3", "action", "addMember", "memberList", "[{\"name\":\"Player " + i + "\",\"msisdn\":\"6019000000" + i + "\"}]");
		GroupTab group = openGroup(groupsTab(), "Futsal Friends").get();
		// serverDown is switched on only after the group opens, so only the member page requests
		// fail. failed counts them.
		AtomicInteger failed = serverDown();
		tab(group, 2);
		final ListView list = (ListView) group.findViewById(R.id.lst_MemberList);
		settle("the first page failed", failed, 1);
		// Selecting a row asks again for the page that failed, and that retry also fails.
		list.setSelection(0);
		settle("the retry failed", failed, 2);
		// After two failures the list still holds exactly one footer view.
		assertEquals(1, list.getFooterViewsCount());

		Host.serve(server);
		// With the server restored, scrolling now loads all 14 members.
		scrollToEnd(list, 14);
	}

	/** Scrolls the list to its last row until it holds this many members. */
	private static void scrollToEnd(final ListView list, final int count) {
		Host.await(count + " members", () -> {
			// Selecting the last row is what asks for the next page. Repeating it inside await
			// keeps paging until count is reached.
			list.setSelection(list.getCount() - 1);
			return members(list).size() == count;
		});
	}

	@Test
	public void scheduledMessageIsCreatedEditedAndDeleted() throws Exception {
		ApiServer server = Host.fresh();
		Host.signIn("1");
		ActivityController<GroupTab> controller = openGroup(groupsTab(), "Futsal Friends");
		GroupTab group = controller.get();
		tab(group, 3);
		// The schedule tab has its own search item, and it must be shown.
		assertTrue(((SearchView) group.scheduleSearchMenuItem.getActionView()).isShown());
		final ListView list = (ListView) group.findViewById(R.id.lv_scheduleMsg);

		ScheduleMessageModifyTask modify = createSchedule(controller, 20, 30);
		// The row joins the title, description, picked date, time written as "20 : 30", and the
		// occurrence label.
		assertEquals(Arrays.asList("Match day Bring your boots 15-1-2030 20 : 30 Weekly"), rows(list));
		// held keeps the server's first schedule, so its time can be compared after the edit.
		JSONObject held = server.state().getJSONArray("schedules").getJSONObject(0);
		assertEquals("3 Match day Bring your boots weekly", held.getString("groupId") + " " + held.getString("title") + " "
				+ held.getString("message") + " " + held.getString("occurrence"));

		list.performItemClick(null, 0, 0);
		modify = modify(controller);
		((EditText) modify.findViewById(R.id.txt_schedule_description)).setText("Bring boots and water");
		modify.findViewById(R.id.btn_time).performClick();
		ShadowDialog.getLatestDialog().cancel(); // the time stays 20:30
		// An edit is saved with btn_save. Creating a schedule uses btn_done instead.
		modify.getSupportActionBar().getCustomView().findViewById(R.id.btn_save).performClick();
		back(controller, modify);
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("Match day Bring boots and water "));
		assertEquals("Bring boots and water", server.state().getJSONArray("schedules").getJSONObject(0).getString("message"));
		// The stored time must not change, since the cancelled time picker left 20:30 in place.
		assertEquals(held.getString("time"), server.state().getJSONArray("schedules").getJSONObject(0).getString("time"));

		list.performItemClick(null, 0, 0);
		modify = modify(controller);
		modify.findViewById(R.id.btn_delete).performClick();
		confirm();
		back(controller, modify);
		// After the delete, both the list and the server's schedules array are empty.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, server.state().getJSONArray("schedules").length());
	}

	@Test
	public void scheduleOnTheFullHourKeepsThatHour() throws Exception {
		ApiServer server = Host.fresh();
		Host.signIn("1");
		ActivityController<GroupTab> controller = openGroup(groupsTab(), "Futsal Friends");
		tab(controller.get(), 3);
		// The time button shows "21:00" with a zero-padded minute.
		assertEquals("21:00", text(createSchedule(controller, 21, 0), R.id.btn_time));
		// The expected value is the picked local date at 21:00 in epoch seconds. clear() zeroes
		// the seconds and milliseconds, and dividing the millis by 1000 gives the whole seconds
		// the server stores as text.
		Calendar at = Calendar.getInstance();
		at.clear();
		at.set(2030, 0, 15, 21, 0);
		assertEquals(String.valueOf(at.getTimeInMillis() / 1000), server.state().getJSONArray("schedules").getJSONObject(0).getString("time"));
	}

	/** A weekly schedule "Match day" on 15 January 2030 at the time set in the picker, saved from the schedule tab. */
	private static ScheduleMessageModifyTask createSchedule(ActivityController<GroupTab> controller, int hour, int minute) {
		// The add button starts the schedule screen. modify pauses the GroupTab and launches that
		// screen from the started intent.
		controller.get().getSupportActionBar().getCustomView().findViewById(R.id.btn_add).performClick();
		ScheduleMessageModifyTask modify = modify(controller);
		((EditText) modify.findViewById(R.id.txt_schedule_title)).setText("Match day");
		((EditText) modify.findViewById(R.id.txt_schedule_description)).setText("Bring your boots");
		modify.findViewById(R.id.btn_date).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 0, 15);
		// confirm applies the updated date through the dialog's positive button. The time picker
		// below works the same way.
		confirm();
		modify.findViewById(R.id.btn_time).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(hour, minute);
		confirm();
		modify.findViewById(R.id.btn_occurrence).performClick();
		// Row 3 of the occurrence list is the choice that the server stores as weekly.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
		// idle lets the list choice reach the screen before Done is tapped.
		Host.idle();
		modify.getSupportActionBar().getCustomView().findViewById(R.id.btn_done).performClick();
		// back waits for the schedule screen to finish, then resumes the GroupTab.
		back(controller, modify);
		return modify;
	}

	/** MainTab for the signed-in user, on its Groups tab with the synced list shown. */
	private static MainTab groupsTab() {
		final MainTab main = Host.launch(MainTab.class, new Intent(Host.app(), MainTab.class));
		// Navigation item 1 is the Groups tab.
		main.getSupportActionBar().setSelectedNavigationItem(1);
		// More than one row means the synced groups have arrived, since the list also holds a row
		// without a group name.
		Host.await("the group list", () -> ((ListView) main.findViewById(R.id.lst_MyGroups)).getCount() > 1);
		return main;
	}

	/** Taps the group's row in the Groups tab; the GroupTab it opens, shown. */
	private static ActivityController<GroupTab> openGroup(MainTab main, String name) {
		ListView list = (ListView) main.findViewById(R.id.lst_MyGroups);
		int row = names(list).indexOf(name);
		list.performItemClick(null, row, row);
		// Robolectric only records the started intent. Building the activity from it with setup()
		// runs create, start and resume, and shows it.
		ActivityController<GroupTab> group = Robolectric.buildActivity(GroupTab.class, shadowOf(main).getNextStartedActivity()).setup();
		Host.idle();
		return group;
	}

	/**
	 * Selects an action bar tab and lets the switch settle. In these tests index 1 is settings, 2
	 * is members and 3 is schedules.
	 */
	private static void tab(GroupTab group, int index) {
		group.getSupportActionBar().setSelectedNavigationItem(index);
		Host.idle();
	}

	/** A picture in the device's media store, and a gallery app that picks it. */
	private static Uri galleryPicture(Activity activity, int width, int height) throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "picture.png");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Inserting into the media store yields a URI whose DATA column holds a file path. The PNG
		// is written to that path, so reading the URI returns real pixels.
		Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor stored = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		stored.moveToFirst();
		File file = new File(stored.getString(0));
		stored.close();
		file.getParentFile().mkdirs();
		// The image is all black, which is enough because only its size is compared.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "com.example.gallery";
		gallery.activityInfo.name = "com.example.gallery.Pick";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
		return uri;
	}

	/** Futsal Friends' settings tab, for user 1, who owns the group. */
	private static GroupTab futsalSettings() {
		Host.signIn("1");
		GroupTab group = openGroup(groupsTab(), "Futsal Friends").get();
		tab(group, 1);
		return group;
	}

	/** The group photo is stored locally as the server's, and is the picture of that size. */
	private static void groupPhotoUploaded(ApiServer server, int width, int height) throws Exception {
		// Waiting for a value under ApiServer.HOST marks that the upload's answer has been stored
		// locally.
		Host.await("the photo stored", () -> local("3", "GROUPIMAGE").startsWith(ApiServer.HOST));
		assertEquals(server.group("3").getString("image"), local("3", "GROUPIMAGE"));
		// The image is fetched back from the server over HTTP, so the size check covers the
		// uploaded bytes.
		BufferedImage held = ImageIO.read(new URL(local("3", "GROUPIMAGE")));
		assertEquals(width, held.getWidth());
		assertEquals(height, held.getHeight());
	}

	/** Taps the shown dialog's positive button. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	/** The member names the list shows, in order. */
	private static List<String> members(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.contactNameMember);
			// Rows without a contactNameMember view are skipped, so the list holds only names.
			if (name != null)
				names.add(name.getText().toString());
		}
		return names;
	}

	/** The row of the member list with this name. */
	private static View memberRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Matches a row that shows a text exactly equal to name. The first such row wins.
			if (Host.texts(row).contains(name))
				return row;
		}
		throw new AssertionError(name + " not listed");
	}

	/** The schedule screen the schedule tab opened, shown over the paused GroupTab. */
	private static ScheduleMessageModifyTask modify(ActivityController<GroupTab> group) {
		// Pausing the GroupTab reflects the started screen covering it, and back resumes it later.
		group.pause();
		return Host.next(group.get(), ScheduleMessageModifyTask.class);
	}

	/** Waits for the schedule screen to finish and resumes the GroupTab under it. */
	private static void back(ActivityController<GroupTab> group, final ScheduleMessageModifyTask modify) {
		Host.await("the schedule saved", () -> modify.isFinishing());
		group.resume();
		Host.idle();
	}

	/** Types the answer into the shown dialog's field and taps its OK. */
	private static AlertDialog answer(String text) {
		// Uses the latest alert dialog, so it must be called right after the dialog opens.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		input(dialog).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		return dialog;
	}

	private static EditText input(AlertDialog dialog) {
		return Host.find(dialog.getWindow().getDecorView(), EditText.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A column of the group's row in the local database, or null without a row. */
	private static String local(String groupId, String column) {
		// Opens a new DatabaseManagement on every call and reads only the first row for the group.
		Cursor cursor = new DatabaseManagement(Host.app()).open().getMyGroups(groupId);
		// When moveToFirst returns false there is no row, which gives null. The leave check relies
		// on that.
		String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
		cursor.close();
		return value;
	}

	/** The server's member record of the user in the group, or null. */
	private static JSONObject member(ApiServer server, String groupId, String userId) throws Exception {
		// A linear search of the group's members, comparing userId as a string.
		JSONArray members = server.group(groupId).getJSONArray("members");
		for (int i = 0; i < members.length(); i++)
			if (members.getJSONObject(i).getString("userId").equals(userId))
				return members.getJSONObject(i);
		return null;
	}

	/** Taps the shown text view (e.g. an action bar item) with this text. */
	private static void tap(Activity activity, String text) {
		View found = find(activity.getWindow().getDecorView(), text);
		assertTrue(text + " not shown", found != null);
		found.performClick();
	}

	private static View find(View root, String text) {
		// Hidden subtrees are skipped, so only a visible view with exactly this text is found.
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		// The search is depth-first in child order, and the first match wins.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Makes the server stand-in answer every request with 503; the count of requests it turned away. */
	private static AtomicInteger serverDown() {
		final AtomicInteger count = new AtomicInteger();
		Host.serve(exchange -> {
			// The count goes up before the answer is sent, so settle can see a request the moment
			// it is turned away.
			count.incrementAndGet();
			// A length of -1 sends the 503 with no body.
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		return count;
	}

	/** Makes the server stand-in hold every request until the latch is counted down. */
	private static CountDownLatch serverHeld(final ApiServer server) {
		final CountDownLatch release = new CountDownLatch(1);
		Host.serve(exchange -> {
			try {
				// Each request blocks its server thread until release. The ApiServer then handles
				// it, so a held request still changes server data.
				release.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			server.handle(exchange);
		});
		return release;
	}

	/** Waits until the server has turned away this many requests and the app has taken the answers in. */
	private static void settle(String what, AtomicInteger failed, int count) throws Exception {
		// Reaching the count only shows that the server turned the request away. The sleep gives
		// the app's request thread time to receive the 503 before idle delivers the result.
		Host.await(what, () -> failed.get() >= count);
		Thread.sleep(300);
		Host.idle();
	}

	/** A chat push as GCM delivers it to the app. */
	private static void push(String groupId, String userId, String name, String message, String secretCode) {
		// The broadcast uses the GCM receive action, so the app's receiver for that action takes
		// it.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// chatmsgid is read and then incremented. chatmsgtime is in whole seconds.
		push.putExtra("type", "1").putExtra("groupId", groupId).putExtra("userId", userId).putExtra("name", name)
				.putExtra("message", message).putExtra("chatmsgid", String.valueOf(chatmsgid++))
				.putExtra("chatmsgtime", String.valueOf(System.currentTimeMillis() / 1000)).putExtra("chatuserphoto", "0");
		if (secretCode != null)
			push.putExtra("secretCode", secretCode);
		Host.app().sendBroadcast(push);
		// The id is read back from the intent because chatmsgid has already moved on.
		final String id = push.getStringExtra("chatmsgid");
		// Waiting until the message is in the local chat table means each push is complete before
		// the next step.
		Host.await("the push stored", () -> new DatabaseManagement(Host.app()).open().inGroupChat(id));
	}

	/** Another user's request to the server stand-in. */
	private static void post(String... params) throws Exception {
		// Every request starts with the app's accessKey. params alternate name and value, and only
		// the values are URL-encoded. An odd count throws at the last name.
		StringBuilder form = new StringBuilder("accessKey=" + Host.app().getString(R.string.accesskey));
		for (int i = 0; i < params.length; i += 2)
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpURLConnection http = (HttpURLConnection) new URL(ApiServer.HOST + "v1/index.php").openConnection();
		http.setDoOutput(true);
		OutputStream out = http.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// Reading the response code completes the request, so the server has applied it before the
		// test goes on.
		assertEquals(200, http.getResponseCode());
	}

	/** The texts of each row the list's adapter shows, joined. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(String.join(" ", Host.texts(list.getAdapter().getView(i, null, list))));
		return rows;
	}

	/** The group name each row of the Groups tab shows, "" for the ad row. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_group_name);
			// A row without txt_group_name gives "", which keeps indexes in line with the adapter
			// rows that openGroup clicks.
			names.add(name == null ? "" : name.getText().toString());
		}
		return names;
	}
}
