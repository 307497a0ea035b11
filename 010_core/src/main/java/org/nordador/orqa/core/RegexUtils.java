package org.nordador.orqa.core;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

/**
 * Regex utilities with protection against excessive backtracking. 
 * Simplifies the formation of complex patterns.
 */
public class RegexUtils {

    /**
     * An alternative containing any of these characters is quoted or wrapped in a group by
     * addAlternatives.
     */
    private static final List<Character> REGEX_CONTROL_CHARS = Arrays.asList(
        '\\', '.', '[', ']', '{', '}', '(', ')', '<', '>', '*', '+', '-', '=', '!', '?', '^', '$', '|'
    );
    
    /**
     * A regex for a variable name beginning in upper or lower case letter $ or 
     * _ that is subsequently also composed of digits
     */
    public static final String VARIABLE_NAME_EXPRESSION =
        "[a-zA-Z_$][a-zA-Z0-9_$]*";
    
    /**
     * A regex that matchs a numeric literal number which can optionally be 
     * preceded by a plus or minus sign
     */
    public static final String NUMERIC_EXPRESSION =
        // Optionally preceding sign
        "(\\+|-)?" +
        // Whitespace
        "\\s*" +
        // Should either be digits. An optional point can follow if at least 
        // one digit follows. An optional series of digits can follow.
        "(\\d+\\.?\\d*" +
        // Or should optionally begin with digits. A point can follow if at 
        // least one digit follows and must be followed at least one digit.
        "|\\d*\\.?\\d+)";

    /**
     * A regex capable of matching single and double quoted strings
     */
    public static final String STRING_EXPRESSION =
        //Double quotes
        "\"[^\"]*\"|" +
        //Single Quotes
        "'[^']*'";
    
    /**
     * Matches a 
     * {@link RegexUtils#NUMERIC_EXPRESSION numeric}, 
     * {@link RegexUtils#VARIABLE_NAME_EXPRESSION variable} or 
     * {@link RegexUtils#STRING_EXPRESSION string} expression
     */
    public static final String VALUE_EXPRESSION =
        "VARIABLE|STRING|NUMBER"
            .replace("VARIABLE", VARIABLE_NAME_EXPRESSION)
            .replace("STRING", STRING_EXPRESSION)
            .replace("NUMBER", NUMERIC_EXPRESSION);
    
    /**
     * A Regex that matches a key value pair of the format 
     * <code>[KEY = VALUE]</code> e.g....
     * <code>123 = 123</code> or...
     * <code>key = "value"</code>
     */
    public static final String MAP_ENTRY_EXPRESSION =
        ("" +
        //Whitespace
        "\\s*" +
        //Key literal
        "(VALUE)" +
            //Whitespace
            "\\s*" +
            //Assignment operators
            "[\\:=]" +
            //Whitespace
            "\\s*" +
        //Value literal
        "(VALUE)" +
        //Whitespace
        "\\s*")
        .replace("VALUE", VALUE_EXPRESSION);
    
    /**
     * Used in conjunction with the {@link RegexUtils#MAP_ENTRY_EXPRESSION} to 
     * parse bracketless maps
     */
    public static final String BRACKETLESS_MAP_EXPRESSION = 
        ("(ENTRY[,\\s]\\s*)*" +
            //Final entry
            "ENTRY" +
            //Optional finishing comma
        ",?" +
        //Whitespace
        "\\s*")
        .replace("ENTRY", MAP_ENTRY_EXPRESSION);
    
    /**
     * The flag constants mirror those of java.util.regex.Pattern.
     */
    public interface Regex {

        public final static int DOTALL =
            Pattern.DOTALL;
        public final static int CASE_INSENSITIVE =
            Pattern.CASE_INSENSITIVE;
        public final static int MULTILINE =
            Pattern.MULTILINE;

        public Matcher matcher(CharSequence input);
        
        public boolean matches(CharSequence string);
    }

    /**
     * Counts character reads of the input during matching and aborts with an exception once the
     * limit is reached.
     */
    private static class RegexWithBactrackingProtection implements Regex {

        private final Pattern pattern;
        private final Map<String, Integer> repeatedNamedGroups;

        private RegexWithBactrackingProtection(final String regex, final int flags, final Map<String, Integer> repeatedNamedGroups) {
            pattern = Pattern.compile(regex, flags);
            this.repeatedNamedGroups = repeatedNamedGroups;
        }

        private RegexWithBactrackingProtection(final String regex, final int flags) {
            this(regex, flags, Collections.<String, Integer>emptyMap());
        }

        private RegexWithBactrackingProtection(final String regex) {
            this(regex, 0);
        }

        @Override
        public Matcher matcher(final CharSequence input) {
            // Each matcher gets its own counting wrapper and keeps the unwrapped input for
            // subSequence.
            return new Matcher(pattern.matcher(new CharSequenceWithBactrackingProtection(input)), repeatedNamedGroups, input);
        }

        @Override
        public boolean matches(final CharSequence string) {

            // A null input counts as a non-match instead of throwing.
            if (string == null) {
                return false;
            }

            return matcher(string).matches();
        }

        @Override
        public String toString() {
            return pattern.toString();
        }

    }

    /**
     * Checked, so charAt can only throw it wrapped in a RuntimeException.
     */
    private static class RegexBacktrackingProtectionException extends Exception {

        private static final long serialVersionUID = 1L;

        public RegexBacktrackingProtectionException(String message) {
            super(message);
        }

    }

    /**
     * Resolves named groups that were defined more than once in a RegexBuilder pattern to the
     * occurrence that actually matched.
     */
    public static class Matcher implements MatchResult {

        private final java.util.regex.Matcher matcher;
        private final Map<String, Integer> repeatedNamedGroups;
        private final CharSequence charSequence;

        Matcher(java.util.regex.Matcher matcher, Map<String, Integer> repeatedNamedGroups, CharSequence charSequence) {
            this.matcher = matcher;
            this.repeatedNamedGroups = repeatedNamedGroups;
            this.charSequence = charSequence;
        }

        /**
         * Returns the input subsequence captured by the named group during the
         * previous match.
         *
         * <p>
         * For a matcher <i>m</i> with input sequence <i>s</i>, the expressions
         * <i>m.</i>{@link #group(String) group(name)} and
         * <i>s.</i>{@link java.lang.String#substring(int, int)
         * substring(</i><i>m.</i>
         * {@link #start(String) start(name)}<i>, </i><i>m.</i>
         * {@link #end(String) end(name))} are equivalent.
         *
         * <p>
         * Note that some patterns, for example
         * <code>a*</code>, match the empty string. This method will return the
         * empty string when the pattern successfully matches the empty string
         * in the input. <p>
         *
         * @param name The name of the group
         * @return The (possibly empty) subsequence captured by the named group
         * during the previous match, or null if the group did not participate
         * in the match
         */
        public String group(String name) {
            return matcher.group(getFirstMatchName(name, false));
        }

        public int start(String name) {
            return matcher.start(getFirstMatchName(name, false));
        }

        public int end(String name) {
            return matcher.end(getFirstMatchName(name, false));
        }

        /**
         * Returns null when no occurrence of a repeated group participated, instead of failing on
         * start/end.
         */
        public CharSequence subSequence(String name) {

            name = getFirstMatchName(name, true);

            if (name == null) {
                return null;
            }

            // Slices the original input, so the result carries no read limit.
            return charSequence.subSequence(matcher.start(name), matcher.end(name));
        }

        /**
         * Unrepeated names are returned unchanged. Otherwise name, name2 … nameN are checked in
         * order: the first non-empty match wins, then the first empty match. Failing both, the
         * result is null if allowNull, else the base name.
         */
        private String getFirstMatchName(String groupName, boolean allowNull) {

            if (repeatedNamedGroups == null) {
                return groupName;
            }

            final Integer indexCount = repeatedNamedGroups.get(groupName);

            if (indexCount == null || indexCount <= 1) {
                return groupName;
            }

            Integer emptyIndex = null;

            // Index 1 maps to the unsuffixed name.
            for (int i = 1; i <= indexCount; i++) {
                final String indexedGroupName = getIndexedGroupName(groupName, i);
                final String match = matcher.group(indexedGroupName);

                if (match != null) {
                    if (match.isEmpty() == false) {
                        return indexedGroupName;
                    } else if (emptyIndex == null) {
                        emptyIndex = i;
                    }
                }
            }

            if (emptyIndex != null) {
                return getIndexedGroupName(groupName, emptyIndex);
            } else if (allowNull == true) {
                return null;
            } else {
                return groupName;
            }
        }

        public boolean find() {
            return matcher.find();
        }

        public boolean matches() {
            return matcher.matches();
        }

        @Override
        public int start() {
            return matcher.start();
        }

        @Override
        public int start(int group) {
            return matcher.start(group);
        }

        @Override
        public int end() {
            return matcher.end();
        }

        @Override
        public int end(int group) {
            return matcher.end(group);
        }

        @Override
        public String group() {
            return matcher.group();
        }

        @Override
        public String group(int group) {
            return matcher.group(group);
        }

        @Override
        public int groupCount() {
            return matcher.groupCount();
        }

        @Override
        public String toString() {
            return matcher.toString();
        }
    }

    private static class CharSequenceWithBactrackingProtection implements CharSequence {

        /**
         * Ten million charAt calls per matcher before matching is aborted.
         */
        private static final long DEFAULT_CALL_LIMIT = 10000000L;

        private final CharSequence source;
        private final long callLimit;
        /**
         * Never reset, so repeated find() calls on one Matcher share a single budget. Not
         * synchronized.
         */
        private long callCount = 0;

        public CharSequenceWithBactrackingProtection(CharSequence source) {
            this(source, DEFAULT_CALL_LIMIT);
        }

        private CharSequenceWithBactrackingProtection(CharSequence source, long callLimit) {
            this.source = source;
            this.callLimit = callLimit;
        }

        @Override
        public String toString() {
            return source.toString();
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {

            // Post-increment allows calls 0 to limit-1; the call after that throws.
            if(callCount++ >= callLimit){
                // The message embeds the whole input.
                throw new RuntimeException(new RegexBacktrackingProtectionException(String.format("Using input '%s'", source)));
            }

            return source.charAt(index);
        }

        /**
         * The sub-sequence gets the remaining budget as a separate counter. Math.max keeps it
         * non-negative, since callCount also increments on the call that throws.
         */
        @Override
        public CharSequence subSequence(int start, int end) {
            return new CharSequenceWithBactrackingProtection(
                source.subSequence(start, end),
                Math.max(0, callLimit - callCount)
            );
        }

    }

    public static Regex compile(final String regex) {
        return new RegexWithBactrackingProtection(regex);
    }

    public static Regex compile(final String regex, int flags) {
        return new RegexWithBactrackingProtection(regex, flags);
    }

    /**
     * Compiles the pattern on every call.
     */
    public static boolean matches(final CharSequence string, String regex) {
        return RegexUtils.compile(regex).matches(string);
    }

    public static String quote(final String string) {
        return Pattern.quote(string);
    }

    public static String quoteReplacement(final String string) {
        return java.util.regex.Matcher.quoteReplacement(string);
    }

    
    /**
     * Usage: define named parts with add or alternatives, then set a main pattern that refers to
     * them as ${name}. Each reference becomes a named capture group.
     */
    public static class RegexBuilder {

        /**
         * Letters and digits only, starting with a letter, in either case.
         */
        private static final Regex GROUP_NAME_PATTERN = new RegexWithBactrackingProtection("[a-z][a-z\\d]*", Pattern.CASE_INSENSITIVE);
        /**
         * Differs between JVM runs, so patterns from getPattern contain run-specific group names.
         */
        private static final String NAMED_GROUP_TAG = "_" + System.currentTimeMillis();// Identifier to avoid name collisions

        private final Map<String, String> namedPatterns = new LinkedHashMap<>();
        private int flags;
        private boolean seperatedByWhitespace;
        private String pattern;
        private Map<String, Integer> repeatedGroupCounts;

        public RegexBuilder() {
        }

        /**
         * Add an expression pattern to be used with the
         * <code>${name}</code> syntax within the main pattern.
         */
        public RegexBuilder add(String groupName, String pattern) {

            // A null name fails this check and is rejected too.
            if (GROUP_NAME_PATTERN.matches(groupName) == false) {
                throw new IllegalArgumentException("Group names must contain only letters and numbers and must start with a letter");
            }

            if (pattern == null || pattern.isEmpty()) {
                // "$-" needs a '-' after the end of input or line, so it can never match. An empty
                // definition yields a group that never matches rather than one matching the empty
                // string.
                pattern = "$-";
            }

            // Substitution happens now, so a pattern can only reference names added before it.
            namedPatterns.put(groupName, substitutePatterns(pattern));

            return this;
        }

        /**
         * Assign a pattern that attempts to match a string literal from a list
         * of possible options.
         */
        public RegexBuilder alternativeStrings(final String name, final Collection<String> alternatives) {
            return alternativeStrings(name, alternatives.toArray(new String[0]));
        }

        /**
         * Assign a pattern that attempts to match a string literal from a list
         * of possible options.
         */
        public RegexBuilder alternativeStrings(final String name, final String... alternatives) {
            return addAlternatives(name, true, alternatives);
        }

        /**
         * Assign a pattern that attempts to match a literal from a list of
         * alternative patterns.
         */
        public RegexBuilder alternatives(final String name, final Collection<String> alternatives){
            return alternatives(name, alternatives.toArray(new String[0]));
        }
        /**
         * Assign a pattern that attempts to match a literal from a list of
         * alternative patterns.
         */
        public RegexBuilder alternatives(final String name, final String... alternatives) {
            return addAlternatives(name, false, alternatives);
        }

        private RegexBuilder addAlternatives(String name, boolean quote, String... alternatives) {
            final StringBuilder alternativesPatterns = new StringBuilder();

            for (String alternative : alternatives) {

                // Empty alternatives are dropped; otherwise the alternation would match the empty
                // string.
                if (alternative.isEmpty() == true) {
                    continue;
                }

                if (alternativesPatterns.length() > 0) {
                    alternativesPatterns.append("|");
                }

                boolean containsControlChars = false;
                
                for(int i = 0; i < alternative.length() && containsControlChars == false; i++){
                    containsControlChars = REGEX_CONTROL_CHARS.contains(alternative.charAt(i));
                }
                
                // Alternatives without control characters are appended as they are.
                if (containsControlChars) {

                    // Example: alternativeStrings("op", "+", "ab") yields \Q+\E|ab. Non-quoted
                    // alternatives are grouped so that an inner '|' stays contained.
                    alternative = quote == true
                        ? Pattern.quote(alternative)
                        : "(" + alternative + ")";
                }

                alternativesPatterns.append(alternative);
            }

            return add(name, alternativesPatterns.toString());
        }

        /**
         * Same constant (int type) flags as in Pattern
         * java.util.regex.Pattern.(CASE_INSENSITIVE, UNIX_LINES...)
         */
        public RegexBuilder flags(int flags) {
            // Replaces any earlier flags rather than combining with them.
            this.flags = flags;
            return this;
        }

        /**
         * Wraps the pattern in a group expression which restricts matches to
         * those sections delimited by whitespace characters or the start/end
         * of the input
         */
        public RegexBuilder seperatedByWhitespace() {
            // Must be called before set, which is where the wrapping is applied.
            this.seperatedByWhitespace = true;
            return this;
        }

        /**
         * Assign the main pattern
         */
        public RegexBuilder set(String pattern) {
            // The order is substitute, then number repeated groups, then wrap. Indexing must see
            // the tagged names that substitution produced.
            pattern = substitutePatterns(pattern);
            final Map.Entry<String, Map<String, Integer>> indexResult = indexCaptureGroups(pattern, namedPatterns);
            pattern = indexResult.getKey();
            this.repeatedGroupCounts = indexResult.getValue();

            if (this.seperatedByWhitespace) {
                // Requires start of input or whitespace before the match and end or whitespace
                // after it. This adds an unnamed group 1, which shifts all numbered groups by one.
                pattern = "(?<=^|\\s)(" + pattern + ")(?=$|\\s)";
            }

            this.pattern = pattern;
            return this;
        }

        @Override
        public String toString() {
            if (pattern == null) {
                return "";
            }

            return pattern;
        }

        /**
         * Returns the substituted pattern, (to verify correctness, for 
         * serialisation for example);
         */
        public String getPattern() {
            return pattern;
        }

        /**
         * Assign a pattern using RegexBuilder.set and retrieve a compiled regex 
         * object using RegexBuilder.build
         */
        public Regex build(final String pattern) {
            this.set(pattern);
            
            return this.build();
        }
        
        /**
         * Retrieve a compiled regex object for the pattern assigned using 
         * RegexBuilder.set
         */
        public Regex build() {

            // Thrown when build is called before set.
            if (pattern == null) {
                throw new NullPointerException();
            }

            return new RegexWithBactrackingProtection(pattern, flags, repeatedGroupCounts);
        }
        
        /**
         * Replaces all named pattern definitions (for example <code>${name}</code>, 
         * with the supplied pattern bodies.
         */
        private String substitutePatterns(String pattern) {

            // Back references are rewritten first. Otherwise the ${name} inside \k<${name}> would
            // be expanded into a full group definition.
            for (final Map.Entry<String, String> entry : namedPatterns.entrySet()) {
                pattern = pattern.replace(
                    "\\k<${" + entry.getKey() + "}>",
                    "\\k<" + entry.getKey() + NAMED_GROUP_TAG + ">"
                );
                
                pattern = pattern.replace(
                    "${" + entry.getKey() + "}",
                    "(?<" + entry.getKey() + NAMED_GROUP_TAG + ">" + entry.getValue() + ")"
                );
            }

            return pattern;
        }

        /**
         * Renames the nth definition of each group to name, name2, name3…; a back reference takes
         * the number of the latest definition before it. Example: "${a} ${a}" gives groups a and
         * a2 with counts {a=2}.
         */
        private static Map.Entry<String, Map<String, Integer>> indexCaptureGroups(String pattern, Map<String, String> namedPatterns) {

            final Map<String, Integer> repeatedGroupCounts = new LinkedHashMap<>();

            for (final Map.Entry<String, String> entry : namedPatterns.entrySet()) {

                final String groupName = entry.getKey();
                final String captureGroupName = groupName + NAMED_GROUP_TAG;

                int position;
                int indexCount = 0;

                // Rescans from the start each time; every pass removes one tagged occurrence, so
                // the loop ends.
                while ((position = pattern.indexOf("<" + captureGroupName + ">")) != -1) {

                    // A '?' before '<' marks a (?<name> definition; \k<name> has a 'k' there.
                    final boolean groupDef = position >= 0 && pattern.charAt(position - 1) == '?';

                    // Back references are renamed to the most recent group definition
                    if (groupDef == true) {
                        indexCount++;

                        // Only names defined more than once are recorded.
                        if (indexCount > 1) {
                            repeatedGroupCounts.put(groupName, indexCount);
                        }
                    }

                    // Keeps the '<' and replaces the tagged name with the indexed one.
                    pattern = pattern.substring(0, position + 1) + getIndexedGroupName(groupName, indexCount) + pattern.substring(position + 1 + captureGroupName.length());
                }
            }
            
            return new AbstractMap.SimpleEntry<>(pattern, repeatedGroupCounts);
        }
    }
    
    /**
     * An index that is null or at most 1 yields the plain name. Names ending in a digit get an
     * 'x', so the second "a1" becomes "a1x2" rather than "a12", which could clash with a group
     * named a12.
     */
    private static String getIndexedGroupName(final String name, final Integer indexCount) {

        if (indexCount == null || indexCount <= 1) {
            return name; 
        }

        final boolean endsWithDigit = name.isEmpty() == false && Character.isDigit(name.charAt(name.length() - 1));

        return name + (endsWithDigit == true ? "x" : "") + indexCount;
    }
}
