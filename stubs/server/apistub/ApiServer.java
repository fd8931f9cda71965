// Stands in for the app's server: the HTTP API behind api_url (v1/index.php), feed_api_url (v1/feed.php)
// and image_url (uploaded photos), on 127.0.0.1:8765, seeded from stubs/server/seed.json, state in memory.
package apistub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ApiServer implements HttpHandler {

	public static final String HOST = "http://127.0.0.1:8765/";
	private static ApiServer running;

	private JSONObject seed;
	private JSONObject state;
	private long now;
	private int nextId;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();

	/** Starts the server once per JVM and returns it. A later class loader (e.g. Robolectric's sandbox) takes over the port's handler. */
	public static synchronized ApiServer start() {
		if (running != null)
			return running;
		try {
			ApiServer server = new ApiServer();
			server.reset();
			HttpServer http = (HttpServer) System.getProperties().get(ApiServer.class.getName());
			if (http == null) {
				final HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
				// The dispatcher thread inherits the daemon flag of the thread that starts it.
				Thread starter = new Thread(new Runnable() {
					public void run() {
						created.start();
					}
				});
				starter.setDaemon(true);
				starter.start();
				starter.join();
				System.getProperties().put(ApiServer.class.getName(), created);
				http = created;
			} else {
				http.removeContext("/");
			}
			http.createContext("/", server);
			running = server;
			return server;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Server stand-in on " + HOST);
		Thread.sleep(Long.MAX_VALUE);
	}

	/** Re-seeds the whole state from stubs/server/seed.json. */
	public synchronized void reset() {
		try {
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"));
			now = System.currentTimeMillis() / 1000;
			nextId = 1000;
			uploads.clear();
			codes.clear();
			state = new JSONObject();
			JSONArray users = new JSONArray();
			for (JSONObject s : each(seed.getJSONArray("users")))
				users.put(newUserRecord(s.getString("userId"), s.getString("deviceId"), s.getString("msisdn"))
						.put("name", s.getString("name")).put("coins", s.getInt("coins")));
			state.put("users", users);
			JSONArray groups = new JSONArray();
			for (JSONObject s : each(seed.getJSONArray("groups"))) {
				JSONObject g = new JSONObject(s.toString());
				JSONArray members = new JSONArray(), chat = new JSONArray();
				for (JSONObject m : each(s.getJSONArray("members")))
					members.put(newMember(m.optString("userId", "0"), m.optString("msisdn"), m.optString("name"))
							.put("onOff", m.optString("onOff", "1")).put("sms", m.optString("sms", "0")));
				if (!s.getString("groupType").equals("1"))
					for (JSONObject u : each(users))
						members.put(newMember(u.getString("userId"), "", ""));
				for (JSONObject c : each(s.getJSONArray("chat")))
					chat.put(new JSONObject().put("chatmsgid", id()).put("userId", c.getString("userId"))
							.put("message", c.getString("message")).put("chattime", String.valueOf(now + c.getLong("at"))));
				groups.put(g.put("members", members).put("chat", chat));
			}
			state.put("groups", groups);
			JSONArray matches = new JSONArray();
			for (JSONObject s : each(seed.getJSONArray("matches")))
				matches.put(new JSONObject(s.toString()).put("matchStartDate", String.valueOf(now + s.getLong("startAt")))
						.put("predictionEndDate", String.valueOf(now + s.getLong("endAt"))));
			state.put("matches", matches);
			JSONArray predictions = new JSONArray();
			for (JSONObject s : each(seed.getJSONArray("predictions")))
				predictions.put(new JSONObject().put("userId", s.getString("userId")).put("mdid", s.getString("mdid"))
						.put("predictScore", s.getString("predictScore")).put("coins", s.getInt("coins"))
						.put("created", String.valueOf(now + s.getLong("at"))));
			state.put("predictions", predictions);
			state.put("schedules", new JSONArray()).put("payments", new JSONArray());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A copy of the whole state: users, groups (members, chat), matches, predictions, schedules, payments. */
	public synchronized JSONObject state() {
		try {
			return new JSONObject(state.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A copy of one user (userId, deviceId, msisdn, name, email, birthday, photo, coins, online, notification), or null. */
	public JSONObject user(String userId) {
		return find(state().optJSONArray("users"), "userId", userId);
	}

	/** A copy of one group (with members and chat), or null. */
	public JSONObject group(String groupId) {
		return find(state().optJSONArray("groups"), "groupId", groupId);
	}

	public void handle(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath();
		String type = "application/json; charset=UTF-8";
		int status = 200;
		byte[] body;
		synchronized (this) {
			try {
				if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) {
					body = uploads.get(path.substring(9));
					type = path.endsWith(".png") ? "image/png" : "image/jpeg";
				} else if (path.equals("/v1/index.php")) {
					body = api(form(exchange)).toString().getBytes("UTF-8");
				} else if (path.equals("/v1/feed.php")) {
					body = tweets(form(exchange)).toString().getBytes("UTF-8");
				} else {
					status = 404;
					body = "Not found".getBytes("UTF-8");
					type = "text/plain";
				}
			} catch (Exception e) {
				System.err.println("apistub: " + path + ": " + e);
				body = "{\"statusCode\":\"0\"}".getBytes();
			}
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private JSONObject api(Map<String, String> p) throws Exception {
		JSONObject r = new JSONObject().put("statusCode", "1");
		if (!seed.getString("accessKey").equals(p.get("accessKey")))
			return r.put("statusCode", "0");
		String uid = p.get("userId");
		JSONArray users = state.getJSONArray("users"), groups = state.getJSONArray("groups");
		JSONObject u = uid == null ? null : find(users, "userId", uid);
		JSONObject g = find(groups, "groupId", p.get("groupId"));
		String action = p.get("action");
		switch (action) {
		// users
		case "autoRegistration":
			return r.put("userId", newUser(p.get("deviceId"), "").getString("userId"));
		case "getConfirmationCode": {
			String code = String.valueOf(1000 + random.nextInt(9000));
			codes.put(p.get("msisdn"), code);
			return r.put("confirmationCode", code).put("modemMSISDN", seed.getString("modemMSISDN"));
		}
		case "verifyConfirmationCode": {
			String msisdn = p.get("msisdn"), device = p.get("deviceId");
			if (!p.get("confirmationCode").equals(codes.get(msisdn)))
				return r.put("statusCode", "2");
			codes.remove(msisdn);
			u = find(users, "msisdn", msisdn);
			if (u == null && device.length() > 0)
				u = find(users, "deviceId", device);
			if (u == null)
				u = newUser(device, msisdn);
			u.put("msisdn", msisdn);
			if (device.length() > 0)
				u.put("deviceId", device);
			for (JSONObject group : each(groups))
				for (JSONObject m : each(group.getJSONArray("members")))
					if (m.getString("userId").equals("0") && m.getString("msisdn").equals(msisdn)) {
						if (member(group, u.getString("userId")) != null)
							remove(group.getJSONArray("members"), m);
						else
							m.put("userId", u.getString("userId")).put("msisdn", "").put("name", "");
					}
			return r.put("userId", u.getString("userId"));
		}
		case "editUsername":
			u.put("name", p.get("name"));
			return r;
		case "editUserEmail":
			u.put("email", p.get("email"));
			return r;
		case "editUserBirthday":
			u.put("birthday", p.get("name"));
			return r;
		case "editUserPhoto":
			u.put("photo", upload(p.get("image")));
			return r.put("photo", HOST + u.getString("photo"));
		case "editDeviceid":
			u.put("deviceId", p.get("deviceId"));
			return r;
		case "notification":
			if ("1".equals(p.get("type")))
				u.put("notification", p.get("notification"));
			return r.put("notification", u.getString("notification"));
		case "onOffDefaultGroups":
			u.put("online", p.get("setting"));
			return r;
		case "getConfiguration":
			return r.put("configuration", seed.getJSONObject("configuration"));
		// coins
		case "getCliquePoints":
			return r.put("cliquePoints", String.valueOf(u.getInt("coins")))
					.put("requestGCMID", u.getString("deviceId").length() == 0 ? "1" : "0");
		case "getDailyReward": {
			String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			int reward = 0;
			if (!day.equals(u.getString("rewardDay"))) {
				reward = seed.getInt("dailyReward");
				u.put("rewardDay", day).put("coins", u.getInt("coins") + reward);
			}
			return r.put("reward", String.valueOf(reward));
		}
		case "setPrediction": {
			String mdid = p.get("matchId");
			int coins = Integer.parseInt(p.get("predictCoins"));
			for (JSONObject pr : each(state.getJSONArray("predictions")))
				if (pr.getString("userId").equals(uid) && pr.getString("mdid").equals(mdid))
					return r.put("statusCode", "4");
			if (u.getInt("coins") < coins)
				return r.put("statusCode", "3");
			u.put("coins", u.getInt("coins") - coins);
			state.getJSONArray("predictions").put(new JSONObject().put("userId", uid).put("mdid", match(mdid).getString("mdid"))
					.put("predictScore", p.get("predictScore")).put("coins", coins).put("created", String.valueOf(System.currentTimeMillis() / 1000)));
			return r.put("pointsDeducted", String.valueOf(coins));
		}
		case "getInAppProductsDetails": {
			JSONArray list = new JSONArray();
			for (JSONObject product : each(seed.getJSONArray("products")))
				list.put(new JSONObject().put("productTitle", product.getString("productTitle")));
			return r.put("productDetails", list);
		}
		case "setPaymentDetails": {
			JSONObject pay = new JSONObject().put("paymentId", id()).put("userId", uid).put("productId", p.get("productId"))
					.put("status", "1").put("orderNo", "").put("credited", false);
			state.getJSONArray("payments").put(pay);
			return r.put("paymentId", pay.getString("paymentId"));
		}
		case "updatePaymentDetails": {
			JSONObject pay = find(state.getJSONArray("payments"), "paymentId", p.get("paymentId"));
			if ("2".equals(p.get("status")) && !pay.getBoolean("credited")) {
				JSONObject buyer = find(users, "userId", pay.getString("userId"));
				buyer.put("coins", buyer.getInt("coins") + find(seed.getJSONArray("products"), "productId", pay.getString("productId")).getInt("coins"));
				pay.put("credited", true);
			}
			pay.put("status", p.get("status")).put("orderNo", p.get("orderNo"));
			return r.put("paymentId", pay.getString("paymentId"));
		}
		// groups
		case "getGroupList": {
			JSONArray list = new JSONArray();
			for (JSONObject group : each(groups)) {
				JSONObject m = member(group, uid);
				if (m == null)
					continue;
				JSONArray chat = group.getJSONArray("chat");
				list.put(new JSONObject().put("groupName", group.getString("name")).put("groupId", group.getString("groupId"))
						.put("groupType", group.getString("groupType")).put("groupSize", String.valueOf(group.getJSONArray("members").length()))
						.put("totalUnread", "0").put("onOff", m.getString("onOff")).put("chatroomId", group.getString("chatroomId"))
						.put("sms", m.getString("sms")).put("image", group.getString("image")).put("ownerUid", group.getString("ownerUid"))
						.put("latestChatTime", chat.length() == 0 ? "0" : chat.getJSONObject(chat.length() - 1).getString("chattime")));
			}
			if (list.length() == 0)
				return r.put("statusCode", "3").put("statusText", "No group");
			return r.put("statusText", "Success").put("groupList", list);
		}
		case "getMemberListByPatch": {
			if (g == null || member(g, uid) == null)
				return r.put("statusCode", "3");
			JSONArray members = g.getJSONArray("members"), list = new JSONArray();
			int from = Integer.parseInt(p.get("totalItem"));
			if (from >= members.length())
				return r.put("statusCode", "2").put("moreList", "0");
			for (int i = from; i < Math.min(from + 10, members.length()); i++) {
				JSONObject m = members.getJSONObject(i);
				if (m.getString("userId").equals("0")) {
					list.put(new JSONObject().put("name", m.getString("name")).put("photo", "0").put("userId", "0")
							.put("msisdn", m.getString("msisdn")).put("status", "2"));
				} else {
					JSONObject mu = find(users, "userId", m.getString("userId"));
					list.put(new JSONObject().put("name", mu.getString("name")).put("photo", mu.getString("photo"))
							.put("userId", mu.getString("userId")).put("msisdn", mu.getString("msisdn")).put("status", mu.getString("online")));
				}
			}
			return r.put("moreList", from + 10 < members.length() ? "1" : "0").put("memberList", list);
		}
		case "addMember":
			for (JSONObject n : each(new JSONArray(p.get("memberList")))) {
				String msisdn = n.getString("msisdn");
				if (memberByNumber(g, msisdn) != null)
					continue;
				JSONObject known = find(users, "msisdn", msisdn);
				g.getJSONArray("members").put(known != null ? newMember(known.getString("userId"), "", "") : newMember("0", msisdn, n.getString("name")));
			}
			return r;
		case "dismissMember": {
			JSONObject m = memberByNumber(g, p.get("mobileno"));
			if (!g.getString("ownerUid").equals(uid) || m == null)
				return r.put("statusCode", "2");
			remove(g.getJSONArray("members"), m);
			return r;
		}
		case "editGroupName":
			if (!g.getString("ownerUid").equals(uid))
				return r.put("statusCode", "2");
			g.put("name", p.get("name"));
			return r;
		case "editGroupPhoto":
			if (!g.getString("ownerUid").equals(uid))
				return r.put("statusCode", "2");
			g.put("image", HOST + upload(p.get("image")));
			return r.put("photo", g.getString("image"));
		case "onOffSetting":
			member(g, uid).put("onOff", p.get("setting"));
			return r;
		case "smsSetting":
			for (JSONObject group : each(groups))
				if ((g == null || g == group) && member(group, uid) != null)
					member(group, uid).put("sms", p.get("setting"));
			return r;
		case "quitGroup":
			remove(g.getJSONArray("members"), member(g, uid));
			return r;
		case "groupChat": {
			JSONObject msg = new JSONObject().put("chatmsgid", id()).put("userId", uid).put("message", p.get("message"))
					.put("chattime", String.valueOf(System.currentTimeMillis() / 1000));
			find(groups, "chatroomId", p.get("chatroomid")).getJSONArray("chat").put(msg);
			return r.put("chatmsgid", msg.getString("chatmsgid")).put("chattime", msg.getString("chattime")).put("tid", msg.getString("chatmsgid"));
		}
		case "createScheduleMessage": {
			JSONObject s = new JSONObject().put("scheduleId", id()).put("userId", uid).put("groupId", g.getString("groupId"));
			state.getJSONArray("schedules").put(schedule(s, p));
			return r.put("scheduleId", s.getString("scheduleId"));
		}
		case "editScheduleMessage":
		case "deleteScheduleMessage": {
			JSONObject s = find(state.getJSONArray("schedules"), "scheduleId", p.get("scheduleId"));
			if (s == null || !s.getString("userId").equals(uid))
				return r.put("statusCode", "2");
			if (action.equals("editScheduleMessage"))
				schedule(s, p);
			else
				remove(state.getJSONArray("schedules"), s);
			return r;
		}
		case "getScheduleMessage": {
			JSONArray list = new JSONArray();
			for (JSONObject s : each(state.getJSONArray("schedules")))
				if (s.getString("userId").equals(uid))
					list.put(new JSONObject().put("groupId", s.getString("groupId")).put("scheduleId", s.getString("scheduleId"))
							.put("title", s.getString("title")).put("message", s.getString("message")).put("time", s.getString("time")));
			return r.put("scheduleList", list);
		}
		// predictions
		case "getMatchesList": {
			JSONArray list = new JSONArray();
			for (JSONObject m : each(state.getJSONArray("matches")))
				if (m.getString("league").equals(p.get("leagueId")))
					list.put(new JSONObject().put("mdid", m.getString("mdid")).put("teamNameA", m.getString("teamA"))
							.put("teamJerseyA", m.getString("jerseyA")).put("teamNameB", m.getString("teamB"))
							.put("teamJerseyB", m.getString("jerseyB")).put("finalScore", m.getString("finalScore"))
							.put("matchStartDate", m.getString("matchStartDate")));
			return r.put("leagueTitle", find(seed.getJSONArray("leagues"), "leagueId", p.get("leagueId")).getString("title"))
					.put("matchesList", list);
		}
		case "getMatchDetails": {
			JSONObject m = match(p.get("matchId"));
			return r.put("matchDetails", new JSONArray().put(details(m).put("jerseyTeamA", m.getString("jerseyA"))
					.put("jerseyTeamB", m.getString("jerseyB")).put("predictionEndDate", m.getString("predictionEndDate"))));
		}
		case "getPredictionHistory": {
			JSONArray list = new JSONArray();
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject pr : each(state.getJSONArray("predictions")))
				if (pr.getString("userId").equals(uid))
					mine.add(0, pr);
			for (JSONObject pr : mine) {
				JSONObject m = match(pr.getString("mdid"));
				list.put(new JSONObject().put("mdid", m.getString("mdid")).put("matchTitle", m.getString("teamA") + " vs " + m.getString("teamB"))
						.put("predictScore", pr.getString("predictScore")).put("predictStatus", won(pr) ? "1" : "0")
						.put("created", pr.getString("created")).put("TeamA", m.getString("teamA")).put("teamColorA", m.getString("colorA"))
						.put("TeamB", m.getString("teamB")).put("teamColorB", m.getString("colorB")).put("finalScore", m.getString("finalScore")));
			}
			return r.put("predictionHistory", list);
		}
		case "getPredictionRanking": {
			JSONObject m = match(p.get("matchId"));
			final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			int total = 0;
			for (JSONObject pr : each(state.getJSONArray("predictions")))
				if (pr.getString("mdid").equals(m.getString("mdid"))) {
					String score = pr.getString("predictScore");
					counts.put(score, counts.containsKey(score) ? counts.get(score) + 1 : 1);
					total++;
				}
			JSONArray list = new JSONArray();
			for (String score : sortedByCount(counts))
				list.put(new JSONObject().put("ranking", String.valueOf(list.length() + 1)).put("predictScore", score)
						.put("predictStatus", score.equals(m.getString("finalScore")) ? "1" : "0")
						.put("Percentage", String.valueOf(Math.round(counts.get(score) * 100f / total))));
			return r.put("matchDetails", new JSONArray().put(details(m))).put("predictionRanking", list);
		}
		case "getWinnersList": {
			Map<String, Integer> wins = new LinkedHashMap<String, Integer>();
			for (JSONObject pr : each(state.getJSONArray("predictions")))
				if (won(pr))
					wins.put(pr.getString("userId"), wins.containsKey(pr.getString("userId")) ? wins.get(pr.getString("userId")) + 1 : 1);
			JSONArray list = new JSONArray();
			for (String winner : sortedByCount(wins))
				list.put(new JSONObject().put("winnerName", find(users, "userId", winner).getString("name")));
			return r.put("winnersList", list);
		}
		// news
		case "getNewsFeedV2": {
			JSONArray list = new JSONArray();
			for (JSONObject n : each(seed.getJSONArray("news")))
				list.put(new JSONObject().put("feedId", n.getString("feedId")).put("feedTitle", n.getString("feedTitle"))
						.put("feedImage", n.getString("feedImage")).put("feedURL", n.getString("feedURL"))
						.put("feedType", n.getString("feedType")).put("postDate", String.valueOf((now + n.getLong("at")) * 1000)));
			return r.put("list", list).put("banners", seed.getJSONArray("banners"));
		}
		default:
			return r.put("statusCode", "0");
		}
	}

	/** feed_api_url: tweets with feed_id above the N of "feed_id > N" in condition, newest first, up to limit. */
	private JSONObject tweets(Map<String, String> p) throws Exception {
		Matcher after = Pattern.compile("feed_id\\s*>\\s*(\\d+)").matcher(p.get("condition"));
		long last = after.find() ? Long.parseLong(after.group(1)) : 0;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject t : each(seed.getJSONArray("tweets")))
			if (t.getLong("feed_id") > last)
				found.add(t);
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("at"), a.optLong("at"));
			}
		});
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray feed = new JSONArray();
		for (JSONObject t : found.subList(0, Math.min(found.size(), Integer.parseInt(p.get("limit")))))
			feed.put(new JSONObject().put("feed_id", t.getString("feed_id")).put("feeder_id", t.getString("feeder_id"))
					.put("name", t.getString("name")).put("alias", t.getString("alias")).put("pict", t.getString("pict"))
					.put("feed", t.getString("feed")).put("create_date", format.format(new Date((now + t.getLong("at")) * 1000))));
		return new JSONObject().put("success", "1").put("feed", feed);
	}

	private JSONObject newUserRecord(String userId, String deviceId, String msisdn) throws Exception {
		return new JSONObject().put("userId", userId).put("deviceId", deviceId).put("msisdn", msisdn).put("name", "user@" + userId)
				.put("email", "").put("birthday", "0").put("photo", "0").put("coins", seed.getInt("newUserCoins"))
				.put("online", "0").put("notification", "1").put("rewardDay", "");
	}

	/** A new user, who joins every default group (types 2 and 3). */
	private JSONObject newUser(String deviceId, String msisdn) throws Exception {
		JSONObject u = newUserRecord(id(), deviceId, msisdn);
		state.getJSONArray("users").put(u);
		for (JSONObject group : each(state.getJSONArray("groups")))
			if (!group.getString("groupType").equals("1"))
				group.getJSONArray("members").put(newMember(u.getString("userId"), "", ""));
		return u;
	}

	/** A registered member has a userId; one invited by number has userId "0", msisdn and name. */
	private static JSONObject newMember(String userId, String msisdn, String name) throws Exception {
		return new JSONObject().put("userId", userId).put("msisdn", msisdn).put("name", name).put("onOff", "1").put("sms", "0");
	}

	private static JSONObject member(JSONObject group, String userId) throws Exception {
		return "0".equals(userId) ? null : find(group.getJSONArray("members"), "userId", userId);
	}

	private JSONObject memberByNumber(JSONObject group, String msisdn) throws Exception {
		for (JSONObject m : each(group.getJSONArray("members"))) {
			String number = m.getString("userId").equals("0") ? m.getString("msisdn")
					: find(state.getJSONArray("users"), "userId", m.getString("userId")).getString("msisdn");
			if (number.equals(msisdn))
				return m;
		}
		return null;
	}

	private JSONObject match(String mdid) throws Exception {
		return find(state.getJSONArray("matches"), "mdid", mdid);
	}

	private JSONObject details(JSONObject m) throws Exception {
		return new JSONObject().put("leagueTitle", find(seed.getJSONArray("leagues"), "leagueId", m.getString("league")).getString("title"))
				.put("matchTitle", m.getString("teamA") + " vs " + m.getString("teamB")).put("TeamA", m.getString("teamA"))
				.put("TeamB", m.getString("teamB")).put("colorTeamA", m.getString("colorA")).put("colorTeamB", m.getString("colorB"))
				.put("matchStartDate", m.getString("matchStartDate"));
	}

	private boolean won(JSONObject prediction) throws Exception {
		return prediction.getString("predictScore").equals(match(prediction.getString("mdid")).getString("finalScore"));
	}

	private static List<String> sortedByCount(final Map<String, Integer> counts) {
		List<String> keys = new ArrayList<String>(counts.keySet());
		Collections.sort(keys, new Comparator<String>() {
			public int compare(String a, String b) {
				return counts.get(b) - counts.get(a);
			}
		});
		return keys;
	}

	private static JSONObject schedule(JSONObject s, Map<String, String> p) throws Exception {
		return s.put("title", p.get("title")).put("message", p.get("message")).put("time", p.get("start")).put("occurrence", p.get("occurrence"));
	}

	/** Keeps a base64 image and returns its path under image_url, e.g. uploads/1003.png. */
	private String upload(String base64) {
		byte[] bytes = Base64.getMimeDecoder().decode(base64);
		String name = id() + (bytes.length > 1 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' ? ".png" : ".jpg");
		uploads.put(name, bytes);
		return "uploads/" + name;
	}

	private String id() {
		return String.valueOf(nextId++);
	}

	private static JSONObject find(JSONArray array, String key, String value) {
		for (JSONObject o : each(array))
			if (o.optString(key).equals(value))
				return o;
		return null;
	}

	private static List<JSONObject> each(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(array.optJSONObject(i));
		return list;
	}

	private static void remove(JSONArray array, JSONObject o) {
		for (int i = 0; i < array.length(); i++)
			if (array.opt(i) == o)
				array.remove(i);
	}

	private static Map<String, String> form(HttpExchange exchange) throws Exception {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (pair.length() > 0)
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}
}
