/*
 * Times named code sections in nanoseconds and keeps, for each name, the call count, min, max,
 * average and total in a shared map, which it then writes out as comma-separated text. A caller
 * takes a TimeStamp from getTimeStamp, does the work, and calls log. Log subtracts the profiler's
 * own overhead, tracked in a per-thread cost counter, and hands the interval to the section's
 * FunctionProfile. When CatchRecursion is set, an active-section list flags re-entries so they are
 * counted but not timed, and also supplies the prefix for context-qualified names. It also bundles
 * a loop-and-thread benchmark harness and a simple wall-clock timer.
 */
package com.eltenix.platform.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Profiler class is a codelet for logging the runtime of different function calls to determine their cost. TimeStamps obtained
 * by calls to the Profiler.getTimeStamp() are logged and the average and total costs are accumulated by codename in
 * Profiler.profiles.
 * 
 * The method signature in the profiler is:
 * 
 * <pre>
 * Profiler.TimeStamp ts = Profiler.getTimeStamp(sectionName);
 * .
 * .
 * .
 * ts.log();
 * </pre>
 * 
 * <p>
 * Recursion can also be detected/ignored so that not more than one entry to a profiler event is allowed and longer recursive entries
 * do not affect the mean and maximum time values.
 * 
 * <pre>
 * Profiler.CatchRecursion = true;
 * </pre>
 * 
 * <p>
 * Latency effects (the effect of repeated calls to the TimeStamp functions) are controlled by a difference algorithm that
 * subtracts the {@code profileCost} from the elapsed time for every call.
 * 
 * 
 * <p>
 * Nested TimeStamps can also be grouped and subgroups captured:
 * 
 * <pre>
 * 
 * TimeStamp ts1, ts2, ts3;
 * 
 * Profiler.TimeStamp ts1 = Profiler.getTimeStamp(&quot;outer&quot;);
 * .
 * .
 * Profiler.TimeStamp ts2 = Profiler.getTimeStamp(&quot;inner&quot;);
 * .
 * ts2.log(&quot;inner&quot;);
 * .
 * ts1.log(&quot;outer&quot;);
 * .
 * .
 * </pre>
 * <p>
 * The {@link #saveResults(String)} function writes the statistics to a CSV file that can then be read into MS Excel or some other
 * spreadsheet for further processing.
 * 
 */
public final class Profiler {

    /**
     * Base name handed to the file-name expansion when no other name has been set.
     */
    private static final String DEFAULT_FILE_NAME = "profile.csv";

    /**
     * Divisor for converting nanoTime readings to milliseconds: 1,000,000 ns per ms.
     */
    private static final long NanoSecondsInMilli = 1000000;

    /**
     * Guards against recursive calls to the same profiled function of the form
     * 
     * <pre>
     * TimeStamp ts1, ts2;
     * 
     * f()
     * {
     *   ts1 = getTimeStamp(&quot;f&quot;,true);
     *   g();
     *   ts1.log(&quot;f&quot;);
     * }
     * 
     * g()
     * {
     *  ts2 = getTimeStamp(&quot;f&quot;,true);
     *  ts2.log(&quot;f&quot;);
     * }
     * 
     * 
     * </pre>
     */
    static public boolean CatchRecursion = false;

    private static String fileName = DEFAULT_FILE_NAME;
    private static String EXT_CSV = "csv";

    /**
     * Keyed by the full section name; reset replaces it with a new empty map, so a reference taken
     * before a reset no longer sees new entries.
     */
    static Map<String, FunctionProfile> profiles;

    /**
     * Sections entered but not yet logged, in entry order; entries are added only while
     * CatchRecursion is set, and the last one is the prefix for context names.
     */
    static List<String> activeSections;

    /**
     * Each thread's running total of nanoseconds spent inside the profiler itself; reset swaps in
     * a new ThreadLocal, so every thread starts again at zero.
     */
    static ThreadLocal<Long> threadProfileCost = null;

    private static Logger logger = LoggerFactory.getLogger(Profiler.class);

    static long profileCostGloal;

    // the number of logged timestamps since the last call to reset
    static long nLogs;

    /**
     * The initial value of 0 means getProfileCost never sees null for a thread that has not yet
     * recorded overhead.
     */
    static void resetThreadProfileCost() {
        threadProfileCost = new ThreadLocal<Long>() {
            @Override
            protected Long initialValue() {
                return new Long(0);
            }
        };
    }

    static {
        // Runs first so the map, list and ThreadLocal are non-null; static initializers run in
        // textual order, so flgEnabled and FilePath below are assigned after this, which is
        // harmless because reset reads neither.
        reset();
    }

    /**
     * Starts false, so nothing is recorded until init, checkInit or setEnabled(true) is called.
     */
    static boolean flgEnabled = false;
    static String FilePath = "./profile";

    public static void init() {
        // Clears earlier data before switching on, so calling init again discards all collected
        // profiles.
        reset();
        setEnabled(true);
    }

    /**
     * Ensures the profiler is enabled, initialising it if it is not.
     */
    public static void checkInit() {
        if (!isEnabled()) {
            init();
        }
    }

    public static void setEnabled(boolean flg) {
        flgEnabled = flg;
        // Turning the profiler off also wipes all profiles, active sections and per-thread costs,
        // so results must be saved before disabling.
        if (!flgEnabled) {
            reset();
        }
        return;
    }

    public static boolean isEnabled() {
        return flgEnabled;
    }

    public static TimeStamp getTimer() {
        // Starts at the current time under the placeholder section name; it is not registered as
        // active and adds nothing to the profile cost.
        return new TimeStamp(nowNano());
    }

    public static TimeStamp getTimeStamp(String sectionName) {
        return getTimeStamp(sectionName, false);
    }

    public static TimeStamp getTimeStamp(String sectionName, boolean flgContext) {
        // special case to avoid too many calls to System.nanoTime()
        long pts = Profiler.nowNano();
        // The clock is read before name expansion and stamp construction, so their cost falls
        // after pts and is charged as overhead below.
        String fullSectionName = expandSectionName(sectionName, flgContext);
        // The stamp records the thread cost as its baseline before this call's own overhead is
        // added at the end, so that overhead is subtracted again when the stamp is logged.
        TimeStamp ts = new TimeStamp(fullSectionName, flgContext, pts);
        if (Profiler.isEnabled()) {
            if (CatchRecursion) {
                // A false result means the same full name is already active, so the stamp is
                // marked recursive and its log counts the call without timing it.
                if (!addActiveSection(fullSectionName)) {
                    ts.setRecursive();
                }
            }
            // Charges everything since pts to this thread's overhead; when disabled, the stamp
            // still carries pts but no overhead or recursion state is touched.
            addProfileCost(pts);
        }

        return ts;
    }

    public static void log(TimeStamp ts) {
        if (ts != null && isEnabled()) {
            ts.log();
        }
    }

    private static String expandSectionName(String sectionName, boolean flgContext) {
        // With an empty active list the bare name is returned, e.g. "debugPrint" only becomes
        // "LogCalls.debugPrint" if CatchRecursion put "LogCalls" on the list.
        if (Profiler.isEnabled() && flgContext) {
            sectionName = getContextSectionName(sectionName);
        }
        return sectionName;
    }

    public static void reset() {
        // Also zeroes the log count used to average the profile cost.
        nLogs = 0L;
        profiles = new HashMap<String, FunctionProfile>();
        activeSections = new ArrayList<String>();
        resetThreadProfileCost();
    }

    static double now() {
        return currentTimeMillis(); // now in milliseconds
    }

    static long nowNano() {
        return System.nanoTime(); // now in nanoseconds
    }

    static double currentTimeMillis() {
        // Based on nanoTime, whose origin is arbitrary, so now() is only meaningful as a
        // difference between two readings.
        return nanoToMilliSeconds(System.nanoTime());
    }

    /**
     * Number of nanoseconds used as overhead by calls to getTimeStamp() and log() functions in the current thread. This is
     * subtracted from timing measurements to eliminate the overhead of performance monitoring.
     *
     * @param value
     */
    public static void setProfileCost(long value) {
        // Changes only the calling thread's counter.
        threadProfileCost.set(value);
    }

    public static long getProfileCost() {
        return threadProfileCost.get().longValue();
    }

    private synchronized static void incrementProfileCost(long increment) {
        setProfileCost(getProfileCost() + increment);
    }

    synchronized static void addProfileCost(long ts) {
        // ts must be a nanoTime reading taken on the same thread; the time from then to now is
        // added to that thread's overhead.
        incrementProfileCost(nowNano() - ts);
    }

    synchronized static void addProfile(String codeName, FunctionProfile profile) {
        // Replaces any profile already stored under the same name.
        profiles.put(codeName, profile);
    }

    synchronized static boolean addActiveSection(String sectionName) {
        // Duplicates are never added, so a name appears in the list at most once.
        boolean status = !activeSections.contains(sectionName);
        if (status) {
            activeSections.add(sectionName);
        }
        return status;
    }

    synchronized static String getContextSectionName(String section) {
        String contextName = lastSection();
        // Joins with a dot, e.g. last active "main.LogCalls" and section "debugPrint" give
        // "main.LogCalls.debugPrint".
        return (contextName == null) ? section : contextName + "." + section;
    }

    synchronized static String lastSection() {
        return activeSections.isEmpty() ? null : activeSections.get(activeSections.size() - 1);
    }

    synchronized static void removeActiveSection(String sectionName) {
        // Because names are stored at most once, removing the first match clears the section
        // entirely.
        activeSections.remove(sectionName);
    }

    public static FunctionProfile getProfile(String codeName) {
        // Creates and registers an empty profile on first use, so log never needs a pre-registered
        // name.
        FunctionProfile p = profiles.get(codeName);
        if (p == null) {
            p = new FunctionProfile(codeName);
            Profiler.addProfile(codeName, p);
        }
        return p;
    }

    /**
     * Profile output file
     * 
     * @param value
     */
    public static void setFileName(String value) {
        fileName = value;
    }

    /**
     * Name of destination file
     * 
     * @return
     */
    public static String getFileName() {
        return fileName;
    }

    public static String getExportFile() {
        // Computes the path a save would use without writing anything.
        return expandFileName(getFileName());
    }

    public static String saveResults() {
        return saveResults(getFileName());
    }

    public static String saveResults(String fileName) {
        try {
            String pathName = expandFileName(fileName);
            // The message shows the requested name, while the file goes to the expanded path that
            // is returned.
            logger.info("Saving profile results to " + fileName);
            FileUtils.stringToFile(displayResults(), pathName);
            return pathName;
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, with the original exception as the cause.
            throw new RuntimeException(e);
        }
    }

    private static String expandFileName(String name) {
        // Resolves the name against a reports/profiler location with a csv extension, then passes
        // the result through FileUtils.applyTimestamp.
        String filename = FileUtils.expandConfigFile("reports/profiler", name, EXT_CSV);
        filename = FileUtils.applyTimestamp(filename);
        return filename;
    }

    public static String displayResults() {
        // Output order: column header, one Profiler overhead row, one row per profile in HashMap
        // order, then a labelled histogram block for each profile that has histogram values.
        ObjectFormatter writer = new ObjectFormatter();
        String header = getHeader();
        writer.println(header);
        String profileCost = displayProfileCost();
        writer.println(profileCost);

        Iterator<String> iter = profiles.keySet().iterator();
        // Histograms are gathered here so that all summary rows come before any histogram block.
        List<FunctionProfile> histProfiles = CollectionUtils.newList(new FunctionProfile[0]);
        while (iter.hasNext()) {
            String codeName = iter.next();
            FunctionProfile profile = profiles.get(codeName);
            String profileString = profile.toString();
            writer.println(profileString);
            if (profile.isCreateHistogram()) {
                histProfiles.add(profile);
            }
        }
        for (FunctionProfile profile : histProfiles) {
            Histogram histogram = profile.getHistogram();
            writer.nls(2);
            writer.println("Histogram " + profile.getCodeName());
            histogram.format(writer);
        }
        String results = writer.toString();
        return results;
    }

    static String getHeader() {
        return CollectionUtils.containerToString(getHeaderTokens(), ",");
    }

    static String displayProfileCost() {
        return CollectionUtils.containerToString(profileCostTokens(), ",", (char)0);
    }

    static Collection<String> profileCostTokens() {
        long profileCost = getProfileCost();
        // Values are in nanoseconds, unlike the millisecond profile rows; the cost is read for the
        // calling thread only, while nLogs counts logs from every thread. E.g. 1,000,000 ns over
        // 500 logs gives 2000; zero logs gives 0 instead of a division.
        long avgProfileCost = nLogs == 0 ? 0 : profileCost / nLogs;
        // Blank max and min keep the six columns aligned with the header.
        String[] tokens = { "Profiler", nLogs + "", "", "", avgProfileCost + "", profileCost + "" };
        return new ArrayCollection<String>(tokens);
    }

    static Collection<String> getHeaderTokens() {
        // Column order must match FunctionProfile.getTokenList.
        String[] tokens = { "CodeName", "ncalls", "max", "min", "avg", "total" };
        return new ArrayCollection<String>(tokens);
    }

    /**
     * Runs one PerformanceTest instance through the single-threaded executePerformanceTest,
     * leaving its per-call runtime on that instance.
     */
    public static class PerformanceTestRunner implements Runnable {

        private PerformanceTest test;

        public PerformanceTestRunner(PerformanceTest test) {
            setTest(test);
        }

        public PerformanceTestRunner(PerformanceTestRunner test) {
            // Works on the instance returned by cloneTest rather than on the other runner's test.
            setTest(test.getTest().cloneTest());
        }

        @Override
        public void run() {
            executePerformanceTest(getTest());
        }

        /**
         * @return the test
         */
        public PerformanceTest getTest() {
            return test;
        }

        /**
         * @param test the test to set
         */
        public void setTest(PerformanceTest test) {
            this.test = test;
        }

        public static List<PerformanceTestRunner> createRunnables(PerformanceTest test, int nRunnable, int nLoops) {
            List<PerformanceTestRunner> runnables = CollectionUtils.newList(new PerformanceTestRunner[0]);
            // Each runner gets its own clone with nLoops set; the template test itself is not run
            // here.
            for (int ix = 0; ix < nRunnable; ix++) {
                PerformanceTest instance = test.cloneTest();
                instance.setNLoops(nLoops);
                PerformanceTestRunner runnable = new PerformanceTestRunner(instance);
                runnables.add(runnable);
            }
            return runnables;
        }

        public static List<Thread> createThreadList(PerformanceTest test, int nThreads, int nLoops) {
            List<Thread> threads = CollectionUtils.newList(new Thread[0]);
            List<PerformanceTestRunner> runnables = createRunnables(test, nThreads, nLoops);
            for (Runnable runnable : runnables) {
                Thread thread = new Thread(runnable);
                threads.add(thread);
            }
            return threads;
        }
    }

    /**
     * Benchmark contract: setUp, runTest repeated getNLoops times, tearDown, with the milliseconds
     * per call stored through setRuntime; cloneTest supplies the instance each thread runs.
     */
    public interface PerformanceTest {
        abstract public void runTest();

        abstract public PerformanceTest cloneTest();

        abstract public String getName();

        /**
         * @return the nLoops
         */
        abstract int getNLoops();

        /**
         * @param nLoops the nLoops to set
         */
        abstract void setNLoops(int nLoops);

        /**
         * @return the runtime
         */
        abstract double getRuntime();

        /**
         * @param runtime the runtime to set
         */
        abstract void setRuntime(double runtime);

        abstract public void setUp();

        abstract public void tearDown();
    }

    /**
     * Holds the name, loop count and runtime; subclasses supply runTest, cloneTest, setUp and
     * tearDown.
     */
    abstract public static class AbstractPerformanceTest implements PerformanceTest {

        private String name;

        int nLoops;

        double runtime;

        @Override
        public String getName() {
            // Lazily defaults to a short class name from Commons and keeps it for later calls.
            if (name == null) {
                name = Commons.classShortName(this);
            }
            return name;
        }

        /**
         * @param name the name to set
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * @return the nLoops
         */
        @Override
        public int getNLoops() {
            return nLoops;
        }

        /**
         * @param nLoops the nLoops to set
         */
        @Override
        public void setNLoops(int nLoops) {
            this.nLoops = nLoops;
        }

        /**
         * @return the runtime
         */
        @Override
        public double getRuntime() {
            return runtime;
        }

        /**
         * @param runtime the runtime to set
         */
        @Override
        public void setRuntime(double runtime) {
            this.runtime = runtime;
        }

    }

    /**
     * Function time is the average number of milliseconds per invocation.
     */
    public static double executePerformanceTest(PerformanceTest test, int nLoops) {
        // Overwrites the loop count stored on the test before running it.
        test.setNLoops(nLoops);
        return executePerformanceTest(test);
    }

    public static double executePerformanceTest(PerformanceTest test) {
        test.setUp();
        int nLoops = test.getNLoops();
        // Wall-clock milliseconds, so calls far shorter than a millisecond only register over many
        // loops.
        long start = System.currentTimeMillis();
        for (int ix = 0; ix < nLoops; ix++) {
            test.runTest();
        }
        long duration = (System.currentTimeMillis() - start);
        // E.g. 500 ms over 1000 loops gives 0.5 ms per call; with nLoops 0 the division gives a
        // non-finite value.
        double functionCost = (double)duration / nLoops;
        // Stored on the test so the multi-threaded variant can read it after the threads are
        // joined.
        test.setRuntime(functionCost);
        test.tearDown();
        return functionCost;
    }

    public static double executePerformanceTest(PerformanceTest test, int nThreads, int nLoops) {
        // setUp and tearDown wrap the whole run on the template, and each clone also gets its own
        // setUp and tearDown inside its thread.
        test.setUp();
        List<PerformanceTestRunner> runnables = PerformanceTestRunner.createRunnables(test, nThreads, nLoops);
        List<Thread> threadList = createThreadList(runnables);
        // Threads run one priority level above the caller; the caller must be below
        // Thread.MAX_PRIORITY, or setPriority throws IllegalArgumentException.
        int priority = Thread.currentThread().getPriority() + 1;
        for (Thread thread : threadList) {
            thread.setPriority(priority);
            thread.start();
        }
        for (Thread thread : threadList) {
            try {
                // Waits for every thread before reading runtimes; a join that throws is ignored
                // and the loop moves on.
                thread.join();
            } catch (Exception e) {
            }
        }
        double totalRunTime = 0;
        for (PerformanceTestRunner runnable : runnables) {
            double runTime = runnable.getTest().getRuntime();
            totalRunTime += runTime;
        }
        // Mean of the per-thread per-call times, e.g. 0.2, 0.3 and 0.4 ms over 3 threads gives 0.3
        // ms.
        double averageTime = totalRunTime / nThreads;
        test.tearDown();
        return averageTime;
    }

    /**
     * Wraps each runnable in an unstarted Thread, keeping list order.
     */
    public static List<Thread> createThreadList(List<? extends Runnable> runnables) {
        List<Thread> threads = CollectionUtils.newList(new Thread[0]);
        for (Runnable runnable : runnables) {
            Thread thread = new Thread(runnable);
            threads.add(thread);
        }
        return threads;
    }

    /**
     * A timer that doesn't require an explicit call to reset
     *
     */
    static public class SimpleTimer {

        /**
         * Start time from System.currentTimeMillis; the no-arg constructor uses the moment of
         * construction.
         */
        long base;

        public SimpleTimer() {
            this(System.currentTimeMillis());
        }

        public SimpleTimer(long base) {
            this.base = base;
        }

        public long getLapsedTimeMilli() {
            return System.currentTimeMillis() - base;
        }
    }

    static public SimpleTimer getSimpleTimer() {
        return new Profiler.SimpleTimer();
    }

    /**
     * Timer class used for all profiling measurements. Contains the base cost and the start and end times for a single measurement.
     * 
     */
    public static class TimeStamp {

        long start = 0; // does not include profile cost
        /**
         * Thread cost when the stamp was taken; log subtracts it from the cost at log time to get
         * the overhead spent during the measurement.
         */
        long baseProfileCost = 0; // the baseline profile cost
        String sectionName = null;
        /**
         * Set by getTimeStamp when the name was already active; such a log counts the call but
         * records no time.
         */
        boolean flgRecursive = false;
        boolean flgContext = false;
        /**
         * Name carried by stamps created without a section, e.g. from getTimer.
         */
        final static String NULLSection = "NullSection";

        long end = 0; // does not include profile overhead

        public TimeStamp() {
            init(NULLSection, false, 0);
        }

        public TimeStamp(long ts) {
            init(NULLSection, false, ts);
        }

        public TimeStamp(String sectionName, boolean flgContext) {
            init(sectionName, flgContext, 0);
        }

        public TimeStamp(String sectionName, boolean flgContext, long time) {
            init(sectionName, flgContext, time);
        }

        private void init(String sectionName, boolean flgContext, long time) {
            baseProfileCost = getProfileCost(); // default
            // Zero means no time was supplied: read the clock if enabled, otherwise leave start at
            // 0.
            if (time == 0) {
                time = isEnabled() ? nowNano() : 0;
            }

            this.sectionName = sectionName;
            start = time;
            this.flgContext = flgContext;
        }

        public long getLapsedTimeNano() {
            // Raw elapsed time since start, with no overhead subtracted, unlike the interval
            // recorded by log.
            return nowNano() - start;
        }

        /**
         * Logs this measurement under the given section name.
         */
        public void log(String codeName) {
            // Replacing the name first means both the profile update and the active-section
            // removal use codeName, not the name given to getTimeStamp.
            sectionName = codeName;
            log();
        }

        public FunctionProfile getProfile() {
            return Profiler.getProfile(sectionName);
        }

        public void log() {
            log(false);
        }

        public void logHistogram() {
            log(true);
        }

        public void log(boolean useHistogram) {
            if (!Profiler.isEnabled()) {
                return;
            }
            long pts = nowNano();
            end = pts;
            // Overhead this thread accrued since the stamp: its own getTimeStamp cost plus every
            // nested stamp's creation and log. E.g. baseline 500, cost now 1000, raw end
            // start+10,000 gives start+9,500.
            long profileOverhead = getProfileCost() - baseProfileCost;
            end -= profileOverhead;
            // Clamps so that overhead larger than the elapsed time records zero rather than a
            // negative duration.
            if (end < start) {
                end = start;
            }
            nLogs++;
            FunctionProfile profile = getProfile();
            profile.addCall(start, end, flgRecursive, useHistogram);
            // A recursive stamp never added its name, so the name stays active until the outer
            // stamp logs.
            if (!flgRecursive) {
                Profiler.removeActiveSection(sectionName);
            }
            // This log's own cost goes into the thread overhead after the call is recorded, so it
            // is subtracted from any enclosing stamp instead.
            Profiler.addProfileCost(pts);
        }

        public long getDurationNano() {
            // Same value as getLapsedTimeNano, measured to now even after log has run.
            return Profiler.nowNano() - start;
        }

        public double getLapsedTimeMilli() {
            return Profiler.nanoToMilliSeconds(getDurationNano());
        }

        public double getDurationMillis() {
            return Profiler.nanoToMilliSeconds(getDurationNano());
        }

        public double getDurationSeconds() {
            // E.g. 2500 ms gives 2.5 s.
            return getDurationMillis() / 1000;
        }

        void setRecursive() {
            setRecursive(true);
        }

        void setRecursive(boolean flg) {
            flgRecursive = flg;
        }

        public String lastName() {
            return Commons.getLastToken(sectionName, ".");
        }

        public String toStringLog() {
            return "Profiler::" + lastName() + "::" + getDurationMillis();
        }

        @Override
        public String toString() {
            // Shows seconds, because the milliseconds are divided by 1000.
            return lastName() + "[" + getDurationMillis() / 1000 + "]";
        }

        public void reset() {
            // Resets both the baseline cost and the start, so a reused stamp measures from now;
            // the name and recursion flag are kept.
            this.baseProfileCost = getProfileCost();
            this.start = Profiler.nowNano();
        }
    }

    /**
     * Accumulates one section's statistics in nanoseconds; ordering compares code names only.
     */
    public static class FunctionProfile implements Comparable<Object> {

        String codeName = null;
        int ncalls = 0;
        int nRecursiveCalls = 0;

        // all times in nanoseconds
        long maxTime = 0;
        /**
         * -1 marks that no timed call has happened yet; the first non-recursive call always
         * replaces it.
         */
        long minTime = -1;
        long totalTime = 0;

        // TODO: Add method for bypassing histogram values for memory
        // efficienncy when doing large numbers of Profiler measurements.
        List<Long> histogramValues = CollectionUtils.newList(new Long[0]);

        /**
         * Built lazily from histogramValues on the first request, then cached.
         */
        Histogram histogram = null;

        public FunctionProfile(String codeName) {
            this.codeName = codeName;

        }

        public String getCodeName() {
            return codeName;
        }

        /**
         * @return the histogram values
         */
        public List<Long> getHistogramValues() {
            return histogramValues;
        }

        public Histogram getHistogram() {
            if (histogram == null) {
                // Default histogram with resolution 20 and ratio display off.
                histogram = getHistogram(20, NanoSecondsInMilli, false);
            }
            return histogram;
        }

        public List<Double> getHistogramValues(double scale) {
            List<Double> values = CollectionUtils.newList(new Double[0]);
            for (Long histValue : getHistogramValues()) {
                // E.g. 2,500,000 ns with a scale of 1,000,000 gives 2.5.
                double value = ((double)histValue.longValue()) / scale;
                values.add(value);
            }
            return values;
        }

        public Histogram getHistogram(int resolution, long scale, boolean useRatios) {
            // Only the first call builds it; later calls return the cached histogram whatever
            // their arguments, and values added afterwards are not included.
            if (histogram == null) {
                // TODO use histogram values scale instead of constant
                List<Double> values = getHistogramValues(1000000);
                histogram = new Histogram(resolution);
                histogram.calibrate(values);
                histogram.setDisplayRatios(useRatios);
            }
            return histogram;
        }

        public synchronized void addCall(long start, long end, boolean flgRecursive, boolean useHistogram) {
            if (!flgRecursive) {
                // Duration in nanoseconds; recursive calls update none of the timing fields.
                long newTime = end - start;
                if (newTime > maxTime) {
                    maxTime = newTime;
                }

                // E.g. a first call of 300 ns replaces -1; a later 200 ns lowers it, while 400 ns
                // leaves it.
                if ((newTime < minTime) || (minTime == -1)) {
                    minTime = newTime;
                }

                totalTime += newTime;
                ncalls++;

                if (useHistogram) {
                    histogramValues.add(Long.valueOf(newTime));
                }
            } else {
                nRecursiveCalls++;
            }
        }

        public int compareTo(Object profile) {
            return compareTo((FunctionProfile)profile);
        }

        public int compareTo(FunctionProfile profile) {
            return codeName.compareTo(profile.codeName);
        }

        public double avgTimeNano() {
            // Divides by every call, including recursive ones, which add no time; e.g. 900 ns
            // total over 2 timed calls and 1 recursive call gives 300.
            return (float)totalTime / (float)getNoCalls();
        }

        public double avgTimeMillis() {
            return nanoToMilliSeconds(avgTimeNano());
        }

        public long getNoCalls() {
            return ncalls + nRecursiveCalls;
        }

        List<Object> getTokenList() {
            // Same six columns as Profiler's header row, with times converted from ns to ms.
            List<Object> list = new ArrayList<Object>();
            list.add(codeName);
            list.add(new Long(getNoCalls()).toString());
            list.add(new Double(maxTimeMillis()).toString());
            list.add(new Double(minTimeMillis()).toString());
            list.add(new Double(avgTimeMillis()).toString());
            list.add(new Double(totalTimeMillis()).toString());
            return list;
        }

        private double maxTimeMillis() {
            return Profiler.nanoToMilliSeconds(maxTime);
        }

        private double minTimeMillis() {
            return Profiler.nanoToMilliSeconds(minTime);
        }

        public double totalTimeMillis() {
            return Profiler.nanoToMilliSeconds(totalTime);
        }

        @Override
        public String toString() {
            return CollectionUtils.containerToString(getTokenList(), ",");
        }

        public boolean isCreateHistogram() {
            // True once any call has been logged through logHistogram.
            return histogramValues != null && histogramValues.size() > 0;
        }
    }

    /**
     * Serves as the timed workload in main.
     */
    static void noOpFunc(int i) {
        int value = i;
        Commons.consume(value);
    }

    static public double nanoToMilliSeconds(double nanoTime) {
        // E.g. 2,500,000 ns gives 2.5 ms.
        return nanoTime / NanoSecondsInMilli;
    }

    static public void main(String[] args) {
        // test the profile function
        init();
        // Outer stamp covering the whole demo, logged last.
        TimeStamp ts0 = getTimeStamp("main");
        TimeStamp ts;
        ts = getTimeStamp("function calls");
        for (int i = 1; i < 100000; i++) {
            noOpFunc(i);
        }
        ts.log();
        for (int i = 1; i < 4; i++) {
            // Context stamp; CatchRecursion is not set here, so the active list stays empty and
            // the name stays "LogCalls".
            ts = getTimeStamp("LogCalls", true);
            for (int j = 1; j < 10; j++) {
                TimeStamp ts2;
                ts2 = getTimeStamp("100 function calls");
                for (int k = 1; k < 10; k++) {
                    noOpFunc(k);
                }
                ts2.log();
                ts2 = getTimeStamp("Log calls");
                ts2.log();
                ts2 = getTimeStamp("debugPrint", true);
                ts2.log();
                ts2 = getTimeStamp("debugMessage");
                ts2.log();
            }
            ts.log();
        }
        ts0.log();
        try {
            // A failed save is reported through Debug and is not rethrown.
            saveResults();
        } catch (Exception e) {
            Debug.print("Failed to write results");
        }
    }
}
