/*
 * Holds one participant of a match and converts it to and from the JSONObject form that
 * RensanorMatch stores inside its participants string. The JSON constructor reads each field
 * through ParserUtils, toJSONObject writes the same seven keys back, and toString gives a
 * line-per-field text form. Unlike the match class, every setter here is public.
 */
package com.rensanor.sdk;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the class to represent Rensanor participants.
 */
public class RensanorMatchParticipant {
	private static String TAG = "RensanorMatchParticipant";
	
	private static String JSON_PARTICIPANT_ID = "participantId";
	private static String JSON_PARTICIPANT_USER_KEY = "participantUserKey";
	private static String JSON_PARTICIPANT_NAME = "participantName";
	private static String JSON_PARTICIPANT_NAME_FIRST_PART = "participantNameFirstPart";
	private static String JSON_PARTICIPANT_PROFILE_PICTURE = "participantProfilePicture";
	private static String JSON_PARTICIPANT_STAKE = "participantStake";
	private static String JSON_PARTICIPANT_CURRENCY_STRING = "participantCurrencyString";

	/**
	 * After JSON parsing, each field is -1 for longs or null for strings when its key is missing.
	 */
	private long id;
	private long userKey;
	private String name;
	private String nameFirstPart;
	private String profilePicture;
	private String stake;
	private String currencyString;

	public RensanorMatchParticipant() {
	}
	
	/**
	 * JSON keys carry a participant prefix, such as participantUserKey, while the getters drop it;
	 * a JSON with participantName "X" gives getName() "X".
	 */
	protected RensanorMatchParticipant(JSONObject jsonObject) {
		id = ParserUtils.getJSONLong(jsonObject, JSON_PARTICIPANT_ID);
		userKey = ParserUtils.getJSONLong(jsonObject, JSON_PARTICIPANT_USER_KEY);
		name = ParserUtils.getJSONString(jsonObject, JSON_PARTICIPANT_NAME);
		nameFirstPart = ParserUtils.getJSONString(jsonObject, JSON_PARTICIPANT_NAME_FIRST_PART);
		profilePicture = ParserUtils.getJSONString(jsonObject, JSON_PARTICIPANT_PROFILE_PICTURE);
		stake = ParserUtils.getJSONString(jsonObject, JSON_PARTICIPANT_STAKE);
		currencyString = ParserUtils.getJSONString(jsonObject, JSON_PARTICIPANT_CURRENCY_STRING);
	}
	
	/**
	 * Unlike RensanorMatch, this never returns null; on a JSONException it logs and returns the
	 * object with whatever keys were written before the failure.
	 */
	public JSONObject toJSONObject() { 
        // Created outside the try, so an object exists for the return even when a put throws.
        JSONObject json = new JSONObject();  
        try {
           	json.put(JSON_PARTICIPANT_ID, id);
           	json.put(JSON_PARTICIPANT_USER_KEY, userKey);
           	// Null string fields are not written, since JSONObject.put with a null value removes
           	// the key; parsing back restores them as null.
           	json.put(JSON_PARTICIPANT_NAME, name);
           	json.put(JSON_PARTICIPANT_NAME_FIRST_PART, nameFirstPart);
           	json.put(JSON_PARTICIPANT_PROFILE_PICTURE, profilePicture);
           	json.put(JSON_PARTICIPANT_STAKE, stake);
           	json.put(JSON_PARTICIPANT_CURRENCY_STRING, currencyString);
        } catch(JSONException e) {   
            Log.e(TAG, "Exception in RensanorMatchParticipant.getJSONObject", e); 
        }   
        return json;   
	}
	
	@Override
	public String toString() {
		// Every field ends with a newline, including the last, so concatenated participants stay
		// on separate lines.
		return "id: " + id + "\n" +
		"userKey: " + userKey + "\n" +
		"name: " + name + "\n" +
		"nameFirstPart: " + nameFirstPart + "\n" +
		"profilePicture: " + profilePicture + "\n" +
		"stake: " + stake + "\n" +
		"currencyString: " + currencyString + "\n";
	}
	
	/**
	 * toJSONObject never returns null, so this always returns a string, possibly with fewer keys
	 * after an exception.
	 */
	protected String toJSONString() {
		JSONObject jsonObject = toJSONObject();
		if (jsonObject != null) {
			return jsonObject.toString();
		}
		return null;
	}
	
	public long getId() {
		return id;
	}
	
	public long getUserKey() {
		return userKey;
	}

	/**
	 * @return the name of the participant for this Rensanor match.
	 */
	public String getName() {
		return name;
	}
	
	public String getNameFirstPart() {
		return nameFirstPart;
	}

	public String getProfilePicture() {
		return profilePicture;
	}

	public String getStake() {
		return stake;
	}
	
	public String getCurrencyString() {
    	return currencyString;
    }

	/**
	 * Public setters store values unchecked; the changed object is what RensanorMatch writes when
	 * it serializes its participants.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setUserKey(long userKey) {
		this.userKey = userKey;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNameFirstPart(String nameFirstPart) {
		this.nameFirstPart = nameFirstPart;
	}

	public void setProfilePicture(String profilePicture) {
		this.profilePicture = profilePicture;
	}

	public void setStake(String stake) {
		this.stake = stake;
	}

	public void setCurrencyString(String currencyString) {
		this.currencyString = currencyString;
	}
}
