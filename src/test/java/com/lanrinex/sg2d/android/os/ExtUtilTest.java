/*
 * Checks the engine's ExtUtil helpers under Robolectric against what the host and Android report:
 * total memory from /proc/meminfo, the device id gated by READ_PHONE_STATE, the wlan0 MAC or a
 * fixed fallback, an id kept in the files dir, media scans queued on a background thread, and one
 * vibration pattern. ExtUtil gets its Context through SG2DNative.context, which setUp fills before
 * any call.
 */
package com.lanrinex.sg2d.android.os;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.android.internal.os.BackgroundThread;
import com.lanrinex.sg2d.android.SG2DNative;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtUtilTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new application, so the static is reassigned every time
        // instead of once.
        SG2DNative.context = app;
    }

    @Test
    public void deviceMemorySizeIsMemTotalOfProcMeminfo() throws Exception {
        String memTotal = null;
        // Reads the real /proc/meminfo of the machine running the test, so the expected value is
        // the host's total in kB; on a host without that file the read throws and the test fails.
        for (String line : Files.readAllLines(new File("/proc/meminfo").toPath())) {
            if (line.startsWith("MemTotal")) {
                // A line such as "MemTotal:   16318460 kB" splits on runs of whitespace into
                // "MemTotal:", "16318460" and "kB", so index 1 is the number.
                memTotal = line.split("\\s+")[1];
            }
        }
        assertEquals(Integer.parseInt(memTotal), ExtUtil.getDeviceMemorySize());
    }

    @Test
    public void imeiNeedsReadPhoneState() {
        // The id is set first, so the first assert shows that the permission check, not a missing
        // id, yields "nil".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("nil", ExtUtil.getImei());

        // Granting the permission on the same application changes the result without resetting the
        // id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("356938035643809", ExtUtil.getImei());
    }

    @Test
    public void macIsWlan0OrTheFallback() throws Exception {
        String mac = ExtUtil.getMac();
        // The expected value depends on the host: with no wlan0 interface the fixed fallback is
        // expected, otherwise colon-separated uppercase hex pairs.
        if (NetworkInterface.getByName("wlan0") == null) {
            assertEquals("02:00:00:00:00:00", mac);
        } else {
            assertTrue(mac, mac.matches("([0-9A-F]{2}:)*[0-9A-F]{2}"));
        }
    }

    @Test
    public void uniquenessIdIsKeptInTheFilesDir() throws Exception {
        String id = ExtUtil.getUniquenessId();
        assertEquals(id, ExtUtil.getUniquenessId());
        // The id must equal the whole content of the INSTALLATION file in the files dir, and two
        // calls must give the same id.
        assertEquals(id, new String(Files.readAllBytes(new File(app.getFilesDir(), "INSTALLATION").toPath())));
    }

    @Test
    public void everyMediaFileIsScannedInOrder() {
        // Registers the recorder under the authority "media", so calls made to that provider reach
        // its call method.
        ScanRecorder recorder = Robolectric.setupContentProvider(ScanRecorder.class, "media");

        ExtUtil.scanMediaFile("/sdcard/a.png");
        // A scan is only recorded once the background looper runs its queued work, so the looper
        // is idled before each check; the second check also shows that two queued scans keep their
        // order.
        shadowOf(BackgroundThread.get().getLooper()).idle();
        assertEquals(Arrays.asList("/sdcard/a.png"), recorder.scanned);

        ExtUtil.scanMediaFile("/sdcard/b.png");
        ExtUtil.scanMediaFile("/sdcard/c.png");
        shadowOf(BackgroundThread.get().getLooper()).idle();
        assertEquals(Arrays.asList("/sdcard/a.png", "/sdcard/b.png", "/sdcard/c.png"), recorder.scanned);
    }

    @Test
    public void shakeDeviceVibratesOnce() {
        ExtUtil.shakeDevice();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // In Vibrator terms {100, 600} means wait 100 ms, then vibrate 600 ms; repeat -1 plays the
        // pattern once.
        assertArrayEquals(new long[] {100, 600}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
    }

    /** The host's media provider: records each file that MediaStore.scanFile asks it to scan. */
    public static class ScanRecorder extends ContentProvider {
        final List<String> scanned = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Each call's arg is appended in arrival order, and the test compares against that
            // order.
            scanned.add(arg);
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the other overrides return empty
            // results because only call is used.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
