/*
 * Immutable session-tracking settings, both in milliseconds: how long the app may stay paused
 * before a new session starts, and a session length. The Builder starts from 2 minutes and 1 hour,
 * and build copies its current values. Companion.createDefault returns a config built from those
 * defaults.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;

final public class SessionConfig {
    /**
     * A shared Companion instance that exposes the default values and createDefault.
     */
    public static final Companion COMPANION = new Companion(null);
    /**
     * 2 minutes, which is 120000 ms.
     */
    private static final long DEFAULT_PAUSE_TIMEOUT = TimeUnit.MINUTES.toMillis(2);
    /**
     * 1 hour, which is 3600000 ms.
     */
    private static final long DEFAULT_SESSION_LENGTH = TimeUnit.HOURS.toMillis(1);
    private final long pauseTimeout;
    private final long sessionLength;

    final public static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final long getDefaultPauseTimeout() {
            return SessionConfig.DEFAULT_PAUSE_TIMEOUT;
        }

        public final long getDefaultSessionLength() {
            return SessionConfig.DEFAULT_SESSION_LENGTH;
        }

        public final SessionConfig createDefault() {
            return new Builder().build();
        }
    }

    final public static class Builder {
        /**
         * Builder fields start from the defaults and change only through the setters. No range
         * check is made, so zero or negative values pass through to the config.
         */
        private long pauseTimeout = SessionConfig.COMPANION.getDefaultPauseTimeout();
        private long sessionLength = SessionConfig.COMPANION.getDefaultSessionLength();

        final public Builder setPauseTimeout(long pauseTimeout) {
            this.pauseTimeout = pauseTimeout;
            return this;
        }

        final public Builder setSessionLength(long sessionLength) {
            this.sessionLength = sessionLength;
            return this;
        }

        final public SessionConfig build() {
            return new SessionConfig(this.pauseTimeout, this.sessionLength);
        }
    }

    private SessionConfig(long pauseTimeout, long sessionLength) {
        this.pauseTimeout = pauseTimeout;
        this.sessionLength = sessionLength;
    }

    final public long getPauseTimeout() {
        return this.pauseTimeout;
    }

    final public long getSessionLength() {
        return this.sessionLength;
    }
}
