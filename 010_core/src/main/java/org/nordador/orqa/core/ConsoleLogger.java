/*
 * Wraps System.out and System.err in level-aware print streams and formats log messages through a
 * small template language. A log call drops messages past the active threshold, tags both wrappers
 * with the entry's level and call stack, formats the text with the calling thread's formatter and
 * prints it to stderr for ERROR or stdout otherwise. Each wrapper hands every string to the
 * registered listeners, any of which can veto it, then adds a line prefix and, when the level
 * changes, a colour escape. Threshold, format, timestamp and colour can each be overridden per
 * thread through inheritable thread locals. Until init() or setStdOut/setStdErr install the
 * wrappers, log() prints straight to the plain streams.
 */
package org.nordador.orqa.core;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.nordador.orqa.core.problem.FileLocation;
import org.nordador.orqa.core.problem.ProblemLevel;

/**
 * All state is static, so every thread shares one pair of wrapped streams, one listener list and
 * one global threshold; only the override fields are per thread.
 */
public class ConsoleLogger {

    private static final Logger LOG = Logger.getLogger(ConsoleLogger.class);
    private static final String LOG_LINE_PREFIX_PROPERTY = "console.log.line.prefix";
    private static final String LOG_ENTRY_FORMAT_PROPERTY = "console.log.entry.format";
    private static final String LOG_COLOUR_ENABLED_PROPERTY = "console.log.colour.enable";

    /**
     * Override map that sets both format expressions to empty strings and turns colour off;
     * passing it to setThreadLocalConfig applies it to the calling thread and to threads it
     * creates afterwards.
     */
    public static final Map<String, String> LOG_FORMATTING_DISABLED_CONFIG = new MapUtils.MapBuilder<String, String>()
            .p(LOG_LINE_PREFIX_PROPERTY, "")
            .p(LOG_ENTRY_FORMAT_PROPERTY, "")
            .p(LOG_COLOUR_ENABLED_PROPERTY, Boolean.FALSE.toString())
            .buildImmutable();

    /**
     * Per-thread threshold that wins over the global one when non-null; a child thread copies the
     * parent's value when it is created, so later changes in the parent do not reach it.
     */
    private static InheritableThreadLocal<ProblemLevel> logLevelOverride = new InheritableThreadLocal<>();
    /**
     * Global threshold, filled once by the static block from the orqa.log.level system property.
     */
    private static ProblemLevel logLevel = null;
    /**
     * Wrapper currently installed as System.out; stays null until setStdOut succeeds.
     */
    private static LoggerPrintStream systemOut;
    private static LoggerPrintStream systemErr;
    /**
     * Shared by both wrappers, so a switch from an INFO line on stdout to an ERROR line on stderr
     * counts as a level change and re-emits the colour escape.
     */
    private static ProblemLevel lastWriteLevel;
    /**
     * TRUE forces a timestamp into the line prefix, FALSE strips configured timestamps, null
     * leaves the format as configured.
     */
    private static InheritableThreadLocalWithDefault<Boolean> timestampOverride = new InheritableThreadLocalWithDefault<>();
    private static InheritableThreadLocalWithDefault<Boolean> logColourEnabledOverride = new InheritableThreadLocalWithDefault<>();
    /**
     * When non-null, replaces the platform check in getStdOutSupportsAnsiEscape for every thread.
     */
    private static Boolean stdOutSupportsAnsiEscapeOverride = null;
    /**
     * Also serves as the lock held while listeners are iterated, so adding a listener cannot
     * interleave with a notification pass.
     */
    private static final PriorityListenerList<ConsoleLogListener> consoleLogListeners = new PriorityListenerList<>();

    /**
     * Callback pair used by LoggerPrintStream: publish filters each string before it is written,
     * and logLevelChanged reports each level switch together with the underlying destination
     * stream.
     */
    public static interface ConsoleLogListener {
        public void logLevelChanged(ProblemLevel newLevel, PrintStream printStream);

        /**
         * @return <code>true</code> will write to stream, <code>false</code> will reject the message and halt the
         * chain
         */
        public boolean publish(ConsoleLogEntry logEntry);
    }

    /**
     * Immutable level and text pair given to publish; the text is the already formatted line for
     * log() calls and the raw string for direct writes to System.out or System.err.
     */
    public static class ConsoleLogEntry {
        private final ProblemLevel level;
        private final String message;

        public ConsoleLogEntry(ProblemLevel level, String message) {
            this.level = level;
            this.message = message;
        }

        public ProblemLevel getLevel() {
            return level;
        }

        public String getMessage() {
            return message;
        }
    }

    static {
        // A missing property makes toUpperCase throw NullPointerException and an unknown name
        // makes valueOf throw IllegalArgumentException; both land in the catch and fall back to
        // INFO, so the value is matched case-insensitively and never left null.
        String logLevel = System.getProperty("orqa.log.level");

        try {
            ConsoleLogger.logLevel = ProblemLevel.valueOf(logLevel.toUpperCase());
        }
        catch(Exception exception) {
            ConsoleLogger.logLevel = ProblemLevel.INFO;
        }

        // Seeds the colour setting from the console.log.colour.enable system property, parsed by
        // getBooleanSettingFromString, so an unset property or "default" leaves it null.
        logColourEnabledOverride.setDefaultValue(getBooleanSettingFromString(System.getProperty(LOG_COLOUR_ENABLED_PROPERTY)));
        // Registers the SLF4J noise filter at priority 0 before any wrapper exists, so the first
        // write already passes through it.
        addConsoleLogListener(new DefaultConsoleLogListener(), DefaultConsoleLogListener.class.getName(), 0);
    }

    /**
     * Applies a per-thread override map: the format keys rebuild or drop the thread's
     * LogFormatter, and the colour key is parsed with the same rules as the system property.
     */
    public static void setThreadLocalConfig(Map<String, String> configOverrideMap) {
        LogFormatter.setThreadLocalConfig(configOverrideMap);

        // A null map is treated as an empty one, which clears the thread's colour override along
        // with its formatter.
        String colourEnabledOverrideString = configOverrideMap != null ? configOverrideMap.get(LOG_COLOUR_ENABLED_PROPERTY) : null;
        Boolean colourEnabledOverride = getBooleanSettingFromString(colourEnabledOverrideString);

        if (colourEnabledOverride == null) {
            logColourEnabledOverride.remove();
        }

        logColourEnabledOverride.set(colourEnabledOverride);
    }

    /**
     * Add a new listener that is notified when messages are sent to stdOut and/or stdErr. If a listener rejects the
     * message (returns <code>false</code>) then the listeners after it will not be invoked.
     * @param id provides an identifier for the listener
     * @param priority the priority of the listener within the listener list
     */
    public static void addConsoleLogListener(ConsoleLogListener listener, String id, int priority) {
        consoleLogListeners.addListener(listener, id, priority);
    }

    /**
     * Reports the settings in force for the calling thread as property name to value pairs; the
     * colour key is present only when a non-null colour setting exists, because the default passed
     * in is null.
     */
    public static Map<String, String> getActiveConfig() {
        Map<String, String> result = new LinkedHashMap<>();

        result.put(LOG_ENTRY_FORMAT_PROPERTY, LogFormatter.get().getEntryFormatExpression());
        result.put(LOG_LINE_PREFIX_PROPERTY, LogFormatter.get().getLinePrefixExpression());

        Boolean logColourEnabled = getLogColourEnabled(null);

        if (logColourEnabled != null) {
            result.put(LOG_COLOUR_ENABLED_PROPERTY, logColourEnabled.toString());
        }

        return result;
    }

    /**
     * Replaces both standard streams with wrappers that detect ANSI support themselves (null flag)
     * and use the non-blocking wrapper of PrefixPrintStream.
     */
    public static void init() {
        setStdOut(System.out, null, true);
        setStdErr(System.err, null, true);
    }

    public static void info(String message) {
        log(ProblemLevel.INFO, message);
    }

    public static void warn(String message) {
        log(ProblemLevel.WARNING, message);
    }

    public static void error(String message) {
        log(ProblemLevel.ERROR, message);
    }

    public static void log(ProblemLevel level, String message) {
        log(level, message, null);
    }

    /**
     * Synchronized so that tagging both wrappers, printing and clearing the tags happen as one
     * step; a concurrent log() on another thread cannot swap the level or call stack mid-line.
     */
    public static synchronized void log(ProblemLevel level, String message, List<FileLocation> callstack) {
        // Enum compareTo works on declaration order, so a message is dropped when its level is
        // declared after the active threshold.
        if (getLogLevel().compareTo(level) < 0) {
            return;
        }

        // Reads System.err or System.out at call time, so after init() the line goes through the
        // matching LoggerPrintStream and its listeners and prefix.
        PrintStream stream = (level == ProblemLevel.ERROR) ? System.err : System.out;

        try {
            // Both wrappers are tagged because formatting or a listener may write to either
            // stream; without this the line would be labelled with the stream's default level
            // instead of the entry's.
            if (systemOut != null) {
                systemOut.setCurrentEntryInfo(level, callstack);
            }

            if (systemErr != null) {
                systemErr.setCurrentEntryInfo(level, callstack);
            }
        }
        finally {
            // Only an explicit FALSE suppresses the timestamp here; TRUE is handled by
            // formatPrefix when the wrapper builds the line prefix.
            boolean suppressTimestamp = Boolean.FALSE.equals(timestampOverride.get());
            String formattedMessage = LogFormatter.get().format(level, message, callstack, suppressTimestamp);

            stream.println(formattedMessage);

            // Clearing the tags afterwards makes later raw System.out or System.err writes fall
            // back to the stream's own default level.
            if (systemOut != null) {
                systemOut.clearCurrentEntryInfo();
            }

            if (systemErr != null) {
                systemErr.clearCurrentEntryInfo();
            }
        }
    }

    /**
     * Affects the calling thread and threads it creates later; passing null returns the thread to
     * the global threshold.
     */
    public static void overrideLogLevel(ProblemLevel logLevel) {
        logLevelOverride.set(logLevel);
    }

    private static ProblemLevel getLogLevel() {
        ProblemLevel override = logLevelOverride.get();

        if (override != null) {
            return override;
        }
        else {
            return logLevel;
        }
    }

    /**
     * Returns the colour override when it is non-null, otherwise the supplied default;
     * LoggerPrintStream passes its detected ANSI support as that default.
     */
    public static Boolean getLogColourEnabled(Boolean defaultValue) {
        Boolean enabled = logColourEnabledOverride.<Boolean>get();
        return enabled != null ? enabled : defaultValue;
    }

    /**
     * Null or "default" in any case means unset; "false" in any case gives false and every other
     * string gives true, so "no" or "0" turn colour on.
     */
    private static Boolean getBooleanSettingFromString(String value) {
        if (value == null || "default".equalsIgnoreCase(value)) {
            return null;
        }
        return !Boolean.FALSE.toString().equalsIgnoreCase(value);
    }

    /**
     * Sets whether to display timestamp in logs. Will override any format containing timestamp value.
     * @param timestampOverride overrides (shows) the timestamp value in the message when
     *        <code>true</code> or suppresses it for <code>false</code>, normal behaviour if <code>null</code>.
     */
    public static void setThreadLocalTimestampOverride(Boolean timestampOverride) {
        ConsoleLogger.timestampOverride.set(timestampOverride);
    }

    /**
     * @see #setThreadLocalTimestampOverride(Boolean)
     */
    public static void setDefaultTimestampOverride(Boolean timestampOverride) {
        ConsoleLogger.timestampOverride.setDefaultValue(timestampOverride);
    }

    /**
     * Override whether stdout is assumed to support ansi escape sequences.
     */
    public static void setStdOutSupportsAnsiEscapeOverride(Boolean stdOutSupportsAnsiEscapeOverride) {
        ConsoleLogger.stdOutSupportsAnsiEscapeOverride = stdOutSupportsAnsiEscapeOverride;
    }

    /**
     * Order of checks: explicit override, then any non-Windows system counts as capable, then
     * Windows without an attached console (System.console() null) counts as capable, leaving only
     * Windows with a real console as false.
     */
    private static boolean getStdOutSupportsAnsiEscape() {
        // override with anything that is not null:
        if (stdOutSupportsAnsiEscapeOverride != null) {
            return stdOutSupportsAnsiEscapeOverride.booleanValue();
        }

        if (!OSUtils.isWindows()) {
            return true;
        } // Assume that unix terminal always supports ansi escape sequences.

        if (System.console() == null) {
            // no console => some IDE
            return true;
        }

        return false;
    }

    public static void setStdOut(PrintStream out, Boolean supportsAnsiEscapeSequences, boolean addNonBlockingWrapper) {
        try {
            // The new wrapper uses INFO for raw writes that no log() call has tagged; systemOut is
            // assigned only when the constructor returns.
            System.setOut(systemOut = new LoggerPrintStream(out, ProblemLevel.INFO, supportsAnsiEscapeSequences, addNonBlockingWrapper));
        }
        catch(UnsupportedEncodingException e) {
            LOG.error(e.getLocalizedMessage(), e);
            // If the wrapper cannot be built, the plain stream is installed instead so output
            // still appears, just without prefixes, colour or listeners.
            System.setOut(out);
        }

        // Resetting the last level makes the next write count as a level change, so the colour
        // escape is sent again on the new stream and listeners are told.
        lastWriteLevel = null;
    }

    public static void setStdErr(PrintStream err, Boolean supportsAnsiEscapeSequences, boolean addNonBlockingWrapper) {
        try {
            // Raw stderr writes default to ERROR, which is what lets the default listener see
            // SLF4J's stderr messages as errors.
            System.setErr(systemErr = new LoggerPrintStream(err, ProblemLevel.ERROR, supportsAnsiEscapeSequences, addNonBlockingWrapper));
        }
        catch(UnsupportedEncodingException e) {
            LOG.error(e.getLocalizedMessage(), e);
            System.setErr(err);
        }

        lastWriteLevel = null;
    }

    /**
     * Sends the ANSI reset sequence to each installed wrapper that uses colour, returning the
     * terminal to its normal attributes.
     */
    public static void resetFormatting() {
        if (systemOut != null) {
            systemOut.resetFormatting();
        }

        if (systemErr != null) {
            systemErr.resetFormatting();
        }
    }

    /**
     * Filter registered by the static block that drops the SLF4J no-binder warnings.
     */
    private static class DefaultConsoleLogListener implements ConsoleLogListener {

        private static final List<String> DEFAULT_SUPPRESSED_ERRORS = Arrays.asList(
                "SLF4J: Failed to load class \"org.slf4j.impl.StaticLoggerBinder\".",
                "SLF4J: Defaulting to no-operation (NOP) logger implementation",
                "SLF4J: See http://www.slf4j.org/codes.html#StaticLoggerBinder for further details.");

        @Override
        public boolean publish(ConsoleLogEntry logEntry) {
            // Suppress the SLF4J initialisation messages written to stderr.
            if (logEntry.level == ProblemLevel.ERROR) {
                for (String suppressedError: DEFAULT_SUPPRESSED_ERRORS) {
                    if (suppressedError.equals(logEntry.getMessage())) {
                        return false;
                    }
                }
            }

            return true;
        }

        @Override
        public void logLevelChanged(ProblemLevel newLevel, PrintStream printStream) {
            // default ConsoleLogListener does nothing
        }
    }

    /**
     * PrefixPrintStream wrapper that decides per string whether to write, and supplies the line
     * prefix and colour escape from the level of the entry currently being logged.
     */
    private static class LoggerPrintStream extends PrefixPrintStream {

        /**
         * Level and call stack of the log() call in progress, set and cleared by
         * ConsoleLogger.log; null between calls.
         */
        private ProblemLevel currentProblemLevel;
        private List<FileLocation> currentCallStack;
        private ProblemLevel lastLineProblemLevel;
        private final ProblemLevel defaultProblemLevel;
        /**
         * Null means detect support with getStdOutSupportsAnsiEscape each time it is needed.
         */
        private final Boolean supportsAnsiEscapeSequences;

        public LoggerPrintStream(PrintStream destination, ProblemLevel defaultProblemLevel, Boolean supportsAnsiEscapeSequences,
                boolean addNonBlockingWrapper)
                throws UnsupportedEncodingException
        {
            super(destination, addNonBlockingWrapper);
            this.defaultProblemLevel = defaultProblemLevel;
            this.supportsAnsiEscapeSequences = supportsAnsiEscapeSequences;
        }

        /**
         * The stream flag, or the platform guess when that flag is null, serves only as the
         * default; a non-null per-thread colour setting overrides it either way.
         */
        private boolean getUseAnsiEscapeSequences() {
            boolean supportsAnsiEscapeSequences = this.supportsAnsiEscapeSequences != null ? this.supportsAnsiEscapeSequences : getStdOutSupportsAnsiEscape();
            return getLogColourEnabled(supportsAnsiEscapeSequences);
        }

        public void setCurrentEntryInfo(ProblemLevel level, List<FileLocation> callStack) {
            this.currentProblemLevel = level;
            this.currentCallStack = callStack;
        }

        public void clearCurrentEntryInfo() {
            this.currentProblemLevel = null;
            this.currentCallStack = null;
        }

        /**
         * Builds one entry and passes it to each listener in the list's order; the first false
         * stops the loop and suppresses the write, so later listeners never see that string.
         */
        private boolean shouldPublish(String message) {
            ProblemLevel problemLevel = currentProblemLevel != null ? currentProblemLevel : defaultProblemLevel;
            ConsoleLogEntry logEntry = new ConsoleLogEntry(problemLevel, message);

            synchronized(consoleLogListeners) {
                for (ConsoleLogListener logListener: consoleLogListeners) {
                    if (!logListener.publish(logEntry)) {
                        return false;
                    }
                }
            }

            return true;
        }

        @Override
        public void print(String message) {
            // Vetoed strings are dropped completely, prefix included, because the superclass is
            // never reached.
            if (shouldPublish(message)) {
                super.print(message);
            }
        }

        @Override
        public void println(String message) {
            if (shouldPublish(message)) {
                super.println(message);
            }
        }

        private ProblemLevel getCurrentProblemLevel() {
            ProblemLevel result = this.currentProblemLevel;
            return result != null ? result : defaultProblemLevel;
        }

        @Override
        public String getLinePrefix() {
            // Untagged writes use the stream's default level, INFO for stdout and ERROR for
            // stderr.
            ProblemLevel problemLevel = getCurrentProblemLevel();

            if (problemLevel != lastLineProblemLevel) {
                lastLineProblemLevel = problemLevel;
            }

            // The Boolean timestamp override is passed through unchanged, so formatPrefix can
            // force the timestamp on TRUE as well as suppress it on FALSE.
            return LogFormatter.get().formatPrefix(problemLevel, currentCallStack, ConsoleLogger.timestampOverride.get());
        }

        public void resetFormatting() {
            try {
                if (getUseAnsiEscapeSequences()) {
                    // ESC [ m is the ANSI select-graphic-rendition reset; an IOException here is
                    // ignored, so a failed reset never interrupts logging.
                    directWrite("\033[m");
                }
            } catch(IOException e) {
                // eat it
            }
        }

        @Override
        public String getWritePrefix() {
            // Returns the colour escape only when the level differs from the previous write;
            // writes at the same level rely on the terminal keeping the colour already set.
            ProblemLevel problemLevel = getCurrentProblemLevel();

            if (lastWriteLevel != problemLevel) {
                lastWriteLevel = problemLevel;

                // Listeners are told of every level change even when colour is off, so they can
                // react to the switch on the destination stream.
                synchronized(consoleLogListeners) {
                    for (ConsoleLogListener consoleLevelListener: consoleLogListeners) {
                        consoleLevelListener.logLevelChanged(problemLevel, getDestination());
                    }
                }

                if (getUseAnsiEscapeSequences()) {
                    return LogFormatter.get().getColourEscapeSequence(problemLevel);
                }
            }

            // Null means nothing is emitted before this write.
            return null;
        }
    }

    /**
     * Parses the line prefix and entry format expressions into lists of LogFormatterEntry once,
     * then renders them for each line. In an expression %KEYWORD inserts a value, %% is a literal
     * percent sign, %(text KEYWORD text) wraps the value in text that disappears when the value is
     * empty, and {param} after a keyword holds a parameter.
     */
    private static class LogFormatter {
        private static final String KEYWORD_TIMESTAMP = "TIMESTAMP";
        private static final String KEYWORD_LEVEL = "LEVEL";
        private static final String KEYWORD_MESSAGE = "MESSAGE";
        private static final String KEYWORD_PATH = "PATH";
        private static final String KEYWORD_SHORT_PATH = "SHORT_PATH";
        private static final String KEYWORD_EXECUTABLE = "EXECUTABLE";
        /**
         * MESSAGE is missing here, so %MESSAGE in a line prefix stays literal text.
         */
        private static final String[] PREFIX_KEYWORDS = { KEYWORD_TIMESTAMP, KEYWORD_LEVEL, KEYWORD_PATH,
                KEYWORD_SHORT_PATH, KEYWORD_EXECUTABLE };
        private static final String[] ENTRY_FORMAT_KEYWORDS = { KEYWORD_TIMESTAMP, KEYWORD_LEVEL, KEYWORD_MESSAGE,
                KEYWORD_PATH, KEYWORD_SHORT_PATH, KEYWORD_EXECUTABLE };
        private static final String KEYWORD_FLAG = "%";
        private static final String PARAMETER_START_FLAG = "{";
        private static final String PARAMETER_END_FLAG = "}";
        private static final String GROUP_START_FLAG = "(";
        private static final String GROUP_END_FLAG = ")";
        private static final String TIMESTAMP_DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";
        private static final SimpleDateFormat FORCED_TIMESTAMP_PREFIX = new SimpleDateFormat(TIMESTAMP_DEFAULT_FORMAT + ": ");
        /**
         * Renders as, for example, "ERROR: " or "WARN : ", because levels are padded to five
         * characters.
         */
        private static final String DEFAULT_LOG_LINE_PREFIX = KEYWORD_FLAG + KEYWORD_LEVEL + ": ";
        private static final String DEFAULT_LOG_ENTRY_FORMAT = KEYWORD_FLAG + GROUP_START_FLAG + KEYWORD_SHORT_PATH + ": " + GROUP_END_FLAG
                + KEYWORD_FLAG + KEYWORD_MESSAGE;
        /**
         * Built once from system properties or the built-in defaults and used by every thread
         * without a thread-local formatter.
         */
        private static final LogFormatter DEFAULT_INSTANCE = new LogFormatter(
            getProperty(LOG_LINE_PREFIX_PROPERTY, DEFAULT_LOG_LINE_PREFIX, null),
            getProperty(LOG_ENTRY_FORMAT_PROPERTY, DEFAULT_LOG_ENTRY_FORMAT, null));

        private static final InheritableThreadLocal<LogFormatter> localThreadInstance = new InheritableThreadLocal<>();

        private final String linePrefixExpression;
        private final List<LogFormatterEntry> linePrefixConfig;
        private final String entryFormatExpression;
        private final List<LogFormatterEntry> entryFormatConfig;
        /**
         * True when either expression has a TIMESTAMP with a non-blank pattern; formatPrefix uses
         * it to avoid adding a second, forced timestamp.
         */
        private final boolean hasTimestamp;

        private LogFormatter(String linePrefixExpression, String entryFormatExpression) {
            this.linePrefixExpression = linePrefixExpression;
            this.linePrefixConfig = getFormatConfig(linePrefixExpression, PREFIX_KEYWORDS);
            this.entryFormatExpression = entryFormatExpression;
            this.entryFormatConfig = getFormatConfig(entryFormatExpression, ENTRY_FORMAT_KEYWORDS);
            this.hasTimestamp = hasTimestamp(linePrefixConfig) || hasTimestamp(entryFormatConfig);
        }

        public static LogFormatter get() {
            LogFormatter result = localThreadInstance.get();
            if (result != null) {
                return result;
            }
            else {
                return DEFAULT_INSTANCE;
            }
        }

        /**
         * A null map, or one with neither format key, drops back to the shared default; otherwise
         * each key is taken from the map, then the system property, then the built-in default, so
         * one key can be overridden alone.
         */
        public static void setThreadLocalConfig(Map<String, String> configOverrideMap) {
            if ((configOverrideMap == null)
                    || ((configOverrideMap.get(LOG_LINE_PREFIX_PROPERTY) == null) && (configOverrideMap
                            .get(LOG_ENTRY_FORMAT_PROPERTY) == null)))
            {
                localThreadInstance.remove();
            }
            else {
                localThreadInstance.set(new LogFormatter(
                    getProperty(LOG_LINE_PREFIX_PROPERTY, DEFAULT_LOG_LINE_PREFIX, configOverrideMap),
                    getProperty(LOG_ENTRY_FORMAT_PROPERTY, DEFAULT_LOG_ENTRY_FORMAT, configOverrideMap)));
            }
        }

        public String getLinePrefixExpression() {
            return linePrefixExpression;
        }

        public String getEntryFormatExpression() {
            return entryFormatExpression;
        }

        private static String getProperty(String propertyName, String defaultValue, Map<String, String> configOverrideMap) {
            String overrideValue = configOverrideMap != null ? configOverrideMap.get(propertyName) : null;

            if (overrideValue != null) {
                return overrideValue;
            }

            return System.getProperty(propertyName, defaultValue);
        }

        /**
         * Scans the expression one character at a time, collecting plain text in nonKeywordBuffer
         * and cutting it into a literal entry just before each keyword entry.
         */
        private static List<LogFormatterEntry> getFormatConfig(String configExpression, String[] keywords) {
            List<LogFormatterEntry> result = new ArrayList<>();
            StringBuilder nonKeywordBuffer = new StringBuilder();

            for(int i = 0; i < configExpression.length(); i++) {
                String remaining = configExpression.substring(i);
                StringBuilder configEntry = new StringBuilder();
                String keyword = null;
                Object value = null;
                String prefix = null;
                String suffix = null;

                if (!remaining.startsWith(KEYWORD_FLAG)) {
                    nonKeywordBuffer.append(configExpression.charAt(i));
                }
                else {
                    // configEntry grows with every character consumed for the current entry; the
                    // skip at the end of each branch is its length minus one because the loop adds
                    // one.
                    configEntry.append(KEYWORD_FLAG);

                    // "%%" adds one percent sign to the text and skips the second one.
                    if (remaining.substring(KEYWORD_FLAG.length()).startsWith(KEYWORD_FLAG)) {
                        nonKeywordBuffer.append(KEYWORD_FLAG);
                        i++;
                    }
                    else {
                        String nextGroup = remaining.substring(configEntry.length());

                        // For "%(at PATH!)" the group is "at PATH!", PATH is found at index 3, so
                        // prefix is "at ", suffix is "!" and configEntry becomes "%(at PATH!)"; a
                        // group without any keyword leaves keyword null and falls through to the
                        // plain match below.
                        if (nextGroup.startsWith(GROUP_START_FLAG) && nextGroup.contains(GROUP_END_FLAG)) {
                            String group = nextGroup.substring(GROUP_START_FLAG.length(),
                                    nextGroup.indexOf(GROUP_END_FLAG));
                            Map.Entry<String, Integer> firstKeyword = findFirstKeyword(group, keywords);

                            if (firstKeyword.getKey() != null) {
                                keyword = firstKeyword.getKey();

                                if (firstKeyword.getValue() > 0) {
                                    prefix = group.substring(0, firstKeyword.getValue());
                                }

                                if ((firstKeyword.getValue() + keyword.length()) < group.length()) {
                                    suffix = group.substring(firstKeyword.getValue() + keyword.length());
                                }

                                configEntry.append(
                                        nextGroup.substring(0, nextGroup.indexOf(GROUP_END_FLAG) + GROUP_END_FLAG.length()));
                            }
                        }

                        if (keyword == null) {
                            // The text is upper-cased before matching, so "%level" and "%Level"
                            // both select LEVEL; candidates are tried in array order and the first
                            // prefix match wins.
                            String nextKeyword = remaining.substring(configEntry.length()).toUpperCase();

                            for (String keywordCandidate: keywords) {
                                if (nextKeyword.startsWith(keywordCandidate)) {
                                    keyword = keywordCandidate;
                                    configEntry.append(keyword);
                                    break;
                                }
                            }
                        }

                        if (keyword == null) {
                            // An unknown keyword keeps just the "%" as text and the skip is zero,
                            // so the following characters are scanned again as ordinary text;
                            // "%foo" stays "%foo".
                            nonKeywordBuffer.append(configEntry);
                            i += configEntry.length() - 1;
                        }
                        else {
                            String nextParameter = remaining.substring(configEntry.length());

                            // The parameter runs to the next "}" or, when there is none, to the
                            // end of the expression; it is stored for every keyword, but only
                            // TIMESTAMP uses it when rendering.
                            if (nextParameter.startsWith(PARAMETER_START_FLAG)) {
                                int parameterEndIndex = nextParameter.contains(PARAMETER_END_FLAG) ? nextParameter.indexOf(PARAMETER_END_FLAG)
                                        : nextParameter.length();
                                value = nextParameter.substring(PARAMETER_START_FLAG.length(), parameterEndIndex);
                                configEntry.append(
                                        nextParameter.substring(0, Math.min(parameterEndIndex + PARAMETER_END_FLAG.length(), nextParameter.length())));
                            }

                            // "%TIMESTAMP{HH:mm}" becomes a SimpleDateFormat for "HH:mm", and no
                            // parameter gives yyyy-MM-dd HH:mm:ss; a pattern that SimpleDateFormat
                            // rejects is logged and replaced by that default.
                            if (KEYWORD_TIMESTAMP.equals(keyword)) {
                                try {
                                    value = new SimpleDateFormat(value == null ? TIMESTAMP_DEFAULT_FORMAT : value.toString());
                                }
                                catch(IllegalArgumentException exception) {
                                    LOG.error(String.format("Invalid date parameter in problem format: %s", value.toString()));
                                    value = new SimpleDateFormat(TIMESTAMP_DEFAULT_FORMAT);
                                }
                            }

                            if (nonKeywordBuffer.length() > 0) {
                                result.add(new LogFormatterEntry(null, nonKeywordBuffer.toString(), null, null));
                                nonKeywordBuffer = new StringBuilder();
                            }

                            result.add(new LogFormatterEntry(keyword, value, prefix, suffix));
                            i += configEntry.length() - 1;
                        }
                    }
                }
            }

            // Flushes trailing text; an empty expression therefore yields an empty list and
            // renders as an empty string.
            if (nonKeywordBuffer.length() > 0) {
                result.add(new LogFormatterEntry(null, nonKeywordBuffer.toString(), null, null));
            }

            return result;
        }
        /**
         * Case-insensitive search for the earliest position where any keyword starts; at a given
         * position the first candidate in array order wins, and no match gives a null key and null
         * index.
         */
        private static Map.Entry<String, Integer> findFirstKeyword(String s, String[] keywords) {
            s = s.toUpperCase();

            for(int i = 0; i < s.length(); i++) {
                String remaining = s.substring(i);

                for (String candidate: keywords) {
                    if (remaining.startsWith(candidate)) {
                        return new AbstractMap.SimpleEntry<>(candidate, i);
                    }
                }
            }

            return new AbstractMap.SimpleEntry<String, Integer>(null, null);
        }

        private static boolean hasTimestamp(List<LogFormatterEntry> formatterConfig) {
            for(LogFormatterEntry entry: formatterConfig) {
                // "%TIMESTAMP{}" yields an empty pattern and does not count, so a TRUE override
                // still adds the forced timestamp in that case.
                if (KEYWORD_TIMESTAMP.equals(entry.getKeyword()) && !((SimpleDateFormat) entry.getValue()).toPattern().trim().isEmpty()) {
                    // date parameter specified and not empty
                    return true;
                }
            }

            return false;
        }

        public String formatPrefix(ProblemLevel level, List<FileLocation> callstack, Boolean timestampOverride) {
            StringBuilder result = new StringBuilder();

            // Forces a "yyyy-MM-dd HH:mm:ss: " prefix only when neither expression has its own
            // timestamp, so TRUE never produces two timestamps.
            if (Boolean.TRUE.equals(timestampOverride) && !hasTimestamp) {
                result.append(FORCED_TIMESTAMP_PREFIX.format(new Date()));
            }

            boolean suppressTimestamp = Boolean.FALSE.equals(timestampOverride);
            result.append(format(level, null, callstack, linePrefixConfig, suppressTimestamp));

            return result.toString();
        }

        /**
         * Uses the entry format list, which unlike the prefix list may contain MESSAGE.
         */
        public String format(ProblemLevel level, String message, List<FileLocation> callstack, boolean suppressTimestamp) {
            return format(level, message, callstack, entryFormatConfig, suppressTimestamp);
        }

        private static String format(ProblemLevel level, String message, List<FileLocation> callstack, List<LogFormatterEntry> formatConfig, boolean suppressTimestamp) {
            StringBuilder result = new StringBuilder();

            for (LogFormatterEntry entry: formatConfig) {
                String type = entry.getKeyword();
                Object value = entry.getValue();
                String entryText = null;

                // Keyword-less entries hold literal text in value; a suppressed TIMESTAMP matches
                // none of the branches and so produces no text.
                if (type == null) {
                    if (value != null) {
                        entryText = value.toString();
                    }
                }
                else if (type.equals(KEYWORD_TIMESTAMP) && !suppressTimestamp) {
                    entryText = ((SimpleDateFormat) value).format(new Date());
                }
                else if (type.equals(KEYWORD_LEVEL)) {
                    entryText = formatProblemLevel(level);
                }
                else if (type.equals(KEYWORD_MESSAGE)) {
                    entryText = message;
                }
                else if (type.equals(KEYWORD_PATH)) {
                    entryText = getPath(callstack, /*execPathOnly*/false, /*long path*/true);
                }
                else if (type.equals(KEYWORD_SHORT_PATH)) {
                    entryText = getPath(callstack, /*execPathOnly*/false, /*long path*/false);
                }
                else if (type.equals(KEYWORD_EXECUTABLE)) {
                    entryText = getPath(callstack, /*execPathOnly*/true, /*long path*/false);
                }

                // Group prefix and suffix are written only around non-empty text, which is how
                // "%(SHORT_PATH: )" disappears for a message without a call stack.
                if (entryText != null && !entryText.isEmpty()) {
                    if (entry.getPrefix() != null) {
                        result.append(entry.getPrefix());
                    }

                    result.append(entryText);

                    if (entry.getSuffix() != null) {
                        result.append(entry.getSuffix());
                    }
                }
            }

            return result.toString();
        }

        /**
         * Five-character labels keep messages in the same column whatever the level.
         */
        private static String formatProblemLevel(ProblemLevel level) {
            switch(level) {
                case ERROR: return "ERROR";
                case WARNING: return "WARN ";
                case INFO: return "INFO ";
                case DEBUG: return "DEBUG";
                default: return "";
            }
        }

        /**
         * ANSI foreground codes: 31 red for errors, 33 yellow for warnings, 39 the terminal
         * default for info and 36 cyan for debug.
         */
        public String getColourEscapeSequence(ProblemLevel level) {
            switch(level) {
                case ERROR: return "\033[31m"; // 1B (dec: 27) -> ESC -> escape char
                case WARNING: return "\033[33m";
                case INFO: return "\033[39m";
                case DEBUG: return "\033[36m";
                default: return "";
            }
        }

        /**
         * Walks the call stack from its last element to the first, joining with " > ": for [a.x:5,
         * b.y:0] the short form is "b.y > a.x:5", line numbers of zero or less being omitted;
         * executableOnly keeps just element 0, and includeModelPath uses the whole file path
         * instead of its last segment.
         */
        private static String getPath(List<FileLocation> callstack, boolean executableOnly, boolean includeModelPath) {
            if ((callstack == null) || callstack.isEmpty()) {
                return "";
            }

            List<FileLocation> pathSegments = executableOnly ? Arrays.asList(callstack.get(0)) : callstack;
            StringBuilder result = new StringBuilder();

            for (int i = pathSegments.size() - 1; i >= 0; i--) {
                FileLocation pathSegment = pathSegments.get(i);

                if (result.length() > 0) {
                    result.append(" > ");
                }

                final Object pathText = includeModelPath ? (Object) pathSegment.getFilePath() : pathSegment.getFilePath().lastSegment();
                result.append(pathText);

                if (pathSegment.getLineNumber() > 0) {
                    result.append(":").append(pathSegment.getLineNumber());
                }
            }

            return result.toString();
        }
    }

    /**
     * One parsed piece of an expression: a keyword with optional parameter and group text, or,
     * when keyword is null, literal text held in value.
     */
    private static class LogFormatterEntry {
        private final String keyword;
        private final Object value;
        private final String prefix;
        private final String suffix;

        public LogFormatterEntry(String keyword, Object value, String prefix, String suffix) {
            this.keyword = keyword;
            this.value = value;
            this.prefix = prefix;
            this.suffix = suffix;
        }

        public String getKeyword() {
            return keyword;
        }

        public Object getValue() {
            return value;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getSuffix() {
            return suffix;
        }
    }
}
