/*
 * Carries one score report for a match: a numeric and a text score, whether the result is final,
 * optional game state text, and ids for the match, participant and user. It moves to and from JSON
 * with the same nine keys in both directions. Game code can create one with a score and set its
 * match id and final state. nr, participantId and userKey have only protected setters, so outside
 * this package and subclasses they are read-only.
 */
package com.rensanor.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the class to represent Rensanor results.
 */
public class RensanorMatchResult {

	private static String JSON_NR = "nr";
	private static String JSON_DATE = "date";
	private static String JSON_MATCH_ID = "matchId";
	private static String JSON_SCORE_VALUE = "scoreValue";
	private static String JSON_SCORE_STRING = "scoreString";
	private static String JSON_FINISHED_RESULT = "finishedResult";
	private static String JSON_GAME_STATE_STRING = "gameStateString";
	private static String JSON_PARTICIPANT_ID = "participantId";
	private static String JSON_USER_KEY = "userKey";

	private long nr;
	private long date;
	private long matchId;
	private long participantId;
	private long userKey;
	private long scoreValue;
	private String scoreString;
	private boolean finishedResult;
	private String gameStateString;

	/**
	 * Both public constructors stamp date with the current time in milliseconds since the epoch;
	 * other fields stay 0, null or false until set.
	 */
	public RensanorMatchResult() {
		date = System.currentTimeMillis();
	}
	public RensanorMatchResult(long scoreValue, String scoreString) {
		this.scoreValue = scoreValue;
		this.scoreString = scoreString;
		date = System.currentTimeMillis();
	}

	/**
	 * Takes date from the JSON instead of the clock, giving -1 if the key is missing. The other
	 * longs also default to -1, scoreString and gameStateString to null, and finishedResult to
	 * false.
	 */
	protected RensanorMatchResult(JSONObject jsonObject) {
		date = ParserUtils.getJSONLong(jsonObject, JSON_DATE);
		matchId = ParserUtils.getJSONLong(jsonObject, JSON_MATCH_ID);
		nr = ParserUtils.getJSONLong(jsonObject, JSON_NR);
		scoreValue = ParserUtils.getJSONLong(jsonObject, JSON_SCORE_VALUE);
		scoreString = ParserUtils.getJSONString(jsonObject, JSON_SCORE_STRING);
		finishedResult = ParserUtils.getJSONBoolean(jsonObject, JSON_FINISHED_RESULT);
		gameStateString = ParserUtils.getJSONString(jsonObject, JSON_GAME_STATE_STRING);
		participantId = ParserUtils.getJSONLong(jsonObject, JSON_PARTICIPANT_ID);
		userKey = ParserUtils.getJSONLong(jsonObject, JSON_USER_KEY);
	}
	protected JSONObject toJSONObject() { 
        JSONObject json = null;
        try {
           	json = new JSONObject();  
           	json.put(JSON_NR, nr);
           	json.put(JSON_DATE, date);
           	json.put(JSON_MATCH_ID, matchId);
           	json.put(JSON_SCORE_VALUE, scoreValue);
           	// Null strings leave their key out, since JSONObject.put with null removes the key;
           	// parsing back restores them as null.
           	json.put(JSON_SCORE_STRING, scoreString);
           	json.put(JSON_FINISHED_RESULT, finishedResult);
           	json.put(JSON_GAME_STATE_STRING, gameStateString);
           	json.put(JSON_PARTICIPANT_ID, participantId);
           	json.put(JSON_USER_KEY, userKey);
            
        } catch(JSONException e) {   
            e.printStackTrace();   
            // On failure the partly filled object is dropped, so toJSONString returns null rather
            // than an incomplete string.
            json = null;
        }   
        return json;   
	}
	protected String toJSONString() {
		JSONObject jsonObject = toJSONObject();
		if (jsonObject != null) {
			return jsonObject.toString();
		}
		return null;
	}

	/**
	 * @return additional information about the game state.
	 */
	public String getGameStateString() {
		return gameStateString;
	}
	/**
	 * @param gameStateString additional information about the game state.
	 */
	public void setGameStateString(String gameStateString) {
		this.gameStateString = gameStateString;
	}
	/**
	 * @return true if the result is a final result.
	 */
	public boolean getFinishedResult() {
		return finishedResult;
	}
	/**
	 * Set this to true if the result is final.
	 */
	public void setFinishedResult(boolean finishedResult) {
		this.finishedResult = finishedResult;
	}
	
	public long getScoreValue() {
		return scoreValue;
	}
	public void setScoreValue(long scoreValue) {
		this.scoreValue = scoreValue;
	}
	public String getScoreString() {
		return scoreString;
	}
	public void setScoreString(String scoreString) {
		this.scoreString = scoreString;
	}
	
	/**
	 * @return the matchId of the Rensanor match.
	 */
	public long getMatchId() {
		return matchId;
	}
	public void setMatchId(long matchId) {
		this.matchId = matchId;
	}

	/**
	 * nr is carried only through JSON and this setter; the class has no getter for it.
	 */
	protected void setNr(long nr) {
		this.nr = nr;
	}

	protected void setParticipantId(long participantId) {
		this.participantId = participantId;
	}
	
	protected void setUserKey(long userKey) {
		this.userKey = userKey;
	}

	public long getParticipantId() {
		return participantId;
	}

	public long getUserKey() {
		return userKey;
	}

	public long getDate() {
		return date;
	}
	
	/**
	 * Overrides the construction timestamp; the value is written unchanged under the date key.
	 */
	public void setDate(long date) {
		this.date = date;
	}
	
}
