package com.quareVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.quareVel.system.DatabaseManagement;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	private static int chatmsgid = 5000;

	@Test
	public void groupsTabListsTheSyncedGroupsWithSnippetsAndUnreadCounts() throws Exception {
		Host.fresh();
		signIn("1");
		MainTab main = groupsTab();
		ListView list = (ListView) main.findViewById(R.id.lst_MyGroups);
		assertEquals(Arrays.asList("Futsal Friends", "Tebak Skor", "News Feed", ""), names(list));

		push("3", "3", "Ahmad", "See you at 8", "50001");
		Host.await("the snippet", () -> rows(list).get(0).startsWith("1 Futsal Friends ") && rows(list).get(0).endsWith(" Ahmad : See you at 8"));

		// Dewi adds Budi to her group; the pending update makes Sync fetch the list again
		post("userId", "4", "groupId", "4", "action", "addMember", "memberList", "[{\"name\":\"Budi\",\"msisdn\":\"60123456701\"}]");
		tap(main, "Sync");
		Host.await("the new group", () -> names(list).contains("Family"));
	}

	@Test
	public void groupSearchFindsAGroupByNameAndByAMessage() throws Exception {
		Host.fresh();
		signIn("1");
		MainTab main = groupsTab();
		final ListView list = (ListView) main.findViewById(R.id.lst_MyGroups);
		push("1", "2", "Siti", "Who wins tonight?", null);
		push("1", "3", "Ahmad", "Arsenal for sure", null);
		Host.await("the latest snippet", () -> rows(list).get(0).endsWith("Ahmad : Arsenal for sure"));
		SearchView search = (SearchView) main.searchMyGroupsMenuItem.getActionView();
		assertTrue(search.isShown());

		search.setQuery("futsal", false);
		Host.await("the group found by name", () -> names(list).equals(Arrays.asList("Futsal Friends", "")));
		search.setQuery("tonight", false);
		Host.await("the group found by message", () -> rows(list).size() == 2 && rows(list).get(0).contains("Tebak Skor"));
		assertTrue(rows(list).get(0), rows(list).get(0).contains("Siti : Who wins tonight?"));
	}

	/** Budi signed in; registration also leaves the device's push registration id on the user row. */
	private static void signIn(String userId) {
		Host.signIn(userId);
		new DatabaseManagement(Host.app()).open().setRegID(userId, "");
	}

	/** MainTab for the signed-in user, on its Groups tab with the synced list shown. */
	private static MainTab groupsTab() {
		final MainTab main = Host.launch(MainTab.class, new Intent(Host.app(), MainTab.class));
		main.getSupportActionBar().setSelectedNavigationItem(1);
		Host.await("the group list", () -> ((ListView) main.findViewById(R.id.lst_MyGroups)).getCount() > 1);
		return main;
	}

	/** Taps the shown text view (e.g. an action bar item) with this text. */
	private static void tap(Activity activity, String text) {
		View found = find(activity.getWindow().getDecorView(), text);
		assertTrue(text + " not shown", found != null);
		found.performClick();
	}

	private static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
			if (find(((ViewGroup) root).getChildAt(i), text) != null)
				return find(((ViewGroup) root).getChildAt(i), text);
		return null;
	}

	/** A chat push as GCM delivers it to the app. */
	private static void push(String groupId, String userId, String name, String message, String secretCode) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("type", "1").putExtra("groupId", groupId).putExtra("userId", userId).putExtra("name", name)
				.putExtra("message", message).putExtra("chatmsgid", String.valueOf(chatmsgid++))
				.putExtra("chatmsgtime", String.valueOf(System.currentTimeMillis() / 1000)).putExtra("chatuserphoto", "0");
		if (secretCode != null)
			push.putExtra("secretCode", secretCode);
		Host.app().sendBroadcast(push);
		final String id = push.getStringExtra("chatmsgid");
		Host.await("the push stored", () -> new DatabaseManagement(Host.app()).open().inGroupChat(id));
	}

	/** Another user's request to the server stand-in. */
	private static void post(String... params) throws Exception {
		StringBuilder form = new StringBuilder("accessKey=" + Host.app().getString(R.string.accesskey));
		for (int i = 0; i < params.length; i += 2)
			form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpURLConnection http = (HttpURLConnection) new URL(ApiServer.HOST + "v1/index.php").openConnection();
		http.setDoOutput(true);
		OutputStream out = http.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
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
			names.add(name == null ? "" : name.getText().toString());
		}
		return names;
	}
}
