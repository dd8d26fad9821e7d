package app.crash.core.internal;

import app.crash.core.CrashConfig;

/**
 * Holds the config the crash handler reads.
 */
public class CrashInitializer {

    private static CrashConfig config = new CrashConfig();

    public static void init(CrashConfig crashConfig) {
        config = crashConfig;
    }

    public static CrashConfig getConfig() {
        return config;
    }
}
