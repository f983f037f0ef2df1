package com.rensanor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.rensanor.stub.OapiServer;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RensanorTest {
	static final String RENSANOR = "com.rensanor.rensanor";
	static final long DAY = 86400000L, USER = 7, MATCH = 42;
	Application app;
	SharedPreferences prefs;
	Boolean answer;
	final RensanorListener listener = new RensanorListener() {
		public void rensanorEnabledCallback(boolean enabled) {
			answer = enabled;
		}
	};

	/** A game: Rensanor.init in onCreate. */
	public static class Game extends Activity {
		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			Rensanor.init(this);
		}
	}

	@Before
	public void setUp() throws Exception {
		reset(Rensanor.class);
		OapiServer.start();
		OapiServer.clear();
		OapiServer.setAvailable(true);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Waits for the queued AsyncTasks (one serial executor), then runs their onPostExecute. */
	@After
	public void drain() throws Exception {
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute().get(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void reset(Class<?> c) throws Exception {
		Field f = c.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	void install(String version) {
		PackageInfo p = new PackageInfo();
		p.packageName = RENSANOR;
		p.versionName = version;
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = RENSANOR;
		shadowOf(app.getPackageManager()).installPackage(p);
	}

	static Intent match(long startDate) {
		return new Intent().putExtra("MATCH_ID", MATCH).putExtra("EXTRA_USER_KEY", USER).putExtra("SEED_1", 11L)
				.putExtra("START_DATE", startDate).putExtra("PARTICIPANT_NAME", "Al").putExtra("EXTRA_PARTICIPANTS",
						"[{\"participantId\":1,\"participantName\":\"Al\"},{\"participantId\":2,\"participantName\":\"Bo\"}]");
	}

	static Activity game(Intent intent) {
		return Robolectric.buildActivity(Game.class, intent).setup().get();
	}

	static Intent result(Activity a, long score, String scoreString, boolean finished) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals(score, r.getLongExtra("SCORE_VALUE", -1));
		assertEquals(scoreString, r.getStringExtra("SCORE_STRING"));
		assertEquals(MATCH, r.getLongExtra("MATCH_ID", -1));
		assertEquals(finished, r.getBooleanExtra("EXTRA_FINISHED_RESULT", !finished));
		return r;
	}

	@Test
	public void initReadsAndStoresTheMatch() throws Exception {
		install("1.0.11");
		Activity a = game(match(System.currentTimeMillis()));
		assertFalse(a.isFinishing());
		RensanorMatch m = Rensanor.getMatch();
		assertEquals(11, m.getSeed1());
		assertEquals("Bo", m.getParticipants()[1].getName());
		RensanorMatch stored = new RensanorMatch(new JSONObject(prefs.getString("STORAGE_RENSANOR_MATCH7_42", "")));
		assertEquals(m.getParticipantsJSONString(), stored.getParticipantsJSONString());
		assertEquals(2, stored.getParticipants()[1].getId());
		a.finish();
		Activity b = game(new Intent()); // the game's next screen, without the match extras
		Rensanor.reportMatchResult(9, "9 pts");
		result(b, 9, "9 pts", true);
	}

	@Test
	public void initDropsMatchesOlderThanAWeek() throws Exception {
		install("1.0.11");
		long now = System.currentTimeMillis();
		SharedPreferences.Editor e = prefs.edit().putString("STORAGE_IS_RENSANOR_ENABLED7", "[1,2]");
		for (int id = 1; id <= 2; id++) {
			RensanorMatch m = new RensanorMatch();
			m.setStartDate(now - (id == 1 ? 8 : 6) * DAY);
			e.putString("STORAGE_RENSANOR_MATCH7_" + id, m.toJSONString());
		}
		e.putString("STORAGE_RENSANOR_ONGOING_MATCH_RESULT7_1", "{}").commit();
		game(match(now));
		assertFalse(prefs.contains("STORAGE_RENSANOR_MATCH7_1"));
		assertFalse(prefs.contains("STORAGE_RENSANOR_ONGOING_MATCH_RESULT7_1"));
		assertEquals("[2,42]", prefs.getString("STORAGE_IS_RENSANOR_ENABLED7", null));
		assertFalse(Rensanor.hasOldMatchResult());
	}

	@Test
	public void missingOrOldRensanorCancelsTheGame() throws Exception {
		Activity a = game(match(1));
		install("1.0.9");
		reset(Rensanor.class);
		Activity b = game(match(1));
		for (Activity g : new Activity[] { a, b }) {
			assertTrue(g.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(g).getResultCode());
		}
		install("1.1.0");
		assertTrue(AppUtils.isUpToDateVersion(RENSANOR, "1.0.11", app));
	}

	@Test
	public void serverAnswerIsStoredAndReachesTheListener() throws Exception {
		game(new Intent());
		Rensanor.isRensanorEnabled(listener);
		drain();
		assertEquals(Boolean.TRUE, answer);
		assertTrue(prefs.getBoolean("STORAGE_IS_RENSANOR_ENABLED", false));
		OapiServer.Hit hit = OapiServer.hits().get(0);
		assertEquals("api.example isAvailable", hit.host + " " + hit.kind);
		JSONObject sent = new JSONObject(hit.data);
		assertEquals(app.getPackageName(), sent.getString("packageName"));
		assertFalse(sent.getBoolean("hasRensanor"));
		OapiServer.setAvailable(false);
		prefs.edit().remove("STORAGE_LATEST_CHECK_IS_RENSANOR_ENABLED").commit();
		reset(Rensanor.class);
		game(new Intent());
		drain();
		assertFalse(Rensanor.isRensanorEnabled(listener));
		assertEquals(Boolean.FALSE, answer);
	}

	@Test
	public void offlineOrInsideTheDayKeepsTheStoredAnswer() throws Exception {
		OapiServer.setAvailable(false);
		prefs.edit().putBoolean("STORAGE_IS_RENSANOR_ENABLED", true).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		game(new Intent());
		Rensanor.isRensanorEnabled(listener);
		assertEquals(Boolean.TRUE, answer);
		shadowOf(cm).setActiveNetworkInfo(network);
		prefs.edit().putLong("STORAGE_LATEST_CHECK_IS_RENSANOR_ENABLED", System.currentTimeMillis() - DAY / 2).commit();
		reset(Rensanor.class);
		answer = null;
		game(new Intent());
		Rensanor.isRensanorEnabled(listener);
		drain();
		assertEquals(Boolean.TRUE, answer);
		assertTrue(OapiServer.hits().isEmpty());
	}

	@Test
	public void rootedDeviceIsOff() throws Exception {
		assertFalse(AppUtils.isRooted());
		ShadowBuild.setTags("test-keys");
		prefs.edit().putBoolean("STORAGE_IS_RENSANOR_ENABLED", true).commit();
		game(new Intent());
		assertFalse(Rensanor.isRensanorEnabled(listener));
		assertEquals(Boolean.FALSE, answer);
		assertTrue(prefs.getLong("STORAGE_LATEST_CHECK_IS_RENSANOR_ENABLED", -1) > 0);
		reset(Rensanor.class);
		game(new Intent());
		assertFalse(Rensanor.isRensanorEnabled(listener));
		drain();
		assertTrue(OapiServer.hits().isEmpty());
	}

	@Test
	public void resultsGoBackAndOngoingOneComesBackAsOldResult() throws Exception {
		install("1.0.11");
		Activity a = game(match(System.currentTimeMillis()));
		Rensanor.reportOngoingMatchResult(5, "5 pts");
		drain();
		Rensanor.reportMatchResult(9, "9 pts");
		assertFalse(result(a, 9, "9 pts", true).getBooleanExtra("EXTRA_NDB", true));
		reset(Rensanor.class);
		Activity b = game(a.getIntent());
		assertTrue(Rensanor.hasOldMatchResult());
		Rensanor.reportOldMatchResult();
		result(b, 5, "5 pts", false);
	}

	@Test
	public void autoLossResult() throws Exception {
		install("1.0.11");
		Activity a = game(match(System.currentTimeMillis()));
		a.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		Rensanor.reportMatchResultAutoLoss("left");
		Intent r = result(a, 0, "", false);
		assertEquals("left", r.getStringExtra("EXTRA_AUTOLOSS_REASON"));
		assertTrue(r.getBooleanExtra("EXTRA_NDB", false));
		assertNull(Rensanor.getMatch());
	}

	@Test
	public void startOrInstallRensanor() throws Exception {
		install("1.0.11");
		prefs.edit().putLong("STORAGE_LATEST_CHECK_IS_RENSANOR_ENABLED", System.currentTimeMillis()).commit();
		Activity a = game(new Intent());
		Rensanor.startOrInstallRensanor();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(RENSANOR + ".activities.LoginMenuActivity", i.getComponent().getClassName());
		assertEquals(app.getPackageName(), i.getStringExtra("GAME_PACKAGE_NAME"));
		shadowOf(app.getPackageManager()).removePackage(RENSANOR);
		Rensanor.startOrInstallRensanor();
		String device = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		String path = "android/" + app.getPackageName() + "/" + device;
		assertEquals("https://api.example/oapi/install/" + path, shadowOf(a).getNextStartedActivity().getDataString());
		prefs.edit().clear().commit();
		reset(Rensanor.class);
		Activity b = game(new Intent());
		drain();
		Rensanor.startOrInstallRensanor(true);
		drain();
		assertEquals("market://details?id=com.rensanor.rensanor&referrer=" + app.getPackageName(),
				shadowOf(b).getNextStartedActivity().getDataString());
		OapiServer.Hit hit = OapiServer.hits().get(1);
		assertEquals("api-dev.example install " + path + "/?noRedirect", hit.toString());
	}

	@Test
	public void eventsReachTheOapi() throws Exception {
		game(new Intent());
		drain();
		OapiServer.clear();
		Rensanor.sendEvent("level", false);
		Rensanor.sendEvent("tracked", true);
		Rensanor.sendIsRensanorEnabledEvent();
		drain();
		List<OapiServer.Hit> hits = OapiServer.hits();
		assertEquals("api.example event level", hits.get(0).host + " " + hits.get(0).kind + " "
				+ new JSONObject(hits.get(0).data).getString("event"));
		assertEquals("api-dev.example event", hits.get(1).host + " " + hits.get(1).kind);
		assertEquals("api-dev.example isAvailable", hits.get(2).host + " " + hits.get(2).kind);
	}

	@Test
	public void unityGetsTheAnswerThroughUnitySendMessage() throws Exception {
		reset(RensanorUnity.class);
		UnityPlayer.messages.clear();
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		RensanorUnity.onCreate(null);
		RensanorUnity.isRensanorEnabled("Menu");
		drain();
		assertArrayEquals(new String[] { "Menu", "rensanorEnabledCallback", "true" }, UnityPlayer.messages.get(0));
		RensanorUnity.sendEvent("unity", false);
		drain();
		assertEquals("unity", new JSONObject(OapiServer.hits().get(1).data).getString("event"));
	}
}
