package com.rensanor.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rensanor {
	public static final String RENSANOR_SDK_VERSION = "1.1.7";
	private static final String TAG = "Rensanor SDK";
	private boolean hasOldMatchResult;
	private RensanorMatch match;
	private RensanorMatchResult ongoingMatchResult;
	private Context context;
	private boolean isRensanorDevelopmentMode = false;
	private ArrayList<Long> storedMatches;
	private long nrCounter = 0;
	
	private static final String GOOGLE_PLAY_REDIRECT_URL_DEVELOPMENT = "https://api-dev.example/oapi/install/android/";
	private static final String GOOGLE_PLAY_REDIRECT_URL = "https://api.example/oapi/install/android/";
	/**
	 * Both timeouts are computed in int arithmetic: 86,400,000 ms for one day and 604,800,000 ms
	 * for seven days, both below the int limit of 2,147,483,647. A 30-day value (2,592,000,000)
	 * would overflow before widening to long.
	 */
	private static final long CHECK_IS_RENSANOR_ENABLED_TIMEOUT = 1000*60*60*24; //the time it takes until we will check if rensanor is enabled again
	private static final long CLEAR_STORED_MATCH_TIMEOUT = 1000*60*60*24*7; //the time it takes until we clean stored matches (if they still are stored in rensanor)
	private static final String STORAGE_IS_RENSANOR_ENABLED = "STORAGE_IS_RENSANOR_ENABLED";
	private static final String STORAGE_LATEST_CHECK_IS_RENSANOR_ENABLED = "STORAGE_LATEST_CHECK_IS_RENSANOR_ENABLED";
	private static final String STORAGE_RENSANOR_MATCH = "STORAGE_RENSANOR_MATCH";
	private static final String STORAGE_ONGOING_MATCH_RESULT = "STORAGE_RENSANOR_ONGOING_MATCH_RESULT";
	private static final String STORAGE_GOOGLE_PLAY_RENSANOR_URI = "STORAGE_GOOGLE_PLAY_RENSANOR_URI";
	/**
	 * The stored match list is saved under this prefix followed by the user key, so its key always
	 * carries the user key's digits and is never the bare enabled-flag key.
	 */
	private static final String STORAGE_STORED_MATCHES = STORAGE_IS_RENSANOR_ENABLED;
	private static final String RENSANOR_PACKAGE_NAME = "com.rensanor.rensanor";
	private static final String RENSANOR_MIN_VERSION = "1.0.11";
	private static final String RENSANOR_ACTIVITY_NAME = "com.rensanor.rensanor.activities.LoginMenuActivity";
	private static final String RENSANOR_IS_ENABLED_URL_DEVELOPMENT = "https://api-dev.example/oapi/isAvailable/";
	private static final String RENSANOR_IS_ENABLED_URL = "https://api.example/oapi/isAvailable/";
	private static final String RENSANOR_EVENT_URL_DEVELOPMENT = "https://api-dev.example/oapi/event/";
	private static final String RENSANOR_EVENT_URL = "https://api.example/oapi/event/";
	private static Rensanor instance = null;
	private boolean storedIsRensanorEnabled = false;
	private String googlePlayRensanorUri = null;
	private RensanorListener rensanorListener = null;
	private boolean isRensanorEnabled = false, isRensanorEnabledInitiated = false;
	
	/*
	 * In order to handle Extras, the wrapper app and Rensanor app must use the same keys
	 * These keys are part of Rensanor API
	 */
	private static final String 
			EXTRA_PARTICIPANTS = "EXTRA_PARTICIPANTS",
			EXTRA_USER_KEY = "EXTRA_USER_KEY",
			EXTRA_GAME_ID = "GAME_ID",
			EXTRA_MATCH_ID = "MATCH_ID",
			EXTRA_PARTICIPANT_ID = "PARTICIPANT_ID",
			EXTRA_PARTICIPANT_NAME = "PARTICIPANT_NAME",
			EXTRA_START_DATE = "START_DATE",
			EXTRA_START_LEVEL = "START_LEVEL",
			EXTRA_SEED_0 = "SEED_0",
			EXTRA_SEED_1 = "SEED_1",
			EXTRA_SEED_2 = "SEED_2",
			EXTRA_GAME_PACKAGE_NAME = "GAME_PACKAGE_NAME",
			EXTRA_SDK_VERSION = "SDK_VERSION",
			EXTRA_SCORE_STRING = "SCORE_STRING",
			EXTRA_SCORE_VALUE = "SCORE_VALUE",
			EXTRA_FINISHED_RESULT = "EXTRA_FINISHED_RESULT",
			EXTRA_AUTOLOSS_REASON = "EXTRA_AUTOLOSS_REASON",
			EXTRA_NDB = "EXTRA_NDB";
	public static final String 
			EXTRA_IS_PUBLIC = "EXTRA_IS_PUBLIC",
			EXTRA_MAX_PARTICIPANTS = "EXTRA_MAX_PARTICIPANTS",
			EXTRA_CURRENCY_STRING = "EXTRA_CURRENCY_STRING",
			EXTRA_STAKE = "EXTRA_STAKE", //TODO: Suggest a better name e.g. EXTRA_STAKE_RAW
			EXTRA_CUSTOM_STAKE = "EXTRA_CUSTOM_STAKE",
			EXTRA_TOTAL_POT = "EXTRA_TOTAL_POT";
			


	
	/*
	 * Returns the instance of Rensanor  
	 */
	private static Rensanor getInstance() {
		if (instance == null) {
			instance = new Rensanor();
		}
		return instance;
	}
	
	/*
	 * ============
	 * Rensanor setup
	 * =============
	 */
	
	/*
	 * Initializes Rensanor. Developers have to call this method from their Activities's onCreate method using an Activity
	 */
	public static void init(Context context) {
		Rensanor instance = Rensanor.getInstance();
		// The context must be an Activity, since it is cast to Activity here. Any other Context
		// throws ClassCastException.
		Bundle extras = ((Activity)context).getIntent().getExtras();
		
		try {
			//Eagerly load the task classes
			Class.forName("com.rensanor.sdk.RequestTask");
			// A failure to load either class is only logged, and init continues.
			Class.forName("com.rensanor.sdk.StorageTask");
		} catch (Exception e) {
			Log.d(TAG, "error loading RequestTask/StorageTask", e);
		}
		
		// An earlier context is kept unless it is null or its activity is finishing. A match
		// launch below always replaces it with the launching activity.
		if (instance.context == null || ((Activity)instance.context).isFinishing()) {
			instance.context = context;
		}
		
		
		if (extras != null) {
			// A launch counts as a match only when MATCH_ID is present. Absent long extras read as
			// 0, and absent string extras read as null.
			if (((Activity)context).getIntent().hasExtra(EXTRA_MATCH_ID)) {
				Log.d(TAG, "isRensanorGame: true");
				instance.context = context;
				instance.match = new RensanorMatch();
				// Each setter reads the extra key shared with the Rensanor app, so the key strings
				// must not change on one side only.
				instance.match.setGameId(extras.getLong(EXTRA_GAME_ID));
				instance.match.setMatchId(extras.getLong(EXTRA_MATCH_ID));
				instance.match.setStartLevel(extras.getString(EXTRA_START_LEVEL));
				instance.match.setSeed0(extras.getLong(EXTRA_SEED_0));
				instance.match.setSeed1(extras.getLong(EXTRA_SEED_1));
				instance.match.setSeed2(extras.getLong(EXTRA_SEED_2));
				instance.match.setParticipantId(extras.getLong(EXTRA_PARTICIPANT_ID));									
				instance.match.setParticipantName(extras.getString(EXTRA_PARTICIPANT_NAME));
				instance.match.setStartDate(extras.getLong(EXTRA_START_DATE));		
				instance.match.setUserKey(extras.getLong(EXTRA_USER_KEY));
				instance.match.setParticipants(extras.getString(EXTRA_PARTICIPANTS));
				instance.match.setIsPublic(extras.getBoolean(EXTRA_IS_PUBLIC));
				instance.match.setMaxParticipants(extras.getLong(EXTRA_MAX_PARTICIPANTS));
				instance.match.setCurrencyString(extras.getString(EXTRA_CURRENCY_STRING));
				instance.match.setStake(extras.getString(EXTRA_STAKE));
				instance.match.setCustomStake(extras.getString(EXTRA_CUSTOM_STAKE));
				instance.match.setTotalPot(extras.getString(EXTRA_TOTAL_POT));
				
				/*
				 * Sanity check - kill the running Rensanor game if a corresponding version of Rensanor is not installed
				 */
				if (!Rensanor.hasRensanorInstalled() || !Rensanor.isUpToDateVersionOfRensanor()) {
					((Activity)instance.context).setResult(Activity.RESULT_CANCELED, null);
					((Activity)instance.context).finish();
				}
				
				/*
				 * Clear the old stored matches older than 7 days and store the current match.
				 */
				instance.loadClearStoredMatches();
			}
		} else {
			Log.d(TAG, "isRensanorGame: false");
		}
		
		try {
			// If the resource class or the boolean is missing, development mode stays false.
			// Errors are swallowed on purpose.
			Class RClass = Class.forName("com.rensanor.sdk.R");
			if (RClass != null) {
				try {
					instance.isRensanorDevelopmentMode = context.getResources().getBoolean(R.bool.rensanor_sdk_development_mode);
				} catch (Throwable e) { }
			}
		} catch (ClassNotFoundException e1) { }
		
		// This must come after the development-mode read, because setIsRensanorEnabled branches on
		// that flag.
		instance.setIsRensanorEnabled();		
	}
	
	/*
	 * Loads older matches stored in the shared preferences file. Clear matches older than 7 days. Stores the updated storedMatches array list.
	 */
	private void loadClearStoredMatches() {
		try {
			//Load stored matches list (JSONArray)
			String storedMatchesJSONString = PreferenceManager.getDefaultSharedPreferences(context).getString(STORAGE_STORED_MATCHES + match.getUserKey(), null);
			storedMatches = new ArrayList<Long>();
			
			if (storedMatchesJSONString != null && !storedMatchesJSONString.equals("")) {
				JSONArray storedMatchesJSONArray = new JSONArray(storedMatchesJSONString);
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
				
				//Clear older than 7 days stored matches
				for (int i = 0; i < storedMatchesJSONArray.length(); i++) {
					long storedMatchID = storedMatchesJSONArray.getLong(i);
					String storedRensanorMatchJSONString = PreferenceManager.getDefaultSharedPreferences(context).getString(STORAGE_RENSANOR_MATCH + match.getUserKey() + "_" + storedMatchID, null);					
					// An ID whose match entry is missing or empty is left out of the rebuilt list,
					// but its keys are not removed.
					if (storedRensanorMatchJSONString != null && storedRensanorMatchJSONString.length() > 0) {
						JSONObject storedRensanorMatchJSONObject = new JSONObject(storedRensanorMatchJSONString);
						RensanorMatch storedRensanorMatch = new RensanorMatch(storedRensanorMatchJSONObject);
						
						// Age is measured between the current match's start date and the stored
						// one, not against the clock, and compared with a millisecond timeout. For
						// example, a current start of 1,000,000,000 and a stored start of
						// 395,000,000 differ by 605,000,000, which exceeds 604,800,000, so that
						// match is pruned.
						if (match != null && storedRensanorMatch != null && match.getStartDate() - storedRensanorMatch.getStartDate() > CLEAR_STORED_MATCH_TIMEOUT) {
							editor.remove(STORAGE_RENSANOR_MATCH + match.getUserKey() + "_" + storedMatchID);
							editor.remove(STORAGE_ONGOING_MATCH_RESULT + match.getUserKey() + "_" + storedMatchID);
						} else {
							storedMatches.add(storedMatchID);
						}						
					}						
					
					// The current match's saved ongoing result is restored whether or not its
					// entry survived pruning. This is how a relaunch of an interrupted match sees
					// hasOldMatchResult.
					if (storedMatchID == match.getMatchId()) {
						String storedOngoingMatchResultJSONString = PreferenceManager.getDefaultSharedPreferences(context).getString(STORAGE_ONGOING_MATCH_RESULT + match.getUserKey() + "_" + match.getMatchId(), null);
						if (storedOngoingMatchResultJSONString != null && storedOngoingMatchResultJSONString.length() > 0) {
							JSONObject storedOngoingMatchResultJSONObject = new JSONObject(storedOngoingMatchResultJSONString);
							ongoingMatchResult = new RensanorMatchResult(storedOngoingMatchResultJSONObject);
							hasOldMatchResult = true;							
						}
					}
				}
				
				editor.commit();
			}
			Long currentMatchID = match.getMatchId();
			// The contains check keeps the current ID from being listed twice across relaunches.
			if (!storedMatches.contains(currentMatchID)) {
				storedMatches.add(currentMatchID);
			}
			//Save the updated storedMatches array list to the shared preferences file
			JSONArray newStoredMatchesJSONArray = new JSONArray();
			for (int i = 0; i < storedMatches.size(); i++) {
				newStoredMatchesJSONArray.put(storedMatches.get(i));
			}
			String newStoredMatchesJSONString = newStoredMatchesJSONArray.toString();
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(STORAGE_STORED_MATCHES + match.getUserKey(), newStoredMatchesJSONString).commit();
			
			//Save the current game match object in the shared preferences file
			String currentRensanorMatchJSONString = match.toJSONString();
			// Writing the current match here lets the next init find it and apply the age rule to
			// it.
			PreferenceManager.getDefaultSharedPreferences(context).edit().putString(STORAGE_RENSANOR_MATCH + match.getUserKey() + "_" + match.getMatchId(), currentRensanorMatchJSONString).commit();
		} catch (JSONException e) {
			Log.d(TAG, "Exception loadStore: ", e);
		}		
	}
	
	/*
	 * Returns the Rensanor SDK version
	 */
	public static String getRensanorSDKVersion() {
		return RENSANOR_SDK_VERSION;
	}
	
	/*
	 * Returns the isRensanorDevelopmentMode variable stored in the Rensanor instance
	 */
	public static boolean isRensanorDevelopmentMode() {
		return Rensanor.getInstance().isRensanorDevelopmentMode;
	}
	
	
	/*
	 * Developers can use this method to check if the current game is a Rensanor game. You should use this to hide/show your "Challenge friend button".
	 */
	public static boolean isRensanorGame() {
		return Rensanor.getInstance().match != null;
	}
	
	/*
	 * ====================
	 * Game Center Feature
	 * ====================
	 */
	
	/*
	 * Developers have to call this method in order to exit the wrapper app and show the Rensanor app.
	 */
	public static void createChallenge() {
		Rensanor instance = Rensanor.getInstance();
		
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(RENSANOR_PACKAGE_NAME, RENSANOR_ACTIVITY_NAME));
		String gamePackageName = instance.context.getApplicationContext().getPackageName();			
		intent.putExtra(EXTRA_GAME_PACKAGE_NAME, gamePackageName);
		intent.putExtra(EXTRA_SDK_VERSION, RENSANOR_SDK_VERSION);			    	
    	((Activity)instance.context).startActivity(intent);
		
	}
	
	/*
	 * A private method that contains logic for reporting match results. It sets the match result and returns to Rensanor.
	 * A good method to override is the onActivityResult, which will indicate that the user returned to the Game/wrapper app.
	 */
	private static void reportMatchResult(long scoreValue, String scoreString, boolean finishedResult, String autoLossReason){		
		Rensanor instance = Rensanor.getInstance();
		
		// Only an Activity context can return a result. Any other context throws
		// IllegalArgumentException.
		if (instance.context instanceof Activity) {
			try {
				// With no current match this throws inside the try; the exception is only logged,
				// and no result is set.
				instance.match.setScoreString(scoreString);
				instance.match.setScoreValue(scoreValue);
				
				Intent intent = new Intent();													
				intent.putExtra(EXTRA_SCORE_STRING, instance.match.getScoreString());
				intent.putExtra(EXTRA_SCORE_VALUE, instance.match.getScoreValue());
				intent.putExtra(EXTRA_MATCH_ID, instance.match.getMatchId());
				intent.putExtra(EXTRA_SDK_VERSION, RENSANOR_SDK_VERSION);
				intent.putExtra(Rensanor.EXTRA_NDB, AppUtils.getNDB(instance.context));
				intent.putExtra(EXTRA_FINISHED_RESULT, finishedResult);
				intent.putExtra(EXTRA_AUTOLOSS_REASON, autoLossReason);
				
				//Send back result to Rensanor
				instance.match = null;
				instance.ongoingMatchResult = null;
				instance.hasOldMatchResult = false;
				((Activity)instance.context).setResult(Activity.RESULT_OK, intent);
				((Activity)instance.context).finish();
			} catch (Exception e){		
				Log.d(instance.getClass().toString(), e.toString());
			}
		} else {
			throw new IllegalArgumentException("The argument should be the activity context!");
		}
	}
	/*
	 * See reportMatchResult(long scoreValue, String scoreString, boolean finishedResult, String autoLossReason). This method is called
	 * with true finishedResult and null autoLossReason.
	 */
	public static void reportMatchResult(long scoreValue, String scoreString){		
		reportMatchResult(scoreValue, scoreString, true, null);
	}
	
	/*
	 * See reportMatchResult(long scoreValue, String scoreString, boolean finishedResult, String autoLossReason). This method is called with 0 scoreValue,
	 * empty scoreString and false finishedResult. This method acts as a shortcut (api) in case the wrapper app wants to issue an auto loss.
	 */
	public static void reportMatchResultAutoLoss(String autoLossReason){
		// An auto loss always reports score 0, an empty score string and an unfinished result.
		reportMatchResult(0, "", false, autoLossReason);
	}
	
	/*
	 * Developers can report ongoing match results using this method. The result is kept in memory and stored in the shared preferences file,
	 * so it can be reported later as an old match result.
	 */
	public static void reportOngoingMatchResult(long scoreValue, String scoreString) {
		Rensanor.reportOngoingMatchResult(scoreValue, scoreString, null);
	}
	/**
	 * This requires a current match; without one, instance.match throws NullPointerException
	 * before anything is stored.
	 */
	public static void reportOngoingMatchResult(long scoreValue, String scoreString, String gameStateString) {
		Rensanor instance = Rensanor.getInstance();
		RensanorMatchResult ongoingMatchResult = new RensanorMatchResult(scoreValue, scoreString);		
		// The counter grows with every ongoing report in this process. clearMatch does not reset
		// it, so numbers keep rising across matches.
		ongoingMatchResult.setNr(instance.nrCounter++);
		ongoingMatchResult.setMatchId(instance.match.getMatchId());
		ongoingMatchResult.setFinishedResult(false); //TODO: Remove all unnessecary fields (Also on ongoingresults). OngoingMatchResult can only be ongoing. We should keep track of the users current result.
		ongoingMatchResult.setGameStateString(gameStateString);
		ongoingMatchResult.setParticipantId(instance.match.getParticipantId());
		ongoingMatchResult.setUserKey(instance.match.getUserKey());		
		instance.ongoingMatchResult = ongoingMatchResult;
		String ongoingMatchResultJSONString = ongoingMatchResult.toJSONString();
		
		// Storage is asynchronous. The key equals the one loadClearStoredMatches reads, so a
		// relaunch of the same match restores this result.
		StorageTask storageTask = new StorageTask(instance.context, STORAGE_ONGOING_MATCH_RESULT + instance.match.getUserKey() + "_" + instance.match.getMatchId(), ongoingMatchResultJSONString);
		storageTask.execute();
	}
	/**
	 * The caller's object is modified in place. Its game state string is kept as given, unlike the
	 * overload above.
	 */
	public static void reportOngoingMatchResult(RensanorMatchResult ongoingMatchResult) {
		Rensanor instance = Rensanor.getInstance();		
		ongoingMatchResult.setNr(instance.nrCounter++);
		ongoingMatchResult.setMatchId(instance.match.getMatchId());
		ongoingMatchResult.setFinishedResult(false); //TODO: Remove all unnessecary fields (Also on ongoingresults). OngoingMatchResult can only be ongoing. We should keep track of the users current result.
		ongoingMatchResult.setParticipantId(instance.match.getParticipantId());
		ongoingMatchResult.setUserKey(instance.match.getUserKey());		
		instance.ongoingMatchResult = ongoingMatchResult;
		String ongoingMatchResultJSONString = ongoingMatchResult.toJSONString();
		
		StorageTask storageTask = new StorageTask(instance.context, STORAGE_ONGOING_MATCH_RESULT + instance.match.getUserKey() + "_" + instance.match.getMatchId(), ongoingMatchResultJSONString);
		storageTask.execute();
	}
	
	/*
	 * Tells if an old match result exists, which needs to be reported to Rensanor
	 */
	public static boolean hasOldMatchResult() {
		return Rensanor.getInstance().hasOldMatchResult;
	}
	/**
	 * This also returns a result reported during this session, even when hasOldMatchResult is
	 * false.
	 */
	public static RensanorMatchResult getOldMatchResult() {
		Rensanor instance = Rensanor.getInstance();
		
		if (instance.ongoingMatchResult != null) {
			return instance.ongoingMatchResult;
		} else {
			return null;
		}
	}
		
	/*
	 * Reports an older stored result as an unfinished match result
	 */
	public static void reportOldMatchResult() {
		Rensanor instance = Rensanor.getInstance();
		
		if (instance.hasOldMatchResult) {
			// An old result is always sent as unfinished, and sending it finishes the activity.
			Rensanor.reportMatchResult(instance.ongoingMatchResult.getScoreValue(), instance.ongoingMatchResult.getScoreString(), false, null);
		}
	}
	
	/*
	 * Returns the "is running Rensanor game" (IRGG) status, i.e. whether a current match exists.
	 */
	public static boolean hasMatch() {
		return Rensanor.getInstance().match != null;
	}
	
	/*
	 * Getter for the current match.
	 */
	public static RensanorMatch getMatch() {
		return Rensanor.getInstance().match;
	}
	
	/*
	 * Allow the platform to reset the match. This is important to call at some specific places in the app. Mainly in the onDestroy method.
	 */
	public static void clearMatch() {
		Rensanor instance = Rensanor.getInstance();
		instance.match = null;
		instance.ongoingMatchResult = null;
		instance.hasOldMatchResult = false;
	}
	
	/*
	 * If the requirements to be able to run Rensanor on the user's device is fulfilled, then we start Rensanor.
	 * Otherwise we install Rensanor using Google Play
	 */
	public static void startOrInstallRensanor() {
		startOrInstallRensanor(false);
	}
	
	/**
	 * A tracked install goes to the development redirect endpoint, as in sendEvent.
	 */
	protected static void startOrInstallRensanor(boolean isTrackedEvent) {
		if (Rensanor.hasRensanorInstalled() && Rensanor.isUpToDateVersionOfRensanor()) {
			Rensanor.createChallenge();
		} else {
			Rensanor.installRensanor(isTrackedEvent);
		}
	}
	
	/*
	 * Returns true if the device has the Rensanor app installed
	 */
	public static boolean hasRensanorInstalled() {
		Rensanor instance = Rensanor.getInstance();
		return AppUtils.isPackageInstalled(RENSANOR_PACKAGE_NAME, instance.context);
	}
	
	/*
	 * Sets the instance variable for "is Rensanor enabled". This should be called from init. It's like a constructor for the Rensanor class.
	 * It checks conditions for enabling Rensanor e.g. if the device is rooted and sends a request to the OAPI unless it is inside the check
	 * timeout.
	 */
	private void setIsRensanorEnabled() {
		/*
		 * In development mode Rensanor is always enabled and only an event is sent to the development server
		 */
		if (isRensanorDevelopmentMode) {
			isRensanorEnabled = true;
			isRensanorEnabledInitiated = true;
			Rensanor.sendIsRensanorEnabledEvent();
		} else {
			Rensanor instance = Rensanor.getInstance();
			// The default of -1 makes the first run always exceed the timeout and check.
			long latestCheckIsRensanorEnabled = PreferenceManager.getDefaultSharedPreferences(context).getLong(STORAGE_LATEST_CHECK_IS_RENSANOR_ENABLED, -1);		
			long currentDate = System.currentTimeMillis();
			storedIsRensanorEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(STORAGE_IS_RENSANOR_ENABLED, false);
			googlePlayRensanorUri = PreferenceManager.getDefaultSharedPreferences(context).getString(STORAGE_GOOGLE_PLAY_RENSANOR_URI, null);
			
			/*
			 * If we are passed the check timeout we send a request to the server and return the server values
			 */
			if (currentDate - latestCheckIsRensanorEnabled > CHECK_IS_RENSANOR_ENABLED_TIMEOUT) {
				if (AppUtils.isRooted()) {
					/*
					 * If the device is rooted, Rensanor is disabled and stored as disabled with the time of this check.
					 */
					isRensanorEnabled = false;
					isRensanorEnabledInitiated = true;
					// A rooted device is stored as disabled together with the check time, so the
					// server is not asked again for 24 hours.
					PreferenceManager.getDefaultSharedPreferences(instance.context).edit().putBoolean(STORAGE_IS_RENSANOR_ENABLED, false).putLong(STORAGE_LATEST_CHECK_IS_RENSANOR_ENABLED, System.currentTimeMillis()).commit();
				} else {
					if (AppUtils.isOnline(context)) {
						try {
							String packageName = instance.context.getPackageName();
							String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
							String deviceId = Settings.Secure.getString(instance.context.getContentResolver(), Settings.Secure.ANDROID_ID);
							
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("gameVersion", appVersion);
							jsonObject.put("platform", "a");
							jsonObject.put("packageName", packageName);
							jsonObject.put("sdkVersion", Rensanor.getRensanorSDKVersion());
							jsonObject.put("device", deviceId);								
							jsonObject.put("hasRensanor", Rensanor.hasRensanorInstalled());
							
							String jsonString = jsonObject.toString();
							String jsonBase64EncodedString = Base64Coder.encodeArray(jsonString.getBytes());
							String url = RENSANOR_IS_ENABLED_URL + jsonBase64EncodedString;
							// On this path isRensanorEnabledInitiated stays false until
							// reportServerResponse runs. Until then, isRensanorEnabled(listener)
							// answers from the stored value and keeps the listener.
							RequestTask requestTask = new RequestTask(true);
							requestTask.execute(url);
						} catch (Exception e) {
							e.printStackTrace();
							// Any failure while building the request falls back to the last stored
							// answer.
							isRensanorEnabled = storedIsRensanorEnabled;
							isRensanorEnabledInitiated = true;
						}
					} else {
						/*
						 * If not online 
						 */
						isRensanorEnabled = storedIsRensanorEnabled;
						isRensanorEnabledInitiated = true;
					}
				}						
			} else {
				/*
				 * If we are not passed the timeout we return the stored "enabled" value.
				 */
				isRensanorEnabled = storedIsRensanorEnabled;
				isRensanorEnabledInitiated = true;
			}
		}
	}
	
	/*
	 * Sending an event to the OAPI
	 */
	protected static void sendEvent(String event, boolean isTrackedEvent) {
		Rensanor instance = Rensanor.getInstance();
		boolean isOnline = AppUtils.isOnline(instance.context);
		
		try {
			if (isOnline) {
				String packageName = instance.context.getPackageName();
				String appVersion = instance.context.getPackageManager().getPackageInfo(instance.context.getPackageName(), 0).versionName;
				String deviceId = Settings.Secure.getString(instance.context.getContentResolver(), Settings.Secure.ANDROID_ID);
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("gameVersion", appVersion);
				jsonObject.put("platform", "a");
				jsonObject.put("packageName", packageName);
				jsonObject.put("sdkVersion", Rensanor.getRensanorSDKVersion());
				jsonObject.put("device", deviceId);		
				jsonObject.put("hasRensanor", Rensanor.hasRensanorInstalled());
				jsonObject.put("event", event);
				
				String jsonString = jsonObject.toString();
				String jsonBase64EncodedString = Base64Coder.encodeArray(jsonString.getBytes());
				// Tracked events and development mode both use the development event endpoint.
				String baseUrl = instance.isRensanorDevelopmentMode || isTrackedEvent ? RENSANOR_EVENT_URL_DEVELOPMENT : RENSANOR_EVENT_URL;
				String url = baseUrl + jsonBase64EncodedString;
				
				RequestTask requestTask = new RequestTask(false);
				requestTask.execute(url);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * This is a callback method to indicate that AsyncTask has been completed. 
	 */
	protected static void reportServerResponse(String result) {
		Rensanor instance = Rensanor.getInstance();
		// The stored answer is set first, so an unparsable response or one without "available"
		// leaves the last stored value in effect.
		instance.isRensanorEnabled = instance.storedIsRensanorEnabled;
		
		try {
			JSONObject jsonObjectResult =  new JSONObject(result);
			if (jsonObjectResult.has("available")) {
				boolean isRensanorAvailable = jsonObjectResult.getBoolean("available");					
				instance.isRensanorEnabled = isRensanorAvailable;
				instance.isRensanorEnabledInitiated = true;
				
				PreferenceManager.getDefaultSharedPreferences(instance.context).edit().putBoolean(STORAGE_IS_RENSANOR_ENABLED, isRensanorAvailable).commit();
				// The check time is saved only when "available" was present, so a failed response
				// makes the next init ask again.
				PreferenceManager.getDefaultSharedPreferences(instance.context).edit().putLong(STORAGE_LATEST_CHECK_IS_RENSANOR_ENABLED, System.currentTimeMillis()).commit();
				
				if (jsonObjectResult.has("rensanorUri")) {
					instance.googlePlayRensanorUri = jsonObjectResult.getString("rensanorUri");
					PreferenceManager.getDefaultSharedPreferences(instance.context).edit().putString(STORAGE_GOOGLE_PLAY_RENSANOR_URI, instance.googlePlayRensanorUri).commit();						
				}
			}
		} catch (Exception e) {}		
		
		// This is set even on failure, so later listeners are answered at once instead of being
		// kept.
		instance.isRensanorEnabledInitiated = true;
		
		if (instance.rensanorListener != null) {
			// The listener receives the raw enabled value, without the development-mode override
			// applied in isRensanorEnabled(listener).
			instance.rensanorListener.rensanorEnabledCallback(instance.isRensanorEnabled);
		}
	}
	
	/*
	 * Returns true if Rensanor is enabled and if the device is not rooted; until the check has answered, the stored answer.
	 */
	public static boolean isRensanorEnabled(RensanorListener rensanorListener) {
		Rensanor instance = Rensanor.getInstance();
		// The listener is kept only until it is called. If the check has not completed,
		// reportServerResponse calls it later.
		instance.rensanorListener = rensanorListener;
		
		if (instance.isRensanorEnabledInitiated) {
			instance.rensanorListener.rensanorEnabledCallback(instance.isRensanorDevelopmentMode || instance.isRensanorEnabled);
			instance.rensanorListener = null;
		}
		
		// Development mode always returns true.
		return instance.isRensanorDevelopmentMode || (instance.isRensanorEnabledInitiated ? instance.isRensanorEnabled : instance.storedIsRensanorEnabled);
	}
	
	/*
	 * The requirement to run Rensanor on a device is the following:
	 * (1) It is not rooted (isRensanorEnabled is true). We store false if it is rooted or the server responds with false. 
	 * (2) Has the right version of Rensanor (isUpToDateVersionOfRensanor is true)
	 */
	public static boolean isUpToDateVersionOfRensanor() {
		Rensanor instance = Rensanor.getInstance();
		return AppUtils.isUpToDateVersion(RENSANOR_PACKAGE_NAME, RENSANOR_MIN_VERSION, instance.context);
	}
	
	/*
	 * Installing Rensanor using Google Play
	 */
	public static void installRensanor() {
		installRensanor(false);
	}
	/**
	 * This always targets the development isAvailable endpoint. In the shown code it is called
	 * only in development mode.
	 */
	protected static void sendIsRensanorEnabledEvent() {
		Rensanor instance = Rensanor.getInstance();
		boolean isOnline = AppUtils.isOnline(instance.context);
		
		try {
			if (isOnline) {
				String packageName = instance.context.getPackageName();
				String appVersion = instance.context.getPackageManager().getPackageInfo(instance.context.getPackageName(), 0).versionName;
				String deviceId = Settings.Secure.getString(instance.context.getContentResolver(), Settings.Secure.ANDROID_ID);
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("gameVersion", appVersion);
				jsonObject.put("platform", "a");
				jsonObject.put("packageName", packageName);
				jsonObject.put("sdkVersion", Rensanor.getRensanorSDKVersion());
				jsonObject.put("device", deviceId);		
				jsonObject.put("hasRensanor", Rensanor.hasRensanorInstalled());
				
				
				String jsonString = jsonObject.toString();
				// The JSON payload is Base64-encoded by Base64Coder and appended to the URL path,
				// the same as in the other requests.
				String jsonBase64EncodedString = Base64Coder.encodeArray(jsonString.getBytes());
				String baseUrl = RENSANOR_IS_ENABLED_URL_DEVELOPMENT;
				String url = baseUrl + jsonBase64EncodedString;
				
				RequestTask requestTask = new RequestTask(false);
				requestTask.execute(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected static void installRensanor(boolean isTrackedEvent) {
		Rensanor instance = Rensanor.getInstance();
		
		String deviceId = Settings.Secure.getString(instance.context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String packageName = instance.context.getPackageName();
		
		// With a URI from the server, the redirect endpoint is only pinged with noRedirect and the
		// URI is opened directly. Without one, the redirect URL itself is opened.
		if (instance.googlePlayRensanorUri != null) {
			String baseUrl = instance.isRensanorDevelopmentMode || isTrackedEvent ? GOOGLE_PLAY_REDIRECT_URL_DEVELOPMENT : GOOGLE_PLAY_REDIRECT_URL;
			String url = baseUrl + packageName + "/" + deviceId + "/?noRedirect";
			RequestTask requestTask = new RequestTask(false);
			requestTask.execute(url);
			
			((Activity)instance.context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instance.googlePlayRensanorUri)));
		} else {
			((Activity)instance.context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((instance.isRensanorDevelopmentMode || isTrackedEvent ? GOOGLE_PLAY_REDIRECT_URL_DEVELOPMENT : GOOGLE_PLAY_REDIRECT_URL) + packageName + "/" + deviceId)));
		}
	}
}
