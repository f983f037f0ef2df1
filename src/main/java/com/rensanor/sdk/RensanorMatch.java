/*
 * Holds one match in a form that moves to and from JSON. The JSON constructor fills every field
 * through ParserUtils, and toJSONObject writes the same keys back. Participants travel as a JSON
 * array serialized into a string under the participants key, not as a nested array. The
 * constructor, toJSONObject, getParticipantsJSONString and setParticipants all use that string
 * form. userKey is never read from or written to JSON. Getters are public, while setters are
 * package-private, so only this package changes a match.
 */
package com.rensanor.sdk;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This is the class to represent Rensanor matches.
 * 
 * It contains all details about the Rensanor matches like matchId and list of participants.
 */
public class RensanorMatch implements Serializable {
	/**
	 * Fixed serialization id; changing it makes instances serialized with the current value
	 * unreadable by Java deserialization.
	 */
	private static final long serialVersionUID = 9098318429819374300L;
	private static String TAG = "RensanorMatch";

	private static String JSON_GAME_ID = "gameId";
	private static String JSON_MATCH_ID = "matchId";
	private static String JSON_SEED_0 = "seed0";
	private static String JSON_SEED_1 = "seed1";
	private static String JSON_SEED_2 = "seed2";
	private static String JSON_PARTICIPANT_ID = "participantId";
	private static String JSON_PARTICIPANT_NAME = "participantName";
	private static String JSON_PARTICIPANTS = "participants";
	private static String JSON_SCORE_VALUE = "scoreValue";
	private static String JSON_SCORE_STRING = "scoreString";
	private static String JSON_START_LEVEL = "startLevel";
	private static String JSON_START_DATE = "startDate";
	private static final String JSON_STAKE = "stake";
	private static final String JSON_CURRENCY_STRING = "currencyString";
	private static final String JSON_TOTAL_POT = "totalPot";
	private static final String JSON_CUSTOM_STAKE = "customStake";
	private static final String JSON_IS_PUBLIC = "isPublic";
	private static final String JSON_MAX_PARTICIPANTS = "maxParticipants";
	

	/**
	 * Not part of the JSON form; it stays 0 after JSON parsing until setUserKey is called.
	 */
	private long userKey;
	private long gameId;
	private long matchId;
	private long seed0;
	private long seed1;
	private long seed2;
	private long participantId;
	private String participantName;
	private RensanorMatchParticipant[] participants;
	private long scoreValue;
	private long startDate;
	private String scoreString;
	private String startLevel;
	private String stake;
	private String currencyString;
	private String totalPot;
	private String customStake;
	private boolean isPublic;
	private long maxParticipants;

	public RensanorMatch() {
	}
	/**
	 * Missing or unreadable keys fall back to ParserUtils defaults: -1 for the long fields, null
	 * for strings and false for isPublic. For example, a JSON without seed2 yields getSeed2() ==
	 * -1, and a missing isPublic is indistinguishable from false.
	 */
	protected RensanorMatch(JSONObject jsonObject) {
		gameId = ParserUtils.getJSONLong(jsonObject, JSON_GAME_ID);
		matchId = ParserUtils.getJSONLong(jsonObject, JSON_MATCH_ID);
		seed0 = ParserUtils.getJSONLong(jsonObject, JSON_SEED_0);
		seed1 = ParserUtils.getJSONLong(jsonObject, JSON_SEED_1);
		seed2 = ParserUtils.getJSONLong(jsonObject, JSON_SEED_2);
		participantId = ParserUtils.getJSONLong(jsonObject, JSON_PARTICIPANT_ID);
		participantName = ParserUtils.getJSONString(jsonObject, JSON_PARTICIPANT_NAME);
		scoreValue = ParserUtils.getJSONLong(jsonObject, JSON_SCORE_VALUE);
		scoreString = ParserUtils.getJSONString(jsonObject, JSON_SCORE_STRING);
		startLevel = ParserUtils.getJSONString(jsonObject, JSON_START_LEVEL);
		startDate = ParserUtils.getJSONLong(jsonObject, JSON_START_DATE);
		stake = ParserUtils.getJSONString(jsonObject, JSON_STAKE);
		currencyString = ParserUtils.getJSONString(jsonObject, JSON_CURRENCY_STRING);
		totalPot = ParserUtils.getJSONString(jsonObject, JSON_TOTAL_POT);
		customStake = ParserUtils.getJSONString(jsonObject, JSON_CUSTOM_STAKE);
		isPublic = ParserUtils.getJSONBoolean(jsonObject, JSON_IS_PUBLIC);
		maxParticipants = ParserUtils.getJSONLong(jsonObject, JSON_MAX_PARTICIPANTS);

		// Read as a string holding a JSON array, the same form toJSONObject writes; if the key is
		// missing, setParticipants gets null and participants stays null.
		String participantsJSONString = ParserUtils.getJSONString(jsonObject, JSON_PARTICIPANTS);
		setParticipants(participantsJSONString);
	}
	
	/**
	 * Returns null instead of a partial object if any put throws JSONException; toJSONString
	 * checks for that null.
	 */
	protected JSONObject toJSONObject() { 
        JSONObject json = null;
        try {
           	json = new JSONObject();  
           	
           	json.put(JSON_GAME_ID, gameId);
           	json.put(JSON_MATCH_ID, matchId);
           	json.put(JSON_SEED_0, seed0);
           	json.put(JSON_SEED_1, seed1);
           	json.put(JSON_SEED_2, seed2);
           	json.put(JSON_PARTICIPANT_ID, participantId);
           	// Null string fields are not written, because JSONObject.put with a null value removes
           	// the key; parsing the result back yields null again.
           	json.put(JSON_PARTICIPANT_NAME, participantName);
           	json.put(JSON_SCORE_VALUE, scoreValue);
           	json.put(JSON_SCORE_STRING, scoreString);
           	json.put(JSON_START_LEVEL, startLevel);
           	json.put(JSON_START_DATE, startDate);
           	json.put(JSON_STAKE, stake);
           	json.put(JSON_CURRENCY_STRING, currencyString);
           	json.put(JSON_TOTAL_POT, totalPot);
           	json.put(JSON_CUSTOM_STAKE, customStake);
           	json.put(JSON_IS_PUBLIC, isPublic);
           	json.put(JSON_MAX_PARTICIPANTS, maxParticipants);
		    // When participants is null the key is left out entirely, so parsing the output leaves
		    // participants null as well.
		    if (participants != null) {
		    	JSONArray pJSONArray = new JSONArray();
		   		for (int i = 0; i < participants.length; i++) {
		   			// Each element is non-null: setParticipants keeps no partly parsed array.
		   			pJSONArray.put(participants[i].toJSONObject());
		   		}
		    	// Stored as the array's string form rather than as a JSONArray, so the
		    	// constructor's getJSONString call can read it back.
		    	json.put(JSON_PARTICIPANTS, pJSONArray.toString());
		   	}
		    return json;
        } catch(JSONException e) {   
            e.printStackTrace();   
            return null;   
        }
	}
	
	/**
	 * Yields null exactly when toJSONObject failed.
	 */
	protected String toJSONString() {
		JSONObject jsonObject = toJSONObject();
		if (jsonObject != null) {
			return jsonObject.toString();
		}
		return null;
	}
	
	public String getCurrencyString() {
    	return currencyString;
    }
	
	public String getCustomStake() {
    	return customStake;
    }
	
	/**
	 * @return the start level of the game
	 */
	public String getStartLevel() {
		return startLevel;
	}
	
	/**
	 * @return the gameId of the game
	 */
	public long getGameId() {
		return gameId;
	}
	
	public boolean getIsPublic() {
    	return isPublic;
    }
	
	/**
	 * @return the matchId of the Rensanor match.
	 */
	public long getMatchId() {
		// Returns -1 when the match came from JSON without a matchId.
		return matchId;
	}
	
	public long getMaxParticipants() {
    	return maxParticipants;
    }
	
	/**
	 * @return the name of the participant for this Rensanor match.
	 */
	public String getParticipantName() {
		return participantName;
	}
	
	public String getStake() {
    	return stake;
    }
	
	public String getTotalPot() {
    	return totalPot;
    }
	
	/**
	 * @return the id of the participant for the match.
	 */
	public long getParticipantId() {
		return participantId;
	}
	
	/**
	 * Returns the internal array itself, so changes to its elements show up in this match and in
	 * its later JSON output.
	 */
	public RensanorMatchParticipant[] getParticipants() {
		return participants;
	}
	
	/**
	 * Builds the same string toJSONObject stores under the participants key, so the output can be
	 * passed to setParticipants. An empty array yields "[]" and a null array yields null.
	 */
	public String getParticipantsJSONString() {
		if (participants != null) {
	    	JSONArray pJSONArray = new JSONArray();
	   		for (int i = 0; i < participants.length; i++) {
	   			pJSONArray.put(participants[i].toJSONObject());
	   		}
	   		return pJSONArray.toString();
	    }
		return null;
	}

	/**
	 * @return the first random generator seed for the game.
	 */
	public long getSeed0() {
		return seed0;
	}

	/**
	 * @return the second random generator seed for the game.
	 */
	public long getSeed1() {
		return seed1;
	}

	/**
	 * @return the third random generator seed for the game.
	 */
	public long getSeed2() {
		return seed2;
	}
	
	/**
	 * @return the start date for the Rensanor match.
	 */
	public long getStartDate() {
		return startDate;
	}

	/**
	 * Score accessors are package-private; only code in this package reads or changes a match's
	 * score.
	 */
	long getScoreValue() {
		return scoreValue;
	}

	String getScoreString() {
		return scoreString;
	}
	
	/**
	 * @return the user key of the participant.
	 */
	long getUserKey() {
		return userKey;
	}

	/**
	 * Package-private setters store values unchecked; negatives and nulls are kept as given and
	 * written as such by toJSONObject.
	 */
	void setGameId(long gameId) {
		this.gameId = gameId;
	}
	void setMatchId(long matchId) {
		this.matchId = matchId;
	}
	
	void setParticipantId(long participantId) {
		this.participantId = participantId;
	}

	void setParticipantName(String participantName) {
		this.participantName = participantName;
	}

	/**
	 * On a parse error, also partway through, the previous participants are kept.
	 */
	void setParticipants(String participantsJSONString) {
		if (participantsJSONString != null && participantsJSONString.length() > 0) {
			try {
				// Text that is not a JSON array, such as "{}", throws here before any state
				// changes.
				JSONArray pJSONArray = new JSONArray(participantsJSONString);
				RensanorMatchParticipant[] parsed = new RensanorMatchParticipant[pJSONArray.length()];
				for (int i = 0; i < pJSONArray.length(); i++) {
					RensanorMatchParticipant participant = new RensanorMatchParticipant(pJSONArray.getJSONObject(i));
					parsed[i] = participant;
				}
				participants = parsed;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	void setScoreValue(long scoreValue) {
		this.scoreValue = scoreValue;
	}
	void setScoreString(String scoreString) {
		this.scoreString = scoreString;
	}
	/**
	 * For internal use only.
	 */
	void setSeed0(long seed0) {
		this.seed0 = seed0;
	}
	/**
	 * For internal use only.
	 */
	void setSeed1(long seed1) {
		this.seed1 = seed1;
	}
	/**
	 * For internal use only.
	 */
	void setSeed2(long seed2) {
		this.seed2 = seed2;
	}
	/**
	 * For internal use only.
	 */
	void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	/**
	 * For internal use only.
	 */
	void setUserKey(long userKey) {
		this.userKey = userKey;
	}
	void setStake(String stake) {
	    this.stake = stake;
    }
	void setStartLevel(String startLevel) {
	    this.startLevel = startLevel;
    }
	void setCurrencyString(String currencyString) {
	    this.currencyString = currencyString;
    }
	void setTotalPot(String totalPot) {
		this.totalPot = totalPot;
    }
	void setCustomStake(String customStake) {
		this.customStake = customStake;
    }
	void setIsPublic(boolean isPublic) {
		this.isPublic = isPublic;
    }
	void setMaxParticipants(long maxParticipants) {
		this.maxParticipants = maxParticipants;
    }
}
