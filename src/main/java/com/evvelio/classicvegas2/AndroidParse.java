/*
 * Keeps a player profile as a Parse "Profile" object, using two slots. receivedProfile holds the
 * profile fetched by uuid, and currentProfile holds the one this device writes. loadProfile
 * reports through the native loadProfileDidFinish, after which the receivedProfile getters read
 * it. keepCurrentProfile or keepReceivedProfile then decides which slot survives and deletes the
 * other object on the server. createProfile, setProfileValue and saveProfile build and store
 * currentProfile, and loadPlayerIds calls a cloud function and returns its list through a native
 * callback.
 */
package com.evvelio.classicvegas2;

import android.app.Activity;

import com.parse.DeleteCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AndroidParse {

    void log(final String log)
    {
    }

    public void start(Activity activity, String applicationId, String clientKey, String server)
    {
        log("starting");
        log("appId: " + applicationId);
        log("clientKey: " + clientKey);
        log("serverUrl: " + server);
        // Both slots are cleared before Parse is configured, so profiles from an earlier start are
        // dropped.
        currentProfile = null;
        receivedProfile = null;

        Parse.Configuration.Builder builder = new Parse.Configuration.Builder(activity);
        builder.applicationId(applicationId);
        builder.clientKey(clientKey);
        builder.server(server);
        Parse.initialize(builder.build());

        log("started");
    }

    private ParseObject receivedProfile;
    private ParseObject currentProfile;

    public void loadProfile(HashMap<String, String> params)
    {
        log("loadProfile");

        String profileId = params.get("uuid");
        log("uuid: " + profileId);

        // Matches on the uuid field and uses only the first result, even if several objects share
        // that uuid.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Profile");
        query.whereEqualTo("uuid", profileId);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                // Three outcomes: an object gives (true, true); OBJECT_NOT_FOUND gives (true,
                // false); any other error gives (false, false).
                if (object != null)
                {
                    log("loadProfile did finish");
                    log("objectId: " + object.getObjectId());
                    receivedProfile = object;
                    loadProfileDidFinish(true, true);
                }
                else if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND)
                {
                    log("loadProfile did finish: profile not found");
                    loadProfileDidFinish(true, false);
                }
                else
                {
                    log("loadProfile failed: " + e);
                    loadProfileDidFinish(false, false);
                }
            }
        });
    }

    /**
     * These getters need receivedProfile to be set, which holds only after a loadProfile that
     * found an object and before either keep method runs.
     */
    public boolean receivedProfileHasKey(String key)
    {
        log("receivedProfileHasKey: " + key);
        return receivedProfile.has(key);
    }

    public int receivedProfileInt(String key)
    {
        log("receivedProfileInt: " + key);
        return receivedProfile.getInt(key);
    }

    public String receivedProfileLong(String key)
    {
        log("receivedProfileLong");
        log("key: " + key);

        // The long is returned as decimal text, e.g. 42 becomes "42".
        String value = String.valueOf(receivedProfile.getLong(key));
        if (value.equals("null")) {
            value = "0";
        }

        log("value: " + value);

        return value;
    }

    public double receivedProfileDouble(String key)
    {
        log("receivedProfileDouble: " + key);
        return receivedProfile.getDouble(key);
    }

    public boolean receivedProfileBoolean(String key)
    {
        log("receivedProfileBoolean: " + key);
        return receivedProfile.getBoolean(key);
    }

    public String receivedProfileString(String key)
    {
        log("receivedProfileString: " + key);
        return receivedProfile.getString(key);
    }

    public void keepCurrentProfile()
    {
        log("keepCurrentProfile");

        // The received copy is deleted from the server and forgotten, leaving currentProfile
        // unchanged.
        if (receivedProfile != null)
        {
            deleteProfile(receivedProfile);
            receivedProfile = null;
        }
    }

    public void keepReceivedProfile()
    {
        log("keepReceivedProfile");

        // The old current profile is deleted on the server before the received one takes its
        // place.
        if (currentProfile != null)
        {
            deleteProfile(currentProfile);
        }

        // If no profile was received, currentProfile becomes null and saveProfile will log an
        // error until createProfile is called.
        currentProfile = receivedProfile;
        receivedProfile = null;
    }

    public void deleteProfile(ParseObject profile)
    {
        log("deleteProfile: " + profile);
        profile.deleteInBackground(new DeleteCallback() {
            public void done(ParseException e) {
                if (e == null)
                {
                    log("deleteProfile finished");
                }
                else
                {
                    log("deleteProfile failed: " + String.valueOf(e));
                }
            }
        });
    }

    public void createProfile()
    {
        log("createProfile");
        currentProfile = new ParseObject("Profile");
        log("currentProfile: " + currentProfile);
    }

    /**
     * type picks how the text is parsed, e.g. ("3", "coins", "int") stores the Integer 3; an
     * unknown type is logged and nothing is stored. currentProfile must already exist.
     */
    public void setProfileValue(String value, String key, String type)
    {
        log("setProfileValue");
        log("value: " + value);
        log("key: " + key);
        log("type: " + type);

        if (type.equals("int"))
        {
            currentProfile.put(key, Integer.parseInt(value));
        }
        else if (type.equals("uint64"))
        {
            // Parsed as unsigned: a value above 9223372036854775807 keeps its 64 bits in a
            // negative long.
            currentProfile.put(key, Long.parseUnsignedLong(value));
        }
        else if (type.equals("double"))
        {
            currentProfile.put(key, Double.parseDouble(value));
        }
        else if (type.equals("boolean"))
        {
            currentProfile.put(key, Boolean.parseBoolean(value));
        }
        else if (type.equals("string"))
        {
            currentProfile.put(key, value);
        }
        else
        {
            log("ERROR: type not handled");
        }
    }

    public void saveProfile()
    {
        log("saveProfile");

        if (currentProfile == null)
        {
            log("ERROR: currentProfile is null");
            return;
        }

        // The save runs in the background; the outcome is only logged and not reported to native
        // code.
        currentProfile.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (e == null)
                {
                    log("saveProfile succeeded");
                }
                else
                {
                    log("saveProfile failed: " + String.valueOf(e));
                }
            }
        });
    }

    public void loadPlayerIds(HashMap<String, String> params)
    {
        log("loadPlayerIds");

        // size must be present and numeric, since it is parsed to an int; entries whose value is
        // null are removed, so a missing facebookId sends only size.
        Map<String, Object> params2 = new HashMap<String, Object>();
        params2.put("facebookId", params.get("facebookId"));
        params2.put("size", Integer.parseInt(params.get("size")));

        Iterator it = params2.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            if (pair.getValue() == null) {
                it.remove();
            }
        }

        log("params2: " + params2.toString());

        ParseCloud.callFunctionInBackground("loadPlayerIds", params2, new FunctionCallback<List>() {
            public void done(List playerIds, ParseException e) {
                // The native callback gets the list on success and null on failure, so null
                // signals an error.
                if (e == null)
                {
                    log("loadPlayerIds succeeded");
                    log("playerIds: " + playerIds);

                    loadPlayerIdsDidFinish(playerIds);
                }
                else
                {
                    log("loadPlayerIds failed: " + String.valueOf(e));
                    loadPlayerIdsDidFinish(null);
                }
            }
        });
    }

    private native void loadProfileDidFinish(boolean success, boolean found);
    private native void loadPlayerIdsDidFinish(List playerIds);
}
