/*
 * Checks that setDefaultBrowserSystemAccess picks a SystemAccess subclass from the "browser"
 * system property. It also checks that StaticLog filters messages per facility according to
 * pribenix.loglevel and formats them from a resource bundle. Both tests change JVM-wide state (the
 * default SystemAccess, system properties and the static log) and restore it in finally blocks.
 */
package com.pribenix.utils;

import static org.junit.Assert.*;

import java.io.StringWriter;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * SystemAccess chosen by ApplicationContext for the browser hosts (over the stand-ins), and
 * logging through StaticLog/Log with the message bundles and pribenix.loglevel.
 */
public class SystemAccessTest {

    /**
     * Returns the default that the browser lookup installs, then puts the plain default back so
     * the chosen variant does not leak into other tests.
     */
    private static SystemAccess defaultFor(String browser) {
        SystemAccess plain = new SystemAccess();
        // Resetting first means the result reflects only this call and not an earlier test's
        // choice.
        SystemAccess.setDefaultSystemAccess(plain);
        if (browser != null)
            System.setProperty("browser", browser);
        try {
            SystemAccess.setDefaultBrowserSystemAccess();
            return SystemAccess.getSystemAccess();
        } finally {
            System.clearProperty("browser");
            SystemAccess.setDefaultSystemAccess(plain);
        }
    }

    @Test
    public void browserVariantsChosenByContext() {
        assertSame(SystemAccess.class, defaultFor(null).getClass());
        // Neither a missing browser nor the plugin value may select a special variant.
        assertSame(SystemAccess.class, defaultFor("sun.plugin").getClass());
        SystemAccess ns = defaultFor("Netscape Navigator");
        assertTrue(ns instanceof NetscapeSystemAccess);
        // The Netscape variant must still pass ordinary property reads through to the JVM.
        assertEquals(System.getProperty("java.version"), ns.getProperty("java.version"));
        SystemAccess ms = defaultFor("Microsoft Internet Explorer");
        assertTrue(ms instanceof MicrosoftSystemAccess);
        // A missing property falls back to the given default, 7.
        assertEquals(Long.valueOf(7), ms.getLong("pribenix.no.such.property", 7));
    }

    @Test
    public void logLevelsAndBundles() {
        StringWriter w = new StringWriter();
        // Other shares the utilities bundle but is not named in the level string, so its messages
        // fall under the trailing general level.
        LogFacility other = new LogFacilityString("Other", ResourceBundle.getBundle("com.pribenix.resources.utils.UtilsMessages"));
        // Saved so the finally block can restore exactly what was there before, including its
        // absence.
        String old = System.getProperty(StaticLog.PRIBENIX_LOGLEVEL);
        try {
            StaticLog.setLog(new Log(w));
            // As the assertions trace it, Utilities at level 2 is dropped and level 4 written,
            // while Other writes level 1 and drops level 2.
            System.setProperty(StaticLog.PRIBENIX_LOGLEVEL, "Utilities:3-4,1");
            // Re-reads pribenix.loglevel; the finally block calls it again after restoring the
            // property.
            StaticLog.setCustomProperties();
            StaticLog.write(UtilsLogFacility.getFacility(), 2, "Utils_NewScheduler", new Object[] {"a"});
            StaticLog.write(UtilsLogFacility.getFacility(), 4, "Utils_NewScheduler", new Object[] {"b"});
            StaticLog.write(other, 1, "Utils_TaskNull");
            StaticLog.write(other, 2, "Utils_SchedulerStopped", new Object[] {"c"});
            String log = w.toString();
            assertFalse(log, log.contains("Scheduler a"));
            // The expected line has a braced field, a bracketed field, the level name in
            // parentheses and the facility in angle brackets, then the message with its argument
            // filled in and a line break; (?s) lets the trailing .* span later lines.
            assertTrue(log, log.matches("(?s)\\{[^}]*\\} \\[.*\\] \\(INFO\\) <Utilities> Scheduler b started\\.\\R.*"));
            assertTrue(log, log.contains("(CRITICAL) <Other> The task to schedule must not be null."));
            assertFalse(log, log.contains("Scheduler c"));
            try {
                // An unknown key must raise MissingResourceException even at a level that is
                // written.
                StaticLog.write(other, 1, "Utils_NoSuchKey");
                fail("missing key accepted");
            } catch (java.util.MissingResourceException e) {
            }
        } finally {
            if (old == null)
                System.clearProperty(StaticLog.PRIBENIX_LOGLEVEL);
            else
                System.setProperty(StaticLog.PRIBENIX_LOGLEVEL, old);
            // Back to a default Log and Utilities level 2, applied by rereading the restored
            // property.
            StaticLog.setLog(new Log());
            StaticLog.setLevel("Utilities", 2);
            StaticLog.setCustomProperties();
        }
    }
}
