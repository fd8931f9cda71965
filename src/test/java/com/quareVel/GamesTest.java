/*
 * Drives the app's game screens end to end under Robolectric against the ApiServer that Host.fresh
 * returns: MainTab start-up, leagues and matches, predictions, history, ranking, news feed and
 * coin purchases. A test resets the app, seeds the local database with signIn or unregistered,
 * then launches screens and uses Host.await because network work finishes on background threads.
 * The helpers seed and state reach the server's private JSON by reflection, so a test can change
 * an answer before a screen asks for it. The @After methods undo switches that outlive a test:
 * IabHelper's paid flag and the JVM-wide uncaught-exception handler.
 */
package com.quareVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.gcm.GCMRegistrar;
import com.quareVel.inappbilling.util.IabHelper;
import com.quareVel.system.DatabaseManagement;
import com.quareVel.system.DateTimeUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	@After
	public void unpaid() {
		// The purchase test turns the paid flag on; clearing it keeps later purchase flows unpaid.
		IabHelper.setPaidForTesting(false);
	}

	@After
	public void noCrashWatch() {
		// crashes() installs a handler for every thread in the JVM, so it is removed here to keep
		// later tests' thread deaths out of a stale list.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@Test
	public void mainTabSendsTheNewPushIdOffersTheUpdateAndGivesTheDailyReward() throws Exception {
		final ApiServer server = Host.fresh();
		DatabaseManagement db = signIn("1", 1200);
		GCMRegistrar.register(Host.app());
		// pushId(true) waits until the registration id differs from the one signIn stored, so
		// regId is the new id that MainTab must report to the server.
		final String regId = pushId(true);
		// The configuration answer now names 2.0, which the test expects MainTab to treat as newer
		// than the installed app.
		seed(server).getJSONObject("configuration").put("androidversion", "2.0");

		MainTab main = Host.launch(MainTab.class, new Intent(Host.app(), MainTab.class));
		Host.await("the new push id on the server", () -> server.user("1").getString("deviceId").equals(regId));
		Host.await("the update dialog", () -> dialog("Update Required") != null);
		Host.await("the reward dialog", () -> dialog("Daily Reward") != null);
		assertEquals("50 coins are yours for today!", shadowOf(dialog("Daily Reward")).getMessage().toString());
		// 1200 seeded coins plus the 50-coin daily reward gives 1250 on the server, in the local
		// cache and on screen.
		assertEquals(1250, server.user("1").getInt("coins"));
		assertEquals("1250", db.getCliquePoints());
		assertEquals("1250", balance(main));
	}

	@Test
	public void mainTabOffersTheUpdateForAVersionWithThreeParts() throws Exception {
		ApiServer server = Host.fresh();
		signIn("1", 1200);
		// A version with three parts must still be compared and trigger the update dialog.
		seed(server).getJSONObject("configuration").put("androidversion", "1.0.1");
		Host.launch(MainTab.class, new Intent(Host.app(), MainTab.class));
		Host.await("the update dialog", () -> dialog("Update Required") != null);
	}

	@Test
	public void turningTheScreenDuringTheFirstRunRegistrationWaitDoesNotCrash() throws Exception {
		final DatabaseManagement db = unregistered();
		final List<Throwable> crashes = crashes();
		ActivityController<MainTab> main = Robolectric.buildActivity(MainTab.class, new Intent(Host.app(), MainTab.class)).setup();
		// Recreating while the first-run registration is still in flight replaces the activity
		// that started it.
		main.recreate();
		// main.get() is the recreated activity, so the wait only ends once the new instance shows
		// a balance and the user id is no longer "0".
		Host.await("the registration", () -> !db.GetUserID().equals("0") && balance(main.get()).length() > 0);
		// Comparing against an empty list prints any collected crash in the failure message.
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	@Test
	public void turningTheScreenJustBeforeTheFirstRunRegistrationShowsItsResultDoesNotCrash() throws Exception {
		final DatabaseManagement db = unregistered();
		ActivityController<MainTab> main = Robolectric.buildActivity(MainTab.class, new Intent(Host.app(), MainTab.class)).setup();
		// A 20-second deadline in nanoseconds bounds the manual poll below.
		long deadline = System.nanoTime() + 20_000_000_000L;
		while (db.getCliquePoints().equals("") && System.nanoTime() < deadline) // registered and coins fetched, not yet shown
			Thread.sleep(20);
		// The short pause moves the recreate close to the moment the registration result reaches
		// the screen.
		Thread.sleep(200);
		main.recreate();
		// Host.idle runs the main-looper work that the recreate and the result have queued.
		Host.idle();
		Host.await("the coins", () -> balance(main.get()).length() > 0);
	}

	@Test
	public void aFailedQuietCoinRefreshKeepsTheCachedCoins() throws Exception {
		Host.fresh();
		final DatabaseManagement db = signIn("99", 1200); // a user the server does not know: it answers statusCode "0"
		MainTab main = Host.launch(MainTab.class, new Intent(Host.app(), MainTab.class));
		Host.await("the winners list, which the coin refresh goes before", () -> db.getAllFromWinnersList().getCount() > 0);
		Host.idle();
		// The cached 1200 must survive the refresh that the unknown user makes fail.
		assertEquals("1200", db.getCliquePoints());
		assertEquals("1200", balance(main));

		InAppPurchaseCoinsActivity coins = Host.launch(InAppPurchaseCoinsActivity.class, new Intent(Host.app(), InAppPurchaseCoinsActivity.class));
		// The coin screen starts its own quiet refresh; drain waits for that task and Host.idle
		// then runs what it posted.
		drain();
		Host.idle();
		assertEquals("1200", db.getCliquePoints());
		assertEquals("1200", balance(coins));
	}

	@Test
	public void aLeagueTileListsThatLeaguesMatchesWithScoresAndTimes() throws Exception {
		ApiServer server = Host.fresh();
		signIn("1", 1200);
		final MatchesListActivity matches = league(home(), R.id.rl_Spanyol);

		Host.await("the league title", () -> text(matches, R.id.title).equals("Spanish League"));
		ListView list = (ListView) matches.findViewById(R.id.lv_matches_list);
		// Only the two Spanish matches are listed.
		assertEquals(2, list.getAdapter().getCount());
		// A row reads home team, score, colon, score, away team, start time; the played match
		// shows 1 and 1, the unplayed one dashes.
		assertEquals(Arrays.asList("Barcelona", "1", ":", "1", "Real Madrid", time(server, "21")), Host.texts(row(list, "Barcelona")));
		assertEquals(Arrays.asList("Sevilla", "-", ":", "-", "Valencia", time(server, "22")), Host.texts(row(list, "Sevilla")));
	}

	@Test
	public void aMatchWithAnOddScoreOrStartDateIsStillListed() throws Exception {
		ApiServer server = Host.fresh();
		signIn("1", 1200);
		// The live state is edited before the league screen asks for it, so the answer carries a
		// score in a different format and a start date that is not a number.
		JSONArray matches = state(server).getJSONArray("matches");
		for (int i = 0; i < matches.length(); i++) {
			if (matches.getJSONObject(i).getString("mdid").equals("21"))
				matches.getJSONObject(i).put("finalScore", "1-1");
			if (matches.getJSONObject(i).getString("mdid").equals("22"))
				matches.getJSONObject(i).put("matchStartDate", "soon");
		}
		MatchesListActivity league = league(home(), R.id.rl_Spanyol);
		ListView list = (ListView) league.findViewById(R.id.lv_matches_list);
		Host.idle();

		// The differently formatted score falls back to dashes while the match keeps its time.
		assertEquals(Arrays.asList("Barcelona", "-", ":", "-", "Real Madrid", time(server, "21")), Host.texts(row(list, "Barcelona")));
		// With a start date that is not a number, the row shows no time text at all, and the
		// prediction screen below shows an empty date.
		assertEquals(Arrays.asList("Sevilla", "-", ":", "-", "Valencia"), Host.texts(row(list, "Sevilla")));
		assertEquals("", text(open(league, R.id.lv_matches_list, "Sevilla", PredictionScore.class), R.id.tvMatchDatetime));
	}

	@Test
	public void aPredictionStakesCoinsAndASecondOneOnTheSameMatchIsRefused() throws Exception {
		ApiServer server = Host.fresh();
		DatabaseManagement db = signIn("1", 1200);
		MatchesListActivity matches = league(home(), R.id.rl_Inggris);
		final PredictionScore predict = open(matches, R.id.lv_matches_list, "Liverpool", PredictionScore.class);
		Host.await("the match", () -> text(predict, R.id.btnTeamA).equals("Liverpool"));
		assertEquals("Everton", text(predict, R.id.btnTeamB));
		assertEquals("English League", text(predict, R.id.title));
		assertEquals(time(server, "12"), text(predict, R.id.tvMatchDatetime));
		// This balance is what home() left: the 1200 seeded by signIn plus the daily reward.
		assertEquals("1250", db.getCliquePoints()); // 1200 and the daily reward

		((NumberPicker) predict.findViewById(R.id.npTeamA)).setValue(2);
		((NumberPicker) predict.findViewById(R.id.npTeamB)).setValue(1);
		((SeekBar) predict.findViewById(R.id.sbPredictCoins)).setProgress(120);
		// The seek bar was set to 120, but the screen shows a stake of 100.
		assertEquals("100", text(predict, R.id.tvCurrentCoins));
		confirm(predict);
		// The confirmed prediction ends by starting the history screen; Host.next then takes that
		// intent.
		Host.await("the prediction history", () -> shadowOf(predict).peekNextStartedActivity() != null);
		Host.next(predict, PredictionHistory.class);
		JSONArray predictions = server.state().getJSONArray("predictions");
		JSONObject mine = predictions.getJSONObject(predictions.length() - 1);
		// The server's last prediction records the user, the match, the picker score 2 and 1 as
		// "2:1", and the 100-coin stake.
		assertEquals(Arrays.asList("1", "12", "2:1", 100), Arrays.asList(mine.get("userId"), mine.get("mdid"), mine.get("predictScore"), mine.get("coins")));
		// 1250 minus the 100 staked gives 1150.
		assertEquals(1150, server.user("1").getInt("coins"));
		assertEquals("1150", db.getCliquePoints());

		// A second confirm on match 12 must be refused, so both balances stay at 1150.
		confirm(predict);
		Host.await("the predicted-before dialog", () -> dialog("Predicted before") != null);
		assertEquals(1150, server.user("1").getInt("coins"));
		assertEquals("1150", db.getCliquePoints());
	}

	@Test
	public void withNoCachedCoinsThePredictionScreenOpensWithAStakeOfNone() throws Exception {
		Host.fresh();
		Host.signIn("1");
		// No coins were cached for this user, unlike signIn, so the stake shown is "0".
		PredictionScore predict = Host.launch(PredictionScore.class, predict("12"));
		assertEquals("0", text(predict, R.id.tvCurrentCoins));
	}

	@Test
	public void goingFromThePredictionToTheHistoryAndBackKeepsTheUserOnline() throws Exception {
		ApiServer server = Host.fresh();
		signIn("1", 1200);
		// The calls below follow Android's order when one screen opens another: the first pauses,
		// the second is created and resumed, then the first stops; going back reverses it.
		ActivityController<PredictionScore> predict = Robolectric.buildActivity(PredictionScore.class, predict("12")).setup();
		predict.pause();
		ActivityController<PredictionHistory> history = Robolectric.buildActivity(PredictionHistory.class, new Intent(Host.app(), PredictionHistory.class)).setup();
		predict.stop();
		// drain lets the online-status calls queued by the lifecycle steps reach the server before
		// the check.
		drain();
		assertEquals("1", server.user("1").getString("online"));

		history.pause();
		predict.restart().resume();
		history.stop();
		drain();
		assertEquals("1", server.user("1").getString("online"));
	}

	@Test
	public void theHistoryListsMyPredictionsWithACrownOnTheWonOnes() throws Exception {
		Host.fresh();
		signIn("1", 1200);
		// The history is reached through the English league's history button.
		ListView list = (ListView) history(home()).findViewById(R.id.lv_prediction_history_list);

		assertEquals(3, list.getAdapter().getCount());
		assertTrue(Host.texts(row(list, "Arsenal")).containsAll(Arrays.asList("Chelsea", "2:1")));
		// Arsenal and Persib are won predictions and show the crown, while the Barcelona row keeps
		// it hidden.
		assertEquals(View.VISIBLE, row(list, "Arsenal").findViewById(R.id.ivCrown).getVisibility());
		assertEquals(View.VISIBLE, row(list, "Persib").findViewById(R.id.ivCrown).getVisibility());
		assertTrue(Host.texts(row(list, "Barcelona")).contains("2:0"));
		assertTrue(row(list, "Barcelona").findViewById(R.id.ivCrown).getVisibility() != View.VISIBLE);
	}

	@Test
	public void theRankingOfAMatchShowsThePredictedScoresAndTheirShares() throws Exception {
		ApiServer server = Host.fresh();
		signIn("1", 1200);
		final PredictionRanking ranking = open(history(home()), R.id.lv_prediction_history_list, "Arsenal", PredictionRanking.class);
		// The ranking content becomes visible only once its data has loaded, so the wait gates
		// every check below.
		Host.await("the ranking", () -> ranking.findViewById(R.id.svRankingContent).getVisibility() == View.VISIBLE);

		assertEquals(Arrays.asList("English League", "Arsenal", "Chelsea", time(server, "11")), Arrays.asList(text(ranking, R.id.tvLeagueName),
				text(ranking, R.id.btnTeamA), text(ranking, R.id.btnTeamB), text(ranking, R.id.tvMatchDatetime)));
		// The predicted scores come with shares of 50, 25 and 25 percent, and the fourth row stays
		// blank.
		assertEquals(Arrays.asList("2:1", "50%", "1:1", "25%", "0:2", "25%", "", ""), Arrays.asList(text(ranking, R.id.colPrediction1),
				text(ranking, R.id.colPercentage1), text(ranking, R.id.colPrediction2), text(ranking, R.id.colPercentage2),
				text(ranking, R.id.colPrediction3), text(ranking, R.id.colPercentage3), text(ranking, R.id.colPrediction4),
				text(ranking, R.id.colPercentage4)));
		// Only the first row gets the trophy drawable; the second has none.
		assertEquals(R.drawable.ic_trophy, shadowOf(((ImageView) ranking.findViewById(R.id.ivTrophy1)).getDrawable()).getCreatedFromResId());
		assertNull(((ImageView) ranking.findViewById(R.id.ivTrophy2)).getDrawable());
	}

	@Test
	public void theNewsFeedShowsItemsBannersAndTweetsAndATapOpensTheItem() throws Exception {
		Host.fresh();
		signIn("1", 1200);
		MainTab main = home();
		// Navigation item 2 holds the news-feed grid.
		main.getSupportActionBar().setSelectedNavigationItem(2);
		Host.idle();
		final GridView grid = (GridView) main.findViewById(R.id.gridView_news_feedv2);
		Host.await("the tweets", () -> titles(grid).contains("Full time: 3-2."));

		List<String> titles = titles(grid);
		// The 11 texts are gathered across every cell the adapter draws, tweets included.
		assertEquals(11, titles.size());
		assertTrue(titles.containsAll(Arrays.asList("Late winner settles the derby", "Highlights of the weekend",
				"Kick-off in one hour!", "Medical booked for tomorrow.", "Tebak Skor", "Coins")));
		row(grid, "Late winner settles the derby").performClick();
		NewsFeedV2Activity item = Host.next(main, NewsFeedV2Activity.class);
		// Tapping the news item opens a screen that loads its link in a WebView.
		assertEquals("http://media.example/news/1", shadowOf((WebView) item.findViewById(R.id.newsFeedWebView)).getLastLoadedUrl());
	}

	@Test
	public void buyingCoinsRecordsThePaymentAndCreditsTheCoinsOnlyWhenPaid() throws Exception {
		final ApiServer server = Host.fresh();
		signIn("1", 1200);
		MainTab main = home();
		// Navigation item 3 holds the moreCoins button.
		main.getSupportActionBar().setSelectedNavigationItem(3);
		Host.idle();
		main.findViewById(R.id.moreCoins).performClick();
		final InAppPurchaseCoinsActivity coins = Host.next(main, InAppPurchaseCoinsActivity.class);
		final TextView pack = (TextView) coins.findViewById(R.id.tvCoin1);
		Host.await("the coin packs", () -> pack.getText().toString().equals("100 Coins"));
		// The buy button is the second child of the view that holds the pack label.
		View buy = ((ViewGroup) pack.getParent()).getChildAt(1);

		// While unpaid, a payment record is written but no coins are credited: the balance stays
		// 1250.
		buy.performClick();
		Host.await("the payment record", () -> server.state().getJSONArray("payments").length() == 1);
		assertEquals("coins_purchase_type_1", server.state().getJSONArray("payments").getJSONObject(0).getString("productId"));
		assertEquals(1250, server.user("1").getInt("coins"));
		assertEquals("1250", balance(coins));

		IabHelper.setPaidForTesting(true);
		buy.performClick();
		// Once paid, the 100-coin pack lifts 1250 to 1350 on screen and on the server.
		Host.await("the coins shown", () -> balance(coins).equals("1350"));
		assertEquals(1350, server.user("1").getInt("coins"));
		assertEquals("3", server.state().getJSONArray("payments").getJSONObject(1).getString("status"));
	}

	@Test
	public void theBackButtonInTheBarOfEachGameScreenClosesItAndTheBarIsShownOnce() throws Exception {
		Host.fresh();
		signIn("1", 1200);
		Intent predict = predict("12");
		for (Intent intent : Arrays.asList(new Intent(Host.app(), GameActivity.class), new Intent(Host.app(), MatchesListActivity.class).putExtra("leagueID", "1"),
				predict, new Intent(Host.app(), PredictionHistory.class), new Intent(Host.app(), InAppPurchaseCoinsActivity.class))) {
			SherlockActivity screen = Host.launch(Class.forName(intent.getComponent().getClassName()).asSubclass(SherlockActivity.class), intent);
			// The class name labels the failure; the back button must appear exactly once in the
			// whole window.
			assertEquals(intent.getComponent().getClassName(), 1, Host.count(screen.getWindow().getDecorView(), R.id.btn_back));
			// The click goes through the action bar's custom view, which is where the back button
			// sits.
			screen.getSupportActionBar().getCustomView().findViewById(R.id.btn_back).performClick();
			assertTrue(intent.getComponent().getClassName(), screen.isFinishing());
		}
	}

	/** The local user row that registration leaves: the push id the app got then, and the coins it cached. */
	private static DatabaseManagement signIn(String userId, int coins) {
		Host.signIn(userId);
		// Registering first gives pushId(false) an id to wait for.
		GCMRegistrar.register(Host.app());
		DatabaseManagement db = new DatabaseManagement(Host.app()).open();
		// The id stored here is the old one that pushId(true) in the start-up test must see
		// replaced.
		db.setRegID(userId, pushId(false));
		db.insertIntoCliquePoints(coins);
		return db;
	}

	/** A device that has not registered yet: the user row holds id "0", and the push id is known. */
	private static DatabaseManagement unregistered() {
		Host.fresh();
		DatabaseManagement db = new DatabaseManagement(Host.app()).open();
		// initializeUser is called before setRegID so that a row with user id "0" exists for it.
		db.initializeUser();
		GCMRegistrar.register(Host.app());
		db.setRegID("0", pushId(false));
		return db;
	}

	/** The exceptions that end a thread of the app from now on. */
	private static List<Throwable> crashes() {
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// The handler collects uncaught exceptions from any thread that has no handler of its own,
		// until noCrashWatch clears it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		return crashes;
	}

	/** The push id the push service handed over (a new one when expected). */
	private static String pushId(final boolean changed) {
		final String before = GCMRegistrar.getRegistrationId(Host.app());
		// With changed false the wait ends on any non-empty id; with true it ends once the id
		// differs from the one read at the start.
		Host.await("the push id", () -> !GCMRegistrar.getRegistrationId(Host.app()).equals(changed ? before : ""));
		return GCMRegistrar.getRegistrationId(Host.app());
	}

	/** The server stand-in's seed, which getConfiguration answers from (its state has no configuration). */
	private static JSONObject seed(ApiServer server) throws ReflectiveOperationException {
		// getDeclaredField throws if the private field is renamed, so this helper and state()
		// depend on the server's field names.
		Field seed = ApiServer.class.getDeclaredField("seed");
		seed.setAccessible(true);
		return (JSONObject) seed.get(server);
	}

	/** The server stand-in's live state, which its answers are built from. */
	private static JSONObject state(ApiServer server) throws ReflectiveOperationException {
		Field state = ApiServer.class.getDeclaredField("state");
		state.setAccessible(true);
		return (JSONObject) state.get(server);
	}

	/** MainTab for the signed-in user, once its start-up has given the daily reward. */
	private static MainTab home() {
		MainTab main = Host.launch(MainTab.class, new Intent(Host.app(), MainTab.class));
		// The reward dialog shows after start-up has reached the server, so callers find the
		// balance already at 1250.
		Host.await("the daily reward", () -> dialog("Daily Reward") != null);
		return main;
	}

	private static MatchesListActivity league(MainTab main, int tile) {
		main.findViewById(tile).performClick();
		final MatchesListActivity matches = Host.next(main, MatchesListActivity.class);
		// The list has no adapter until the league's matches have loaded.
		Host.await("the matches", () -> ((ListView) matches.findViewById(R.id.lv_matches_list)).getAdapter() != null);
		return matches;
	}

	private static PredictionHistory history(MainTab main) {
		MatchesListActivity matches = league(main, R.id.rl_Inggris);
		matches.findViewById(R.id.btn_history).performClick();
		final PredictionHistory history = Host.next(matches, PredictionHistory.class);
		Host.await("the history", () -> ((ListView) history.findViewById(R.id.lv_prediction_history_list)).getAdapter() != null);
		return history;
	}

	/** What a matches-list row gives the prediction screen for this match. */
	private static Intent predict(String mdid) {
		// The start time is passed as epoch seconds in a string, like the server's matchStartDate.
		return new Intent(Host.app(), PredictionScore.class).putExtra("matchId", mdid).putExtra("matchName", "Liverpool vs Everton")
				.putExtra("matchStartDatetime", "1400000000").putExtra("matchLeagueName", "English League");
	}

	/** Waits until the background tasks started so far (they run one after another) have ended. */
	private static void drain() {
		final boolean[] done = new boolean[1];
		// SERIAL_EXECUTOR runs tasks one at a time in the order given, so this marker runs only
		// after every earlier task on it has ended; tasks on other executors are not awaited.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		Host.await("the background tasks", () -> done[0]);
	}

	/** Taps the row of the list that shows the text, and returns the screen it opens. */
	private static <T extends Activity> T open(Activity from, int listId, String text, Class<T> type) {
		ListView list = (ListView) from.findViewById(listId);
		View row = row(list, text);
		// The tag is the adapter position that row() stored.
		int position = (Integer) row.getTag();
		// performItemClick calls the list's item listener with the row's position and id, as a
		// real tap would.
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		return Host.next(from, type);
	}

	/** The row (as the adapter draws it) that shows the text; its position is kept as its tag. */
	private static View row(AbsListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Passing null as the convertView makes the adapter build a new view each time; the
			// first row that shows the text wins.
			View row = list.getAdapter().getView(i, null, list);
			if (Host.texts(row).contains(text)) {
				row.setTag(i);
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static List<String> titles(GridView grid) {
		List<String> titles = new ArrayList<String>();
		// A grid without an adapter yet gives an empty list, so an await on it keeps polling
		// instead of failing.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
			titles.addAll(Host.texts(grid.getAdapter().getView(i, null, grid)));
		return titles;
	}

	/** Taps the confirm button, then Yes in the confirm dialog. */
	private static void confirm(PredictionScore predict) {
		predict.findViewById(R.id.ivConfirm).performClick();
		AlertDialog dialog = dialog("Confirm your prediction");
		// Every confirm expects a 100-coin stake in the dialog message.
		assertEquals("100 coins will be staked on this score.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static AlertDialog dialog(String title) {
		// Only alert dialogs that are still showing count, matched by exact title; null means none
		// is up.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		return null;
	}

	private static String time(ApiServer server, String mdid) throws Exception {
		JSONArray matches = server.state().getJSONArray("matches");
		for (int i = 0; i < matches.length(); i++)
			if (matches.getJSONObject(i).getString("mdid").equals(mdid))
				return DateTimeUtils.getInstance(Host.app()).getDateTime(matches.getJSONObject(i).getLong("matchStartDate") * 1000);
		throw new AssertionError("no match " + mdid);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String balance(Activity activity) {
		// tvCliquePoints is the coin balance on every screen that shows one.
		return text(activity, R.id.tvCliquePoints);
	}
}
