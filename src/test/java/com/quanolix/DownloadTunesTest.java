/*
 * Runs the tune download flow against the local DownloadServer, which is started before each test
 * and stopped after it. allTunesAfterDownload opens the Tunes screen from the daily screen and
 * finds the DownloadTuneInfo intent it started. It then runs that service by hand, waits until the
 * service stops itself, and returns the All Tunes list. Assertions read the shared
 * NotificationConfig singleton, the row views and the files under the tunes folder.
 * storeServedTune puts copies of served files on the device beforehand to simulate earlier visits.
 */
package com.quanolix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quanolix.stubs.DownloadServer;
import com.quanolix.tune.AllTunesAdapter;
import com.quanolix.tune.DownloadTuneInfo;
import com.quanolix.tune.NotificationConfig;
import com.quanolix.tune.TuneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Job 12 against the download server stand-in: DownloadTuneInfo fills All Tunes; a served tune downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTunesTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        // Tune files live under the external tunes folder, so read and write permissions are
        // granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The server must be running before any test opens the Tunes screen; tearDown stops it so
        // the next test starts a fresh one.
        DownloadServer.start();
    }

    @After
    public void tearDown() {
        DownloadServer.stop();
    }

    @Test
    public void servedTunesFillAllTunesAndTheListEndsAtThe404() throws Exception {
        ListView all = allTunesAfterDownload();
        NotificationConfig store = NotificationConfig.getInstance();
        // Each served tune adds one "name|description" line, in the order 0, 1, 2, and texts holds
        // the same lines.
        assertEquals(List.of("Morning Calm|A soft tone to start the day", "Evening Breeze|A gentle tone for the evening",
                "Night Bell|A quiet bell before sleep"), store.tuneNames);
        assertEquals(store.tuneNames, store.texts);
        assertEquals(3, store.images.size());
        // tuneIndex ends at 3, the tune the server answered with 404, which is next to fetch.
        assertEquals(3, store.tuneIndex);
        // Stored for the next start.
        assertTrue(new File(AppHarness.tunesFolder() + "/2", "2.txt").exists() && new File(AppHarness.tunesFolder() + "/2", "2.png").exists());

        // Rows show the part before "|" as the name. Row 2 has no mp3 on the device, so its state
        // reads Download.
        assertEquals(3, all.getAdapter().getCount());
        assertEquals("Morning Calm", AppHarness.text(AppHarness.row(all, 0), R.id.tuneRowName));
        assertEquals("Evening Breeze", AppHarness.text(AppHarness.row(all, 1), R.id.tuneRowName));
        assertEquals("Night Bell", AppHarness.text(AppHarness.row(all, 2), R.id.tuneRowName));
        assertEquals("Download", AppHarness.text(AppHarness.row(all, 2), R.id.tuneRowState));
    }

    @Test
    public void aServedTuneDownloadsToItsFolderAndIsMarkedDownloaded() throws Exception {
        ListView all = allTunesAfterDownload();
        // Clicking row 1's action downloads served tune 1. The wait allows up to 30 s for both the
        // tuneDownloaded flag and the row's "Play" state.
        AppHarness.row(all, 1).findViewById(R.id.tuneRowAction).performClick();
        AppHarness.waitFor(() -> NotificationConfig.getInstance().tuneDownloaded.get(1)
                && "Play".equals(AppHarness.text(AppHarness.row(all, 1), R.id.tuneRowState)), 30000);
        AppHarness.settle(300);

        // The stored mp3 must match the served file byte for byte; the relative stubs path is
        // resolved against the test's working directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/tunes/1/1.mp3")),
                Files.readAllBytes(new File(AppHarness.tunesFolder() + "/1", "1.mp3").toPath()));
        // The downloaded row shows its planner control, while row 2 keeps its Download state.
        assertEquals(View.VISIBLE, AppHarness.row(all, 1).findViewById(R.id.tuneRowPlanner).getVisibility());
        assertEquals("Download", AppHarness.text(AppHarness.row(all, 2), R.id.tuneRowState));
    }

    @Test
    public void aTuneWhoseTextCannotBeFetchedEndsTheRunAndStaysNext() throws Exception {
        // Tune 3's image is on the device, and the server has no text for it.
        storeServedTune(0, 3, "0.png");
        // Tune 3 exists only as an image and no text is served for it, so the run stops without
        // adding a name. That leaves tuneIndex at 3 and three names in the list.
        allTunesAfterDownload();
        assertEquals(3, NotificationConfig.getInstance().tuneIndex);
        assertEquals(3, NotificationConfig.getInstance().tuneNames.size());
    }

    @Test
    public void afterAnEarlierVisitEachTuneRowShowsItsOwnState() throws Exception {
        // Copies the png, txt and mp3 of served tune 0 as device tune 0, making it a fully
        // downloaded tune.
        storeServedTune(0, 0, "0.png", "0.txt", "0.mp3");
        AppHarness.openDaily();
        // Waits until tuneIndex reaches 1, meaning the stored tune 0 has been counted, before the
        // Tunes screen starts the service.
        AppHarness.waitFor(() -> NotificationConfig.getInstance().tuneIndex == 1, 5000);

        ListView all = allTunesAfterDownload();
        // Only tune 0 has its mp3 on the device, so only row 0 reads Play.
        assertEquals("Play", AppHarness.text(AppHarness.row(all, 0), R.id.tuneRowState));
        assertEquals("Download", AppHarness.text(AppHarness.row(all, 1), R.id.tuneRowState));
        assertEquals("Download", AppHarness.text(AppHarness.row(all, 2), R.id.tuneRowState));
    }

    /** Files of served tune n stored on the device as tune m. */
    private static void storeServedTune(int n, int m, String... names) throws Exception {
        // Target names replace every occurrence of n's digits with m's: n=0 and m=3 turn 0.png
        // into 3.png. The copy has no REPLACE_EXISTING, so the target must not already exist.
        File folder = new File(AppHarness.tunesFolder() + "/" + m);
        folder.mkdirs();
        for (String name : names) {
            Files.copy(Paths.get("stubs/server/files/tunes/" + n, name), new File(folder, name.replace("" + n, "" + m)).toPath());
        }
    }

    /** Slide menu, Tunes; the host runs the DownloadTuneInfo the screen started until it stops itself. */
    private static ListView allTunesAfterDownload() throws Exception {
        TuneActivity tunes = AppHarness.openTunes(AppHarness.openDaily()).get();

        Intent service;
        // Started services are queued: the loop skips earlier ones until it reaches the
        // DownloadTuneInfo intent, and a null means that intent was never started.
        do {
            service = shadowOf(tunes).getNextStartedService();
            assertNotNull("DownloadTuneInfo started", service);
        } while (!service.getComponent().getClassName().equals(DownloadTuneInfo.class.getName()));
        // Robolectric does not run started services on its own, so the captured intent is
        // delivered through a ServiceController: create, then onStartCommand with flags 0 and
        // start id 1.
        ServiceController<DownloadTuneInfo> controller =
                Robolectric.buildService(DownloadTuneInfo.class, service).create().startCommand(0, 1);
        // Tunes 0-2 are served, tunes/3 is answered with 404: the service stops itself.
        AppHarness.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf(), 30000);
        // Lets the list pick up the service's final state before it is returned.
        AppHarness.settle(300);
        return AppHarness.list(tunes, AllTunesAdapter.class);
    }

}
