/*
 * Drives NewAdManager end to end under Robolectric. A local HTTP server on a free port plays the
 * ad API, and its URL and the app key go into the app's manifest meta-data. An upload stores a
 * request and, when online, starts NewAd_Service; the test runs that service by hand and then
 * checks the stored rows' statuses and params. The tests cover the once-only "active" request,
 * each upload type with its fields, a missing key, offline requests sent later, starts that
 * overlap, and an API that cannot be reached.
 */
package com.syrevo.newad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.syrevo.newad.db.AdRequest;
import com.syrevo.newad.db.AdRequestDB;
import com.syrevo.newad.utils.CacheUtil;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import adapi.AdApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NewAdManagerTest {

    private Application app;
    private HttpServer adApi;
    private final NewAdManager manager = NewAdManager.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AdRequestDB keeps the database of the first context for the whole process: each test
        // has its own application, so it starts from no instance.
        Field db = AdRequestDB.class.getDeclaredField("sRequestDB");
        db.setAccessible(true);
        db.set(null, null);
        // Port 0 lets the OS choose a free port, which is read back through getAddress to build
        // the URL.
        adApi = AdApiServer.start(0);
        // Every test starts with a valid key and the live server's URL; tests that need other
        // values call setMetaData again.
        setMetaData("test-app-key", "http://127.0.0.1:" + adApi.getAddress().getPort() + "/api.php");
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, closing its socket before the next test starts a
        // new one.
        adApi.stop(0);
    }

    /** The host app's manifest meta-data. */
    private void setMetaData(String appKey, String url) {
        Bundle metaData = new Bundle();
        metaData.putString("VXY_NewAd_AppKey", appKey);
        metaData.putString("VXY_NewAd_Url", url);
        // Robolectric's package manager hands out this package info, so later GET_META_DATA
        // lookups return this Bundle; a null value makes Bundle.getString fall back to the
        // caller's default.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    /** Android's part: runs NewAd_Service on the next intent that was started. */
    private void runStartedService() {
        // getNextStartedService removes the oldest started intent, so each call runs a different
        // start.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no upload was started", intent);
        // The service is built and created, but its work runs by calling onHandleIntent directly
        // on the test thread, so the upload has finished when this returns.
        Robolectric.buildService(NewAd_Service.class, intent).create().get().onHandleIntent(intent);
    }

    private void init() {
        manager.init(app, true);
        // Runs the service started by init, so each test goes on with "active" already handled.
        runStartedService();
    }

    /** type to status of every stored request. */
    private Map<String, String> stored() {
        // The TreeMap gives one entry per type in a fixed order; two rows of the same type would
        // leave only the last status.
        Map<String, String> statuses = new TreeMap<>();
        for (AdRequest request : AdRequestDB.getInstance(app).getAllRequests()) {
            statuses.put(request.getType(), request.getStatus());
        }
        return statuses;
    }

    /** The one request of type, sent ("S") with the shared fields and the fields given. */
    private void assertSent(String type, String... fields) {
        for (AdRequest request : AdRequestDB.getInstance(app).getAllRequests()) {
            if (type.equals(request.getType())) {
                assertEquals("S", request.getStatus());
                HashMap<String, String> params = request.getParams();
                assertEquals(type, params.get("do"));
                assertEquals("test-app-key", params.get("app_key"));
                assertEquals("PLACEHOLDER_MARK", params.get("package_mark"));
                assertEquals("2", params.get("os"));
                // "nil" is expected because the test application is not granted READ_PHONE_STATE,
                // so DeviceUtil returns that value.
                assertEquals("nil", params.get("imei"));
                assertNotNull(params.get("mac"));
                // fields holds name and value pairs, so ("user_id", "u1") checks that
                // params.get("user_id") is "u1", with the name as the failure message.
                for (int i = 0; i < fields.length; i += 2) {
                    assertEquals(fields[i], fields[i + 1], params.get(fields[i]));
                }
                // Only the first stored request of the type is checked.
                return;
            }
        }
        throw new AssertionError("no " + type + " request stored");
    }

    private int timesLogged(String message) {
        int times = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NewAd")) {
            // Matches with contains, so a logged message can carry extra text around the phrase.
            if (item.msg.contains(message)) {
                times++;
            }
        }
        return times;
    }

    @Test
    public void initSendsActiveOnce() {
        init();
        assertSent("active");
        assertTrue(CacheUtil.getActiveFlag(app));

        // With the active flag now set, a second init must start no service and store no second
        // row.
        manager.init(app, true);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, AdRequestDB.getInstance(app).getAllRequests().size());
    }

    @Test
    public void withoutAppKeyNothingIsStoredOrSent() {
        // Nulls make the meta-data lookups return their defaults, so the manager finds no key and
        // no URL.
        setMetaData(null, null);
        manager.init(app, true);
        manager.uploadRegister(app, "u1");

        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(stored().isEmpty());
        assertTrue(timesLogged("The NewAd is not init") > 0);
    }

    @Test
    public void uploadRegister() {
        init();
        manager.uploadRegister(app, "u1");
        runStartedService();
        assertSent("reg", "user_id", "u1");
    }

    @Test
    public void uploadLogin() {
        init();
        manager.uploadLogin(app, "u1", "r1");
        runStartedService();
        assertSent("login", "user_id", "u1", "role_id", "r1");
    }

    @Test
    public void uploadRoleCreate() {
        init();
        manager.uploadRoleCreate(app, "u1", "r1", "Hero", "s1");
        runStartedService();
        assertSent("create", "user_id", "u1", "role_id", "r1", "role_name", "Hero", "server_id", "s1");
    }

    @Test
    public void uploadRoleUpgrade() {
        init();
        manager.uploadRoleUpgrade(app, "u1", "r1", "12", "s1");
        runStartedService();
        assertSent("level", "user_id", "u1", "role_id", "r1", "level", "12", "server_id", "s1");
    }

    @Test
    public void uploadCharge() {
        init();
        manager.uploadCharge(app, "u1", "r1", "o1", 600, 1700000000);
        runStartedService();
        assertSent("pay", "user_id", "u1", "role_id", "r1", "order_id", "o1", "amount", "600", "pay_time", "1700000000");
    }

    @Test
    public void uploadEvent() {
        init();
        manager.uploadEvent(app, "tutorial_done");
        runStartedService();
        assertSent("event", "event_id", "tutorial_done");
    }

    @Test
    public void offlineRequestIsSentWithTheNextUpload() {
        init();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        manager.uploadRegister(app, "u1");
        assertNull(shadowOf(app).getNextStartedService());
        // The offline request is still stored as "F", and no service is started for it.
        assertEquals("F", stored().get("reg"));
        assertTrue(timesLogged("Network Unavailable") > 0);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        manager.uploadLogin(app, "u1", "r1");
        // One service run sends both the waiting reg request and the new login.
        runStartedService();
        assertSent("reg", "user_id", "u1");
        assertSent("login", "user_id", "u1");

        // Storing the next request deletes the sent ones.
        manager.uploadEvent(app, "e1");
        assertEquals(Map.of("event", "F"), stored());
    }

    @Test
    public void uploadsStartedTogetherAreEachSentOnce() {
        // No service runs between init and the login upload, so two starts are queued before
        // either runs.
        manager.init(app, true);
        manager.uploadLogin(app, "u1", "r1");
        runStartedService();
        runStartedService();

        assertSent("active");
        assertSent("login", "user_id", "u1");
        // Two runs must still send each request once; the log count shows the login upload began
        // only one time.
        assertEquals(1, timesLogged("the type login upload begin"));
    }

    @Test
    public void requestsThatCannotReachTheApiStayFailed() throws Exception {
        // Binding port 0 and closing the socket at once leaves a port where nothing listens, so
        // every post fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        setMetaData("test-app-key", "http://127.0.0.1:" + closed.getLocalPort() + "/api.php");

        init();
        manager.uploadRegister(app, "u1");
        runStartedService();

        assertEquals(Map.of("active", "F", "reg", "F"), stored());
        // The flag stays unset because the active request never got a reply.
        assertFalse(CacheUtil.getActiveFlag(app));
    }
}
