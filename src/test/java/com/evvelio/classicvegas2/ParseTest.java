/*
 * Integration tests that drive AndroidParse as the game would, against a live Parse server. Before
 * each test, a fresh MainActivity is built under Robolectric and the wrapper is started on SERVER.
 * Each test then calls wrapper methods and idles the main looper until NativeEngine.CALLS holds
 * the expected callback line, or until a count query shows the server state. After each test,
 * Parse is destroyed so the next start initializes it again. Every profile gets a random uuid, so
 * lookups by uuid only match rows the test itself made.
 */
package com.evvelio.classicvegas2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.evvelio.classicvegas2.engine.NativeEngine;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseReset;

import java.util.HashMap;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs against the parse-server that stubs/parse-server/start.sh starts on 127.0.0.1:1337. */
@RunWith(RobolectricTestRunner.class)
public class ParseTest {
    static final String SERVER = "http://127.0.0.1:1337/parse/";
    private Activity activity;
    private AndroidParse parse;

    @Before
    public void start() {
        // CALLS is static, so lines left by an earlier test would otherwise satisfy Idle.last at
        // once.
        NativeEngine.CALLS.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        parse = new AndroidParse();
        parse.start(activity, "game", "game-client-key", SERVER);
    }

    @After
    public void stop() {
        // Without this reset the next test's start could not initialize the SDK anew.
        ParseReset.destroy();
    }

    private static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        // Keys and values alternate, so params("uuid", u) gives {uuid=u}; an odd count of
        // arguments throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        return params;
    }

    /** Creates a profile as the game does, with a new uuid, and returns that uuid. */
    private String create(String facebookId) {
        String uuid = UUID.randomUUID().toString();
        // The values below are set only after createProfile, on the profile it makes current.
        parse.createProfile();
        parse.setProfileValue(uuid, "uuid", "string");
        if (facebookId != null) parse.setProfileValue(facebookId, "facebookId", "string");
        return uuid;
    }

    /** Saves the current profile and waits until the server has it. */
    private String save(String uuid) throws InterruptedException {
        parse.saveProfile();
        // saveProfile returns before the server has the row; Idle gives up after 10 s without
        // failing, so a lost save only shows up in a later assertion.
        Idle.until(() -> count(uuid) == 1);
        return uuid;
    }

    /** How many Profile objects with this uuid the server holds. */
    static int count(String uuid) {
        try {
            // Runs synchronously on the test thread, so it can be polled from an Idle condition.
            return ParseQuery.getQuery("Profile").whereEqualTo("uuid", uuid).count();
        } catch (ParseException e) {
            // Wraps the checked exception so count fits inside a BooleanSupplier and still fails
            // the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aSavedProfileLoadsBackWithEveryType() throws Exception {
        String uuid = create(null);
        parse.setProfileValue("250", "chips", "int");
        // The largest uint64 value, which does not fit a signed long.
        parse.setProfileValue("18446744073709551615", "bestWin", "uint64");
        parse.setProfileValue("1234567890123", "totalBet", "uint64");
        parse.setProfileValue("0.75", "luck", "double");
        parse.setProfileValue("TRUE", "sound", "boolean");
        parse.setProfileValue("Ann", "name", "string");
        save(uuid);

        parse.loadProfile(params("uuid", uuid));
        assertEquals("AndroidParse.loadProfileDidFinish(true, true)", Idle.untilCall("AndroidParse.loadProfileDidFinish"));
        assertEquals(250, parse.receivedProfileInt("chips"));
        // The wrapper hands back the signed form: "-1" parses to -1, which toUnsignedString turns
        // back into 18446744073709551615.
        assertEquals("18446744073709551615", Long.toUnsignedString(Long.parseLong(parse.receivedProfileLong("bestWin"))));
        assertEquals("1234567890123", parse.receivedProfileLong("totalBet"));
        assertEquals(0.75, parse.receivedProfileDouble("luck"), 0);
        assertTrue(parse.receivedProfileBoolean("sound"));
        assertEquals("Ann", parse.receivedProfileString("name"));
        assertTrue(parse.receivedProfileHasKey("chips"));
        // A key that was never set is reported absent.
        assertFalse(parse.receivedProfileHasKey("level"));
    }

    @Test
    public void anUnknownProfileIsNotFound() throws Exception {
        parse.loadProfile(params("uuid", UUID.randomUUID().toString()));
        // The query succeeded (true) but matched no profile (false).
        assertEquals("AndroidParse.loadProfileDidFinish(true, false)", Idle.untilCall("AndroidParse.loadProfileDidFinish"));
    }

    @Test
    public void playerIdsLeaveOutTheCallersOwnProfile() throws Exception {
        String facebookId = UUID.randomUUID().toString();
        String own = save(create(facebookId));
        String other = save(create(null));

        // Passing the caller's facebookId must drop the profile that carries it.
        parse.loadPlayerIds(params("facebookId", facebookId, "size", "1000"));
        String ids = Idle.untilCall("AndroidParse.loadPlayerIdsDidFinish");
        assertTrue(ids, ids.contains(other) && !ids.contains(own));

        // Clears the first answer so untilCall waits for the second one.
        NativeEngine.CALLS.clear();
        parse.loadPlayerIds(params("size", "1000"));
        ids = Idle.untilCall("AndroidParse.loadPlayerIdsDidFinish");
        assertTrue(ids, ids.contains(other) && ids.contains(own));
    }

    @Test
    public void keepingOneProfileDeletesTheOther() throws Exception {
        String received = save(create(null));
        String current = save(create(null));
        parse.loadProfile(params("uuid", received));
        Idle.untilCall("AndroidParse.loadProfileDidFinish(true, true)");
        // Keeping the current profile deletes the received one from the server.
        parse.keepCurrentProfile();
        Idle.until(() -> count(received) == 0);
        assertEquals(0, count(received));
        assertEquals(1, count(current));

        // Saving a new profile makes it current, so old is deleted when the received one is kept.
        String old = save(create(null));
        parse.loadProfile(params("uuid", current));
        // Drops the first load's line so untilCall waits for this load's answer.
        NativeEngine.CALLS.clear();
        Idle.untilCall("AndroidParse.loadProfileDidFinish(true, true)");
        parse.keepReceivedProfile();
        Idle.until(() -> count(old) == 0);
        assertEquals(0, count(old));
        // current was loaded as the received profile and is the one kept.
        assertEquals(1, count(current));
    }

    @Test
    public void savingWithoutACurrentProfileDoesNothing() {
        parse.saveProfile();
        // Checked without idling: no callback is recorded at all.
        assertTrue(NativeEngine.CALLS.isEmpty());
    }

    @Test
    public void anUnreachableServerIsAFailure() throws Exception {
        ParseReset.destroy();
        // Makes the retries against the dead port fail quickly, well within Idle's 10 s.
        ParseReset.retryFast();
        parse.start(activity, "game", "game-client-key", "http://127.0.0.1:9/parse/");
        parse.loadProfile(params("uuid", "any"));
        parse.loadPlayerIds(params("size", "10"));
        assertEquals("AndroidParse.loadProfileDidFinish(false, false)", Idle.untilCall("AndroidParse.loadProfileDidFinish"));
        // A failed id load is reported as a null list.
        assertEquals("AndroidParse.loadPlayerIdsDidFinish(null)", Idle.untilCall("AndroidParse.loadPlayerIdsDidFinish"));
    }
}
