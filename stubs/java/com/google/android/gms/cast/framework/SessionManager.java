// Stand-in for the Cast SDK's SessionManager: keeps the session listeners; no receiver is in reach, so no session starts.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();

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
        return null;
    }
}
