// Stand-in for Google Cast (Google Play services cast framework, com.google.android.gms.cast), which no registry serves
// in a form this app can use: keeps the listeners and the current session. The device (or a test acting as
// the user who picks it) starts a session with startSession; endCurrentSession ends it. Listeners hear
// onSessionStarting/onSessionStarted and onSessionEnding/onSessionEnded at once, on the calling thread.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<CastSession>> mListeners = new ArrayList<>();
    private CastSession mCurrentSession;
    private int mSessionCount;

    SessionManager() {
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener, Class<CastSession> sessionClass) {
        mListeners.add(listener);
    }

    public CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    /** Connects to a device of that name, ending any current session first. */
    public CastSession startSession(String deviceName) {
        endCurrentSession(true);
        CastSession session = new CastSession(new CastDevice(deviceName));
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionStarting(session);
        }
        mCurrentSession = session;
        String sessionId = "session-" + (++mSessionCount);
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionStarted(session, sessionId);
        }
        return session;
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = mCurrentSession;
        if (session == null) return;
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionEnding(session);
        }
        mCurrentSession = null;
        session.disconnect();
        for (SessionManagerListener<CastSession> listener : new ArrayList<>(mListeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
