package com.rensanor.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.rensanor.sdk.Rensanor;
import com.rensanor.sdk.RensanorListener;
import com.rensanor.sdk.RensanorMatch;
import com.rensanor.sdk.RensanorMatchParticipant;
import com.rensanor.stub.OapiServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start of the game SDK: the Rensanor app (1.0.11) starts a game with a match; the game reads it, asks
 * the OAPI stand-in whether Rensanor is enabled, reports an ongoing and a final result, and the result
 * intent goes back to Rensanor.
 * Run: mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	/** A game as it uses the SDK. */
	public static class GameActivity extends Activity implements RensanorListener {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The match read below comes from the extras of the start intent built in run().
			Rensanor.init(this);
			if (Rensanor.isRensanorGame()) {
				RensanorMatch match = Rensanor.getMatch();
				System.out.println("match " + match.getMatchId() + " of game " + match.getGameId() + " for "
						+ match.getParticipantName() + ", level " + match.getStartLevel() + ", seeds " + match.getSeed0()
						+ "/" + match.getSeed1() + "/" + match.getSeed2() + ", stake " + match.getStake() + " "
						+ match.getCurrencyString() + ", pot " + match.getTotalPot());
				for (RensanorMatchParticipant p : match.getParticipants()) {
					System.out.println("  participant " + p.getId() + " " + p.getName() + " (stake " + p.getStake() + ")");
				}
			}
			// The answer arrives later through rensanorEnabledCallback; in the test it is
			// delivered only once waitForTasks has run the request and the main looper.
			Rensanor.isRensanorEnabled(this);
		}

		@Override
		public void rensanorEnabledCallback(boolean isRensanorEnabled) {
			System.out.println("Rensanor enabled (OAPI answer): " + isRensanorEnabled);
		}
	}

	@Test
	public void run() throws Exception {
		OapiServer.start();
		// Rensanor is installed here with versionName 1.0.11, so the SDK's package and version
		// checks find it.
		PackageInfo rensanor = new PackageInfo();
		rensanor.packageName = "com.rensanor.rensanor";
		rensanor.versionName = "1.0.11";
		rensanor.applicationInfo = new ApplicationInfo();
		rensanor.applicationInfo.packageName = rensanor.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(rensanor);

		// The participants extra is a JSON array of two stakes of 2.00 each, which add up to the
		// 4.00 total pot.
		Intent start = new Intent().putExtra("GAME_ID", 3L).putExtra("MATCH_ID", 1001L).putExtra("EXTRA_USER_KEY", 77L)
				.putExtra("PARTICIPANT_ID", 1L).putExtra("PARTICIPANT_NAME", "Alice").putExtra("START_LEVEL", "forest")
				.putExtra("START_DATE", System.currentTimeMillis()).putExtra("SEED_0", 5L).putExtra("SEED_1", 6L)
				.putExtra("SEED_2", 7L).putExtra("EXTRA_STAKE", "2.00").putExtra("EXTRA_CURRENCY_STRING", "EUR")
				.putExtra("EXTRA_TOTAL_POT", "4.00").putExtra("EXTRA_MAX_PARTICIPANTS", 2L)
				.putExtra("EXTRA_PARTICIPANTS", "[{\"participantId\":1,\"participantName\":\"Alice\",\"participantStake\":\"2.00\"},"
						+ "{\"participantId\":2,\"participantName\":\"Bob\",\"participantStake\":\"2.00\"}]");
		// setup() runs onCreate, so init, the match printout and the enabled check all happen on
		// this line.
		Activity game = Robolectric.buildActivity(GameActivity.class, start).setup().get();
		// Lets the enabled check's request finish and its callback run before any result is
		// reported.
		waitForTasks();

		Rensanor.reportOngoingMatchResult(40, "40 points", "level 2");
		waitForTasks();
		System.out.println("ongoing result: " + Rensanor.getOldMatchResult().getScoreString() + " ("
				+ Rensanor.getOldMatchResult().getGameStateString() + ")");
		// The final report comes last; the result intent and the finishing state are read after
		// it.
		Rensanor.reportMatchResult(100, "100 points");

		Intent result = shadowOf(game).getResultIntent();
		System.out.println("game finishing: " + game.isFinishing() + ", result code "
				+ (shadowOf(game).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : shadowOf(game).getResultCode()));
		for (String key : result.getExtras().keySet()) {
			System.out.println("  " + key + " = " + result.getExtras().get(key));
		}
		System.out.println("OAPI stand-in received: " + OapiServer.hits());
		OapiServer.stop();
	}

	/** Waits for the SDK's AsyncTasks (one serial executor) and runs their onPostExecute. */
	static void waitForTasks() throws Exception {
		// An empty task queued on AsyncTask's serial executor, which runs tasks one at a time in
		// order, so once get returns, every task queued before it has finished doInBackground.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... v) {
				return null;
			}
		}.execute().get(5, TimeUnit.SECONDS);
		// onPostExecute is posted to the main looper and runs only when the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
