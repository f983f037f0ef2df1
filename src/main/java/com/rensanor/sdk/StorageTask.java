/*
 * Writes one string under one key in the app's default shared preferences on a background thread;
 * commit blocks until the write finishes, which stays off the main thread here. Arguments passed
 * to execute are ignored.
 */
package com.rensanor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

class StorageTask extends AsyncTask<String, String, String> {
	
	private static String TAG = "StorageTask";

    private Context context;
    private String key;
    private String value;

    public StorageTask(Context c, String storageKey, String storageValue) {
        context = c;
        key = storageKey;
        value = storageValue;
    }

    @Override
    protected String doInBackground(String... params) {
        SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPrefsEditor.putString(key, value).commit();
        return null;
    }

}
