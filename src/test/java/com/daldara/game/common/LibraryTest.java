/*
 * Tests two library pieces against local fixtures: ApkDownLoadManager fetching from a small
 * HttpServer that records each Range header, and CheckApplyPermissionUtils under Robolectric's
 * permission controls. The download test pauses a first manager, lets a second resume and stall on
 * a slow answer, then resumes again. It then checks the file bytes, the ranges requested, the
 * progress messages and the installer intent. The permission test checks the settings prompt, the
 * granted callback and a prompt shown from a second activity.
 */
package com.daldara.game.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cocos.game.SdkTestSupport;
import com.daldara.game.common.download.ApkDownLoadManager;
import com.daldara.game.sdk.util.permissiondispatcher.CheckApplyPermissionUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** The library calls: resumable APK download and the permission check. */
public class LibraryTest extends SdkTestSupport {

    @Test
    public void aPausedOrBrokenDownloadResumesFromItsOffsetAndOpensTheInstaller() throws Exception {
        final byte[] apk = new byte[800 * 1024];
        // A fixed seed makes the 800 KB repeatable, and any misplaced byte shows up in the final
        // array comparison.
        new Random(7).nextBytes(apk);
        // Synchronized because server handler threads append while the test thread reads.
        final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // "bytes=163840-" gives 163840; with no header the answer starts at 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            // the second answer stalls after 80 KB, past the read timeout; an unknown size comes without a length
            boolean breaks = ranges.size() == 2, unknownSize = exchange.getRequestURI().getQuery() != null;
            // Range requests get 206. A length of 0 makes the server send chunked with no
            // Content-Length, so the client cannot know the size.
            exchange.sendResponseHeaders(range == null ? 200 : 206, unknownSize ? 0 : apk.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // Twenty 40 KB chunks with 150 ms pauses spread the full file over about 3 s, so a
                // pause can land partway through.
                for (int at = from; at < apk.length; at += 40 * 1024) {
                    // Only the second request stalls for 6 s, after exactly two chunks (80 KB) of
                    // its range.
                    if (breaks && at - from == 80 * 1024) {
                        Thread.sleep(6000);
                    }
                    out.write(apk, at, Math.min(40 * 1024, apk.length - at));
                    out.flush();
                    Thread.sleep(150);
                }
            } catch (Exception e) {
                // the client stopped reading: a paused download
            }
        });
        files.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        final List<Message> progress = new ArrayList<>();
        // Messages are copied with Message.obtain because the original is recycled once
        // handleMessage returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                progress.add(Message.obtain(msg));
            }
        };
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/game.apk";
        final File tmp = new File(Environment.getExternalStorageDirectory(), "apk/game.tmp");
        File done = new File(Environment.getExternalStorageDirectory(), "apk/game.apk");

        ApkDownLoadManager first = new ApkDownLoadManager(activity, null, url, "game", 2, handler);
        first.start();
        waitFor(() -> !progress.isEmpty());
        // The first message has what 2; the last, checked later, has what 1 and arg2 100.
        assertEquals(2, progress.get(0).what);
        first.pause();
        // The sleep lets the reader stop before the temp file is measured, and the length must lie
        // strictly between 0 and the full size.
        Thread.sleep(400);
        long paused = tmp.length();
        assertTrue(paused > 0 && paused < apk.length);

        ApkDownLoadManager second = new ApkDownLoadManager(activity, null, url, "game", 2, handler);
        second.start();
        // The second manager resumes from the paused length, receives exactly the 80 KB sent
        // before the stall and stops downloading.
        waitFor(() -> tmp.length() == paused + 80 * 1024 && !second.isDownloading());
        // Starting the same manager again resumes from paused plus 80 KB and completes the file.
        second.start();
        waitFor(() -> done.exists() && progress.get(progress.size() - 1).what == 1);
        assertEquals(100, progress.get(progress.size() - 1).arg2);
        assertArrayEquals(apk, Files.readAllBytes(done.toPath()));
        // Headers are recorded with String.valueOf, so the first request, sent without a Range
        // header, reads "null".
        assertEquals("null", ranges.get(0));
        assertTrue(ranges.get(1), ranges.get(1).startsWith("bytes=" + paused + "-"));
        assertTrue(ranges.get(2), ranges.get(2).startsWith("bytes=" + (paused + 80 * 1024) + "-"));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The installer receives a content URI, and the package manager must resolve its authority
        // to a declared provider.
        assertEquals("content://com.cocos.game.apk/game.apk", installer.getDataString());
        assertNotNull(activity.getPackageManager().resolveContentProvider(installer.getData().getAuthority(), 0));

        File unknownSize = new File(Environment.getExternalStorageDirectory(), "apk/other.apk");
        // The query makes the server omit the length, and the download must still produce the
        // whole file.
        new ApkDownLoadManager(activity, null, url + "?unknownSize", "other", 2, handler).start();
        waitFor(() -> unknownSize.exists());
        files.stop(0);
        assertArrayEquals(apk, Files.readAllBytes(unknownSize.toPath()));
    }

    @Test
    public void aMissingPermissionShowsTheSettingsPromptAndAGrantedOneIsReported() throws Exception {
        final List<Object> answers = new ArrayList<>();
        CheckApplyPermissionUtils.PermissionListener listener = new CheckApplyPermissionUtils.PermissionListener() {
            @Override
            public void onPermissionGranted(Activity a) {
                answers.add(a);
            }

            @Override
            public void onPermissionDialog(AlertDialog dialog) {
                answers.add(dialog);
            }
        };
        String[] camera = {Manifest.permission.CAMERA};
        // With the permission missing, only the prompt is reported, so the granted callback did
        // not run.
        CheckApplyPermissionUtils.checkAndPermission(activity, camera, "相机权限", listener);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Collections.singletonList(prompt), answers);
        assertTrue(prompt.isShowing());
        assertEquals("需要\n相机权限\n才能正常使用,请在设置中授权！", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button opens the application details settings screen.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, the listener receives the activity and the earlier
        // prompt is no longer showing.
        CheckApplyPermissionUtils.checkAndPermission(activity, camera, "相机权限", listener);
        assertEquals(activity, answers.get(1));
        assertFalse(prompt.isShowing());

        // Denied again, from another activity: a new prompt there names what this call asks for.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        CheckApplyPermissionUtils.checkAndPermission(other, new String[]{Manifest.permission.RECORD_AUDIO}, "录音权限", listener);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        assertEquals("需要\n录音权限\n才能正常使用,请在设置中授权！", shadowOf(again).getMessage().toString());
    }
}
