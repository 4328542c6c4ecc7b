/*
 * Checks the Regexp and Version command-line tools by capturing their standard output, along with
 * Regexp's parse errors and group handling. It also covers the bounded Queue, Pool, MRSWLock and
 * Scheduler, and the StringUtils, TimeUtils, Parameters and Creator helpers. Each test builds its
 * own objects; only run touches shared state, by swapping System.out.
 */
package com.pribenix.utils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The command-line tools Regexp and Version, and the general utilities.
 */
public class UtilsTest {

    /**
     * Captures what r prints to System.out and returns it as text in the platform charset.
     */
    private static String run(Runnable r) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes every println reach the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        try {
            r.run();
        } finally {
            // Restored in finally so a failing tool cannot leave System.out pointing at the
            // buffer.
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void regexpAndVersionTools() throws Exception {
        // Arguments are pattern, input and substitution. In xxabbbcyy the match starts at 2, group
        // 1 (bbb) spans 3 to 6 with an exclusive end, and replacing abbbc with [\1] gives
        // xx[bbb]yy.
        String out = run(() -> Regexp.main(new String[] {"a(b+)c", "xxabbbcyy", "[\\1]"}));
        assertTrue(out, out.contains("Match position: 2"));
        assertTrue(out, out.contains("[1]: 3, 6, bbb"));
        assertTrue(out, out.contains("Substitution: xx[bbb]yy"));
        assertEquals("Pribenix Toolkit version tp_j_toolkit-3_4_3_7_1",
                     run(() -> Version.main(new String[0])).trim());
        try {
            // The unclosed group must fail at construction with a message naming the missing
            // parenthesis.
            new Regexp("a(b");
            fail("unclosed group accepted");
        } catch (ParseException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("\")\" is missing"));
        }
        // A star over a group that can match empty, and a group left out of a second match.
        assertEquals(1, new Regexp("(a*)*b").match("xaab"));
        Regexp r = new Regexp("(a)|b");
        assertEquals(0, r.match("a"));
        assertEquals(0, r.match("b"));
        // Group 1 took no part in matching b, so its start must be -1 and not the 0 left from
        // matching a.
        assertEquals(-1, r.getMatchedBeginning(1));
    }

    @Test
    public void queuePoolAndLock() throws Exception {
        // Capacity 1: the second enqueue must fail with a message naming the queue, and dequeue on
        // empty must throw.
        Queue q = new Queue("q", 1);
        q.enqueue("a");
        try { q.enqueue("b"); fail(); } catch (QueueFullException e) { assertEquals("Queue q is full.", e.getMessage()); }
        assertEquals("a", q.dequeue());
        try { q.dequeue(); fail(); } catch (QueueEmptyException e) { }

        Pool pool = new Pool(1, -1, 0, 0) {
            protected Object createResource(boolean monitor) { return new StringBuffer("r"); }
            protected void disposeResource(Object o) { }
        };
        Object r = pool.getResource();
        pool.returnResource(r);
        // A returned resource must be handed out again instead of a new one being created.
        assertSame(r, pool.getResource());
        // An object the pool never handed out must be refused.
        try { pool.returnResource("stranger"); fail(); } catch (IllegalArgumentException e) { }

        MRSWLock lock = new MRSWLock(true);
        // Releasing a read lock that was never taken must throw.
        try { lock.releaseReadLock(); fail(); } catch (IllegalStateException e) { }
        lock.acquireReadLock();
        Thread writer = new Thread(() -> { lock.acquireWriteLock(); lock.releaseWriteLock(); });
        writer.start();
        // A reader still holds the lock, so the writer must still be waiting when the 200 ms join
        // runs out.
        writer.join(200);
        assertTrue("writer got in beside a reader", writer.isAlive());
        lock.releaseReadLock();
        // Once the last reader releases, the writer must get in and finish within 5 seconds.
        writer.join(5000);
        assertFalse(writer.isAlive());
    }

    @Test
    public void schedulerRunsTasksOnTime() throws Exception {
        Scheduler s = new Scheduler("test");
        CountDownLatch ran = new CountDownLatch(1);
        final long start = System.currentTimeMillis();
        final long[] at = new long[1];
        Task t = new Task() {
            public String getName() { return "t"; }
            public void perform() { at[0] = System.currentTimeMillis(); ran.countDown(); }
        };
        // The 60-second task goes in first, yet the 50 ms one must run first, so tasks run in
        // order of due time, not insertion.
        Object late = s.scheduleTask(60000, t);
        s.scheduleTask(50, t);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The task must not run before its 50 ms delay has passed.
        assertTrue(at[0] - start >= 50);
        assertTrue(s.deleteTask(late));
        // A deleted task is gone, so deleting it again reports false.
        assertFalse(s.deleteTask(late));
        s.stop(true);
    }

    @Test
    public void stringTimeParametersCreator() throws Exception {
        // The run of capitals stays together, and the break falls before N, which starts a
        // lower-case word.
        assertEquals("CRL Number", StringUtils.splitWords("CRLNumber"));
        // An empty range gives the empty string, with no separator.
        assertEquals("", StringUtils.join(new String[] {"a"}, 0, 0, ", "));
        // 1 hour is 3600000 ms and 30 mins is 1800000 ms, so the total is 5400000; formatting back
        // spells the units out in full.
        assertEquals(5400000L, TimeUtils.parseInterval("1 hour 30 mins"));
        assertEquals("1 hour 30 minutes", TimeUtils.toIntervalString(5400000L));
        // An unknown unit is rejected, and the message names it.
        try { TimeUtils.parseInterval("2 fortnights"); fail(); } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().contains("fortnights"));
        }
        // Jan 31 to Mar 1 2023 spans 29 days, since 2023 has no Feb 29, and must come out as 0, 1,
        // 1, 0, 0 across the five fields.
        assertArrayEquals(new int[] {0, 1, 1, 0, 0}, TimeUtils.getDuration(
            new GregorianCalendar(2023, Calendar.JANUARY, 31), new GregorianCalendar(2023, Calendar.MARCH, 1)));

        Parameters p = new Parameters();
        p.setObjectProperty("o", new int[] {1, 2});
        p.setStringProperty("n", "x");
        Parameters q = new Parameters();
        // The text from list must load back into a new Parameters object, object values included.
        q.load(p.list());
        assertArrayEquals(new int[] {1, 2}, (int[]) q.getObjectProperty("o"));
        // A value that is not a number cannot be read as an int.
        try { q.getIntProperty("n"); fail(); } catch (NumberFormatException e) { }

        // Creator must find a constructor that fits the argument types: String for StringBuffer,
        // and the boxed Integer 7 for EventObject's Object parameter.
        assertEquals("x", Creator.create("java.lang.StringBuffer", new Object[] {"x"}).toString());
        assertEquals(7, ((EventObject) Creator.create("java.util.EventObject", new Object[] {7})).getSource());
        // A missing class is reported as a CreatorException that names the class.
        try { Creator.create("no.such.Class", null); fail(); } catch (CreatorException e) {
            assertEquals("Class no.such.Class not found.", e.getMessage());
        }
    }
}
