/*
 * Builds a Robolectric activity, makes a fresh InstaPlayView its content, and implements both
 * listener interfaces so that each callback appends a short string to events. Tests call start to
 * set the item, prepare and play, then poll with heard or read events directly. ui returns the
 * controls view, and wav writes a playable local file into the cache directory. stubServer
 * supplies a JUnit rule that runs the local HTTP server around each test.
 */
package com.lansarex.ott.instaplaysdk;

import android.app.Activity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** An activity showing an InstaPlayView, and a listener that writes down what the player and its controls report. */
class PlayerHost implements InstaPlayView.PlayerEventListener, InstaPlayView.PlayerUIListener {
    /**
     * Master playlist on the local server; the tests expect a 2000 ms duration from it.
     */
    static final String HLS = "http://127.0.0.1:18089/media/hls/master.m3u8";

    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final InstaPlayView view = new InstaPlayView(activity);
    /**
     * Callback strings in arrival order; tests compare the list whole or search it with heard,
     * contains and indexOf.
     */
    final List<String> events = new ArrayList<>();

    PlayerHost() {
        activity.setContentView(view);
    }

    /** The API server stand-in, for the length of each test. */
    static ExternalResource stubServer() {
        return new ExternalResource() {
            private StubServer server;

            @Override
            protected void before() {
                // A new server is started before each test and stopped after it, so tests do not
                // share a server.
                server = StubServer.start();
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /** As the app does: setMediaItem, prepare, play (listening after the controls, which prepare makes). */
    PlayerHost start(InstaMediaItem item) {
        // Callbacks from setMediaItem and prepare reach only the UI listener, so the event list
        // starts with what play triggers, such as buffering.
        view.addPlayerUIListener(this);
        view.setMediaItem(item);
        view.prepare();
        view.addPlayerEventListener(this);
        view.play();
        return this;
    }

    PlayerUI ui() {
        // The cast to PlayerUI holds only once prepare has built the controls.
        return (PlayerUI) view.getInstaViewRef();
    }

    boolean heard(String event) {
        return events.contains(event);
    }

    /** A silent 8 kHz A-law WAV file: the host has no decoder for it, so it plays on the player's clock. */
    String wav(int seconds) throws IOException {
        // 8000 one-byte samples per second: 14 seconds gives 112000 data bytes after the 44-byte
        // header.
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian header: RIFF size 36 + n, a 16-byte fmt chunk with format tag 6, one
        // channel, 8000 Hz, 8000 bytes per second, block align 1 and 8 bits, then a data chunk of
        // n bytes.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 6)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        while (b.hasRemaining()) b.put((byte) 0xD5);
        // The name is fixed, so a second call overwrites the first file.
        File file = new File(activity.getCacheDir(), "long.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file.getPath();
    }

    public void OnStateChanged(int state) { events.add("state " + state); }
    public void OnError(int code, String error) { events.add("error " + code); }
    /**
     * Keeps only the target in whole seconds by integer division, so 12500 becomes "seek to 12".
     */
    public void OnPositionChanged(long from, long to) { events.add("seek to " + to / 1000); }
    public void OnTimeInfo(long duration) { events.add("duration " + duration); }
    public void OnReady() { events.add("ready"); }
    public void OnPlay() { events.add("play"); }
    public void OnPaused() { events.add("paused"); }
    public void OnBuffering() { events.add("buffering"); }
    public void OnCompleted() { events.add("completed"); }
    public void OnCastConnected() { events.add("cast connected"); }
    public void OnCastDisconnected() { events.add("cast disconnected"); }
    /**
     * OnUIPlay, OnUIFullScreen and OnUISeek record nothing, so tests cannot wait on them.
     */
    public void OnUIPlay() { }
    public void OnUIPause() { events.add("ui pause"); }
    public void OnUIFullScreen() { }
    public void OnUIReplay() { events.add("ui replay"); }
    public void OnUISeek() { }
    public void OnUIShown() { events.add("ui shown"); }
    public void OnUIHidden() { events.add("ui hidden"); }
    public void OnUiTouch(boolean show) { events.add("ui touch " + show); }
}
