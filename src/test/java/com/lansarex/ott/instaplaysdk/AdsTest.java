/*
 * Robolectric tests of the player's ad handling. Each test adds a listener that logs when ad
 * breaks start and finish, waits for entries in that log, then checks their order and timing. One
 * test plays an ad tag stream. One plays custom pre-roll, mid-roll and post-roll ads and checks
 * their seek bar marks. One calls the mid-roll check directly at two positions.
 */
package com.lansarex.ott.instaplaysdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lansarex.ott.instaplaysdk.ads.Adds;
import com.lansarex.ott.instaplaysdk.ads.CustomAdsHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.pellevik.indiascience.AppTestSupport.waitUntil;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * An ExternalResource rule runs its setup before each test method and its teardown after it.
     */
    @Rule
    public final ExternalResource server = PlayerHost.stubServer();

    /** Writes down each ad break's start, with the content position in seconds, and its end. */
    private static PlayerHost withAdListener(PlayerHost host) {
        host.view.addAdEventListener(new InstaPlayView.AdPlaybackEventListener() {
            public void OnAdEvent(InstaPlayView.AdPlaybackEvent event) {
                if (event == InstaPlayView.AdPlaybackEvent.STARTED) {
                    // The position is in milliseconds and integer division floors it, so a break
                    // starting at 3999 ms is logged as ad at 3.
                    host.events.add("ad at " + host.view.getCurrentPosition() / 1000);
                } else if (event == InstaPlayView.AdPlaybackEvent.ALL_ADS_COMPLETED) {
                    host.events.add("ad done");
                }
            }

            // Errors and progress are ignored; the assertions only use starts and completions.
            public void OnAdError(InstaPlayView.AdPlayerErrorCode code, String message) {
            }

            public void OnAdProgress(float position, float duration) {
            }
        });
        return host;
    }

    @Test
    public void anAdTagPlaysItsAdThenTheContent() {
        PlayerHost host = withAdListener(new PlayerHost())
                .start(new InstaMediaItem(PlayerHost.HLS, "http://127.0.0.1:18089/ads/tag"));
        waitUntil(() -> host.heard("completed"));
        List<String> events = host.events;
        // The ad has to start at position 0, and the content's play entry has to come after it.
        assertTrue(events.contains("ad at 0"));
        assertTrue(events.indexOf("play") > events.indexOf("ad at 0"));
        // The very last entry has to be state 4, so no other logged event may follow it.
        assertEquals("state 4", events.get(events.size() - 1));
    }

    @Test
    public void customAdsPlayBeforeAtTheirSecondsAndAfterTheContent() throws Exception {
        // Mid-roll seconds 3 and 9 on a 14-second clip.
        Adds adds = new Adds("pre", "post", "mid", new ArrayList<>(Arrays.asList(3, 9)));
        PlayerHost host = withAdListener(new PlayerHost());
        host.start(new InstaMediaItem(host.wav(14), adds));
        // Waits until the break at second 3 has started and the view reports that it is playing.
        waitUntil(() -> host.heard("ad at 3") && host.view.isPlaying());

        InstaSeekBar bar = host.ui().findViewById(R.id.media_seekbar);
        List<Float> marks = new ArrayList<>();
        // Swapping in a Canvas whose drawRect records the centres of yellow rectangles captures
        // the x positions of the ad marks without reading pixels.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                if (paint.getColor() == Color.YELLOW) marks.add((left + right) / 2);
            }
        });
        int track = bar.getProgressDrawable().getBounds().width();
        // This assumes the track is centred in the bar, so the track starts at half of the
        // leftover width.
        float start = (bar.getWidth() - track) / 2;
        assertEquals(2, marks.size());
        // Each mark sits at its second's share of the 14-second track. With a 1400 px track,
        // second 3 lands 300 px after the start and second 9 lands 900 px after it, within 1 px.
        assertEquals(start + track * 3 / 14f, marks.get(0), 1);
        assertEquals(start + track * 9 / 14f, marks.get(1), 1);

        // Seeking from about second 3 to second 11 jumps over the break at 9. The expected list
        // below shows that break firing once, at 11, instead of being lost.
        host.view.seekTo(11000);
        waitUntil(() -> host.heard("ad at 11"));
        waitUntil(() -> host.heard("completed"));
        // Four completions: the pre-roll, the two mid-roll breaks and the post-roll.
        waitUntil(() -> Collections.frequency(host.events, "ad done") == 4);
        List<String> breaks = new ArrayList<>();
        for (String event : host.events) if (event.startsWith("ad at")) breaks.add(event);
        // The post-roll is logged at 14, the clip's length, after the content ends.
        assertEquals(Arrays.asList("ad at 0", "ad at 3", "ad at 11", "ad at 14"), breaks);
    }

    @Test
    public void aMidRollPlaysWhenALatePollHasPassedItsSecond() {
        PlayerHost host = withAdListener(new PlayerHost());
        CustomAdsHelper helper = new CustomAdsHelper(host.view, new Adds("mid", new ArrayList<>(Arrays.asList(3))));
        // Polls at 2990 ms and 4010 ms fall on either side of second 3 without landing on it, and
        // the later poll still has to trigger the mid-roll.
        helper.callMidRoleUrl(2990);
        helper.callMidRoleUrl(4010);
        waitUntil(() -> host.heard("ad done"));
    }
}
