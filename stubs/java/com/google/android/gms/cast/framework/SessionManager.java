// Stand-in for the Cast SDK's SessionManager: no session until one is started, and listeners told of each change.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionManager {
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession currentSession = null;

    SessionManager() {
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        if (null != listener && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    /**
     * What picking a receiver with the cast button does: ends the current session, then starts a new one.
     */
    public void startSession() {
        endCurrentSession();
        CastSession session = new CastSession();
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarting(session);
        }
        currentSession = session;
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    public void endCurrentSession() {
        CastSession session = currentSession;
        if (null == session) {
            return;
        }
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        for (SessionManagerListener<Session> listener : new ArrayList<>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
    }
}
