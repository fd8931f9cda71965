package com.quareVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.quareVel.system.DatabaseManagement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Test
	public void sentMessageShowsAsSentAndReachesTheServer() throws Exception {
		ApiServer server = Host.fresh();
		signIn("1");
		GroupTab group = openGroup(groupsTab(), "Futsal Friends");

		((EditText) group.findViewById(R.id.txt_msg)).setText("Bring the ball");
		group.findViewById(R.id.btn_send).performClick();

		final ListView chat = (ListView) group.findViewById(R.id.lst_chat);
		Host.await("the message sent", () -> row(chat, "Bring the ball").contains("Sent"));
		JSONArray held = server.group("3").getJSONArray("chat");
		JSONObject last = held.getJSONObject(held.length() - 1);
		assertEquals("Bring the ball", last.getString("message"));
		assertEquals("1", last.getString("userId"));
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
		Host.await("the group list", () -> ((ListView) main.findViewById(R.id.lst_MyGroups)).getCount() > 3);
		return main;
	}

	/** Taps the group's row in the Groups tab and shows the GroupTab it opens. */
	private static GroupTab openGroup(MainTab main, String name) {
		ListView list = (ListView) main.findViewById(R.id.lst_MyGroups);
		for (int i = 0; i < list.getCount(); i++)
			if (Host.texts(list.getAdapter().getView(i, null, list)).contains(name)) {
				list.performItemClick(null, i, i);
				GroupTab group = Host.next(main, GroupTab.class);
				Host.idle();
				return group;
			}
		throw new AssertionError(name + " not listed");
	}

	/** The texts of the chat row that shows the message, or none. */
	private static java.util.List<String> row(ListView chat, String message) {
		for (int i = 0; i < chat.getCount(); i++) {
			java.util.List<String> texts = Host.texts(chat.getAdapter().getView(i, null, chat));
			if (texts.contains(message))
				return texts;
		}
		return new java.util.ArrayList<String>();
	}
}
