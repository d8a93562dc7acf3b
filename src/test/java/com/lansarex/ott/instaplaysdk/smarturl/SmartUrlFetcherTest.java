/*
 * Runs SmartUrlFetcher against the local StubServer through both of its entry points:
 * getVideoUrls, whose listener gets a SmartUrlResponseV2, and getSmartUrls, whose listener gets
 * SmartUrls. Each helper clears the shared answer and error fields, starts the fetch, runs the
 * main looper until a callback has recorded something, and requires that callback to have come on
 * the main thread. The error tests expect onError twice: once with a trailing fragment on the URL,
 * and once with the server stopped.
 */
package com.lansarex.ott.instaplaysdk.smarturl;

import android.os.Looper;

import com.pellevik.indiascience.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static com.pellevik.indiascience.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmartUrlFetcherTest {

    /**
     * The fetch goes to this path on the local server, and a successful answer must carry MASTER
     * as its first adaptive playback URL.
     */
    private static final String SMART_URL = "http://127.0.0.1:18089/smarturl/doc-monsoon";
    private static final String MASTER = "http://127.0.0.1:18089/media/hls/master.m3u8";

    private StubServer server;
    /** What reached the listener: the playback URL or the error, and whether on the main thread. */
    private String answer;
    private Throwable error;
    private boolean onMainThread;

    @Before
    public void setUp() {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        // The error tests stop the server themselves and null the field, so this guard keeps
        // tearDown from stopping it a second time.
        if (server != null) {
            server.stop();
        }
    }

    private void heard(String url, Throwable e) {
        answer = url;
        error = e;
        // This is read inside the callback, so it records the thread the fetcher delivered on, not
        // the test thread.
        onMainThread = Looper.myLooper() == Looper.getMainLooper();
    }

    private void getVideoUrls(String smartUrl) {
        // Both fields are cleared first so the wait below cannot end on a result left by an
        // earlier call in the same test.
        answer = null;
        error = null;
        SmartUrlFetcher fetcher = new SmartUrlFetcher(smartUrl, "hls", "token");
        fetcher.setOnFinishListener(new SmartUrlFetcher.SmartUrlFetcherFinishListener() {
            @Override
            public void onFinished(SmartUrlResponseV2 res) {
                // A null response becomes the text "no answer". The wait still ends, and the test
                // fails on its assertion instead of by timing out.
                heard(res == null ? "no answer" : res.getAdaptive_urls().get(0).getPlayback_url(), null);
            }

            @Override
            public void onError(Throwable e) {
                heard(null, e);
            }
        });
        fetcher.getVideoUrls();
        waitUntil(() -> answer != null || error != null);
        // The check covers both outcomes, because heard runs for success and error alike.
        assertTrue(onMainThread);
    }

    private void getSmartUrls(String smartUrl) {
        answer = null;
        error = null;
        SmartUrlFetcher fetcher = new SmartUrlFetcher(smartUrl, "hls", "token");
        fetcher.setOnFinishListener(new SmartUrlFetcher.SmartUrlFetcherListener() {
            @Override
            public void onFinished(SmartUrls smartUrls) {
                heard(smartUrls == null ? "no answer" : smartUrls.getAdaptiveUrls().get(0).getPlaybackUrl(), null);
            }

            @Override
            public void onError(Throwable e) {
                heard(null, e);
            }
        });
        fetcher.getSmartUrls();
        waitUntil(() -> answer != null || error != null);
        assertTrue(onMainThread);
    }

    @Test
    public void getVideoUrlsGivesThePlaybackUrl() {
        getVideoUrls(SMART_URL);
        assertEquals(MASTER, answer);
    }

    @Test
    public void getVideoUrlsErrorsReachOnError() {
        // the fragment drops the signed query from the request: the service answers 403
        getVideoUrls(SMART_URL + "#");
        assertNull(answer);
        assertNotNull(error);

        server.stop();
        server = null;
        getVideoUrls(SMART_URL);
        // Only answer is checked here, but the wait can end with answer null only if error was
        // set, so this also shows that onError was reached.
        assertNull(answer);
    }

    @Test
    public void getSmartUrlsGivesThePlaybackUrl() {
        getSmartUrls(SMART_URL);
        assertEquals(MASTER, answer);
    }

    @Test
    public void getSmartUrlsErrorsReachOnError() {
        getSmartUrls(SMART_URL + "#");
        assertNull(answer);
        assertNotNull(error);

        server.stop();
        server = null;
        getSmartUrls(SMART_URL);
        assertNull(answer);
    }
}
