/*
 * Tests the download path under Robolectric. DownloadSupervisor records a download and its
 * listeners; DownloadService fetches the URL from the local server and writes it encrypted to the
 * device path; the supervisor relays progress and drops the record when the run ends. setUp starts
 * a StubServer, and tearDown destroys every service built and stops the server. Tests that must
 * act mid-download hold DownloadFileLock, wait until the service has stored its keys and published
 * its handler, send a request, and drain that handler's looper before releasing the lock. Listener
 * calls are kept as "<status> <progress>" strings, and written files are checked by decrypting
 * them with crypt.
 */
package com.lansarex.ott.instaplaysdk.instaplaydownload;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer;

import static com.pellevik.indiascience.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Served as 16078 bytes, the length every complete download here reaches.
     */
    private static final String URL = "http://127.0.0.1:18089/media/download.wav";
    /**
     * Both the step of progress reports and the span after which crypt restarts its keystream.
     */
    private static final int BLOCK = 4096;
    /**
     * A singleton, so records and listeners it holds carry across tests unless a run removes them.
     */
    private static final DownloadSupervisor SUPERVISOR = DownloadSupervisor.INSTANCE;

    private StubServer server;
    private Application app;
    /**
     * Every controller built by run, destroyed in tearDown so no service outlives its test.
     */
    private final List<IntentServiceController<DownloadService>> services = new ArrayList<>();

    /**
     * finish is set from the FINISHED extra, "true" or "false", and finish != null is how tests
     * tell that a run ended.
     */
    private static class Events implements DownloadService.DownloadProgressListener {
        final List<String> seen = new ArrayList<>();
        long contentLength;
        String finish;

        @Override
        public void onDownloadProgress(DownloadProgress status, long contentLength, long progress, String extra) {
            seen.add(status + " " + progress);
            this.contentLength = contentLength;
            if (status == DownloadProgress.FINISHED) {
                finish = extra;
            }
        }
    }

    @Before
    public void setUp() {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (IntentServiceController<DownloadService> service : services) {
            service.destroy();
        }
        server.stop();
    }

    /**
     * The file lies under filesDir as id plus ".enc", so an id containing a slash points into a
     * missing subdirectory.
     */
    private String setup(String id) {
        PendingDownloadTable pdt = new PendingDownloadTable();
        pdt.setContentId(id);
        String path = new File(app.getFilesDir(), id + ".enc").getPath();
        SUPERVISOR.setupDownload(app, pdt, URL, path);
        return path;
    }

    /**
     * Writes the record straight to PendingDownloadTable, marked as started once and with the
     * given queue ordinal, without going through setupDownload.
     */
    private void store(String id, long ordinal) {
        PendingDownloadTable pdt = new PendingDownloadTable();
        pdt.setContentId(id);
        pdt.setContentAdaptiveUrl(URL);
        pdt.setDeviceFilepath(new File(app.getFilesDir(), id + ".enc").getPath());
        pdt.setTimesStarted(1L);
        pdt.setDownloadQueueOrdinal(ordinal);
        PendingDownloadTable.saveData(pdt, app);
    }

    private Events listen(String id) {
        Events events = new Events();
        SUPERVISOR.addDownloadProgressListener(id, events);
        return events;
    }

    /** Starts the service as Android does: onHandleIntent runs on the IntentService's own worker thread. */
    private void run(Intent intent) {
        // onStartCommand is called directly instead of handleIntent, so the work runs on the
        // service's worker thread while the test thread holds the lock and sends messages; the
        // start id counts up with each service built.
        IntentServiceController<DownloadService> service = Robolectric.buildIntentService(DownloadService.class, intent).create();
        services.add(service);
        service.get().onStartCommand(intent, 0, services.size());
    }

    private Intent intent(String id, String path, String url) {
        return new Intent(app, DownloadService.class).putExtra("contentId", id)
                .putExtra("adaptiveUrl", url).putExtra("deviceFilepath", path);
    }

    private void start(String id, String path) {
        run(intent(id, path, URL));
    }

    /** Called holding DownloadFileLock: the service has taken its intent, stored its keys and waits for the file. */
    private void awaitServiceAtFile() {
        // Both conditions are needed, since a message can only be sent once
        // getUICommunicationHandler is non-null.
        waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("skey")
                && DownloadService.getUICommunicationHandler() != null);
    }

    private static void awaitRequestHandled() {
        // Runs every message queued on the handler's looper now, so the request is handled before
        // the lock is released and the service goes on writing.
        shadowOf(DownloadService.getUICommunicationHandler().getLooper()).idle();
    }

    private static byte[] wav() throws Exception {
        // The same bytes the server sends, to compare with the decrypted download.
        return Files.readAllBytes(Paths.get("stubs/server/media/download.wav"));
    }

    /** AES/CTR with every 4096-byte block started afresh from the IV; encrypts and decrypts alike. */
    private static byte[] crypt(byte[] data) throws Exception {
        EncryptionKeys keys = SUPERVISOR.getEncryptionKeys();
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys.getsKey(), "AES"), new IvParameterSpec(keys.getIv()));
        // One block of keystream from the IV; XOR by position modulo 4096 restarts it at every
        // block, so byte 5000 uses keystream byte 904.
        byte[] keyStream = cipher.doFinal(new byte[BLOCK]);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ keyStream[i % BLOCK]);
        }
        return out;
    }

    private boolean recordGone(String id) {
        return !SUPERVISOR.isDownloading(id) && PendingDownloadTable.findByField("contentId", id, app).isEmpty();
    }

    @Test
    public void setupDownloadThenServiceStoresTheFileEncryptedAndReportsToListeners() throws Exception {
        String path = setup("dl");
        Events events = listen("dl");
        assertTrue(SUPERVISOR.isDownloading("dl"));
        // Holding the lock keeps the service from writing until the message has been handled.
        synchronized (DownloadFileLock.class) {
            start("dl", path);
            awaitServiceAtFile();
            // a network-up notice is no pause
            DownloadService.getUICommunicationHandler().obtainMessage(DownloadService.NOTIFY_NETWORK_STATUS, false).sendToTarget();
            awaitRequestHandled();
        }
        waitUntil(() -> events.finish != null);

        // Steps of 4096 up to 16078 = 3 × 4096 + 3790, with the final length reported twice before
        // FINISHED.
        assertEquals(Arrays.asList("PROGRESS 4096", "PROGRESS 8192", "PROGRESS 12288", "PROGRESS 16078",
                "PROGRESS 16078", "FINISHED 16078"), events.seen);
        // "false" marks a completed run; cancel and write failure give "true".
        assertEquals("false", events.finish);
        assertEquals(16078, events.contentLength);
        assertTrue(recordGone("dl"));
        // crypt is its own inverse, so applying it to the stored file must give back the source.
        assertArrayEquals(wav(), crypt(Files.readAllBytes(Paths.get(path))));
    }

    @Test
    public void interruptedFileResumesFromItsLengthUnderTheStoredKey() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Keys stored in advance must be reused by the service, which the check on skey at the end
        // confirms.
        prefs.edit().putString("skey", "0123456789abcdef").putString("ivkey", "fedcba9876543210").commit();
        String path = setup("resume");
        Events events = listen("resume");
        // Two blocks (8192 bytes) already on disk under the stored key; the service resumes at
        // that length, and the whole file decrypts correctly only if the new bytes carry on the
        // per-block keystream.
        Files.write(Paths.get(path), crypt(Arrays.copyOf(wav(), 2 * BLOCK)));
        start("resume", path);
        waitUntil(() -> events.finish != null);

        assertEquals(16078, events.contentLength);
        assertArrayEquals(wav(), crypt(Files.readAllBytes(Paths.get(path))));
        assertEquals("0123456789abcdef", prefs.getString("skey", null));
        assertTrue(recordGone("resume"));
    }

    @Test
    public void cancelDownloadStopsItAndRemovesTheFileAndTheRecord() throws Exception {
        String path = setup("cancel");
        Events events = listen("cancel");
        // 4096 bytes already on disk, so the single FINISHED event reports progress 4096.
        Files.write(Paths.get(path), new byte[BLOCK]);
        synchronized (DownloadFileLock.class) {
            start("cancel", path);
            awaitServiceAtFile();
            // Sent while the service waits on the lock; it ends with one FINISHED event with extra
            // "true", and removes the file and the record.
            SUPERVISOR.cancelDownload("cancel");
            awaitRequestHandled();
        }
        waitUntil(() -> events.finish != null);

        assertEquals(Collections.singletonList("FINISHED " + BLOCK), events.seen);
        assertEquals("true", events.finish);
        assertFalse(new File(path).exists());
        assertTrue(recordGone("cancel"));
    }

    @Test
    public void pauseDownloadEndsTheRunAfterOneBlockAndKeepsThePartialFile() throws Exception {
        String path = setup("pause");
        Events events = listen("pause");
        String nextPath = setup("next");
        Events next = listen("next");
        synchronized (DownloadFileLock.class) {
            start("pause", path);
            // A second intent to the same service with start id 2 queues "next" behind "pause".
            services.get(0).get().onStartCommand(intent("next", nextPath, URL), 0, 2);
            awaitServiceAtFile();
            SUPERVISOR.pauseDownload("pause");
            awaitRequestHandled();
        }
        waitUntil(() -> next.finish != null);
        // the pause ends its own run only: the next queued download completes
        assertEquals(16078, new File(nextPath).length());

        // One block is written before the pause takes effect, so the first event is PROGRESS 4096
        // and the file holds exactly that block.
        assertEquals("PROGRESS " + BLOCK, events.seen.get(0));
        byte[] stored = Files.readAllBytes(Paths.get(path));
        assertArrayEquals(Arrays.copyOf(wav(), BLOCK), crypt(stored));
        assertTrue(recordGone("pause"));
    }

    @Test
    public void startPendingDownloadsRestartsStoredDownloadsInQueueOrder() throws Exception {
        SUPERVISOR.setContext(app);
        store("second", 2);
        store("first", 1);
        // Takes the next ordinal after the stored 1 and 2, which is 3.
        String droppedPath = setup("dropped");
        assertEquals(3L, (long) PendingDownloadTable.findByField("contentId", "dropped", app).get(0).getDownloadQueueOrdinal());
        Files.write(Paths.get(droppedPath), new byte[BLOCK]);
        // Once startPendingDownloads returns, this cancelled entry has no file, no record and no
        // started service.
        SUPERVISOR.cancelDownload("dropped");

        SUPERVISOR.startPendingDownloads(app);
        // Starting does not change the stored timesStarted, which stays 1.
        assertEquals(1L, (long) PendingDownloadTable.findByField("contentId", "second", app).get(0).getTimesStarted());
        ShadowApplication shadowApp = shadowOf(app);
        // Services start in ascending ordinal order, first (1) before second (2), though second
        // was stored first, and each intent carries the stored URL.
        Intent first = shadowApp.getNextStartedService();
        assertEquals("first", first.getStringExtra("contentId"));
        assertEquals(URL, first.getStringExtra("adaptiveUrl"));
        assertEquals("second", shadowApp.getNextStartedService().getStringExtra("contentId"));
        assertNull(shadowApp.getNextStartedService());
        assertFalse(new File(droppedPath).exists());
        assertTrue(PendingDownloadTable.findByField("contentId", "dropped", app).isEmpty());

        Events events = listen("first");
        // Only "first" is run, so "second" stays marked as downloading.
        run(first);
        waitUntil(() -> events.finish != null);
        assertEquals(16078, new File(first.getStringExtra("deviceFilepath")).length());
        assertTrue(recordGone("first"));
        assertTrue(SUPERVISOR.isDownloading("second"));
    }

    @Test
    public void isDownloadingAndListenerCallsFollowTheirComments() {
        SUPERVISOR.setContext(app);
        assertFalse(SUPERVISOR.isDownloading("listened"));
        store("storedOnly", 1);
        // A stored record alone makes isDownloading true, with no setupDownload call.
        assertTrue(SUPERVISOR.isDownloading("storedOnly"));
        setup("queued");
        String path = setup("listened");
        Events kept = listen("listened");
        Events removed = listen("listened");
        Events paused = listen("listened");
        Events resumed = new Events();
        Events dropped = new Events();
        Events queued = new Events();
        // Added and then removed, so it never hears an event.
        SUPERVISOR.removeDownloadProgressListener("listened", removed);
        synchronized (DownloadFileLock.class) {
            start("listened", path);
            awaitServiceAtFile();
            // Paused while the service waits, then resumed after resumed and queued have their
            // first event: it misses kept's PROGRESS 0 and gets every later one.
            SUPERVISOR.pauseDownloadProgressListener("listened", paused);
            // A listener resumed for a stored-only id hears nothing, while "queued", set up
            // through the supervisor, gets one PROGRESS 0.
            SUPERVISOR.resumeDownloadProgressListener("storedOnly", dropped);
            SUPERVISOR.resumeDownloadProgressListener("queued", queued);
            // Never added before, this listener is registered by resume and gets the same full
            // sequence as kept, starting with PROGRESS 0.
            SUPERVISOR.resumeDownloadProgressListener("listened", resumed);
            waitUntil(() -> resumed.seen.size() == 1 && queued.seen.size() == 1);
            // The service is held at the lock, so kept has only the PROGRESS 0 it got before.
            assertEquals(Collections.singletonList("PROGRESS 0"), kept.seen);
            assertTrue(paused.seen.isEmpty());
            SUPERVISOR.resumeDownloadProgressListener("listened", paused);
            waitUntil(() -> paused.seen.size() == 1);
        }
        waitUntil(() -> kept.finish != null);

        assertEquals(kept.seen.subList(1, kept.seen.size()), paused.seen);
        assertEquals(kept.seen, resumed.seen);
        assertTrue(removed.seen.isEmpty());
        assertTrue(dropped.seen.isEmpty());
        assertEquals(Collections.singletonList("PROGRESS 0"), queued.seen);
        assertFalse(SUPERVISOR.isDownloading("listened"));
        // Progress sent for an id that is not running is saved into its record's progress field.
        SUPERVISOR.onDownloadProgress("queued", DownloadProgress.PROGRESS, 16078, BLOCK, null);
        assertEquals(BLOCK, (long) PendingDownloadTable.findByField("contentId", "queued", app).get(0).getProgress());
    }

    @Test
    public void aDownloadThatCannotBeWrittenOrHasNoLengthEndsAsNotDone() throws Exception {
        // The slash in the id places the file in a missing directory, so writing fails and the run
        // ends with "true".
        String unwritable = setup("missing/dir");
        Events failed = listen("missing/dir");
        start("missing/dir", unwritable);
        waitUntil(() -> failed.finish != null);
        assertEquals("true", failed.finish);
        assertTrue(recordGone("missing/dir"));

        // Passing 0 to sendResponseHeaders makes the server send a chunked reply, here with no
        // body, so the service gets no content length and must end the run as not done.
        HttpServer noLength = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noLength.createContext("/", ex -> { ex.sendResponseHeaders(200, 0); ex.close(); });
        noLength.start();
        String path = setup("nolength");
        Events events = listen("nolength");
        Files.write(Paths.get(path), new byte[BLOCK]);
        run(intent("nolength", path, "http://127.0.0.1:" + noLength.getAddress().getPort() + "/"));
        waitUntil(() -> events.finish != null);
        noLength.stop(0);
        assertEquals("true", events.finish);
    }
}
