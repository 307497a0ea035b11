/*
 * Compares and matches version strings segment by segment, splitting at ".", "-", "_" or a space.
 * Each pair of segments is compared numerically when both are integers and lexicographically
 * otherwise. A match expression is a set of alternatives joined by "|": an exact version, a
 * version with "*" wildcards, a "v+" lower bound, or a "start:end" inclusive range. These all
 * reduce to the private versionMatchesExpression walk, which asks
 * versionSegmentMatchesExpressionSegment about each segment until one decides.
 * getBestMatchingVersion sorts candidates with compareVersions and returns an equal one, otherwise
 * it applies a VersionFallbackStrategy to pick an older, newer or nearest candidate.
 */
package org.nordador.orqa.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionUtils {

    private static final String VERSION_SEGMENT_SEPARATOR_EXPRESSION = "[\\.\\-\\_ ]";

    /**
     * Policy used by getBestMatchingVersion when no candidate equals the requested version;
     * toString gives the display name.
     */
    public enum VersionFallbackStrategy {
        NONE("None"),
        BACKWARDS("Fall Backwards"),
        FORWARDS("Fall Forwards"),
        NEAREST("Use Nearest");

        private final String displayName;

        private VersionFallbackStrategy(String displayName){
            this.displayName = displayName;
        }

        @Override
        public String toString(){
            return displayName;
        }
    }

    public static boolean versionMatchesExpression(String version, String versionExpression){
        // Blank terms, such as the empty ones in "1.2||", are skipped. The version matches when
        // any term matches, so "1.2|2.*" accepts both 1.2 and 2.5.
        for(String term : versionExpression.split("\\|")){
            if(!term.trim().isEmpty() && versionMatchesExpressionTerm(version, term)){
                return true;
            }
        }

        return false;
    }

    public static boolean versionMatchesExpressionTerm(String version, String versionExpression){
        versionExpression = versionExpression.trim();

        // A range is inclusive at both ends: the lower bound is tested allowing greater, and the
        // upper bound allowing less. For "1.2:1.4" and version 1.3.5, segment 3 beats 2 in the
        // first check and is below 4 in the second, so both checks hold.
        if(versionExpression.contains(":")){

            String rangeStart = versionExpression.substring(0, versionExpression.indexOf(":")).trim();
            String rangeEnd = versionExpression.substring(versionExpression.indexOf(":")+1).trim();

            if(!versionMatchesExpression(version, rangeStart, false, true) ||
               !versionMatchesExpression(version, rangeEnd, true, false)){

                return false;
            }

            return true;
        }

        // A trailing "+" means the given version or anything above it.
        boolean matchGreaterThan = versionExpression.endsWith("+");
        if(matchGreaterThan){
            versionExpression = versionExpression.substring(0, versionExpression.length()-1).trim();
        }

        return versionMatchesExpression(version, versionExpression, false, matchGreaterThan);
    }

    /**
     * Keeps the first segment and appends a wildcard, so "3.4.1" becomes "3.*", which matches any
     * version with major 3.
     */
    public static String matchesMajorVersionExpression(String version){
        return truncateVersion(version, 1)+".*";
    }

    private static boolean versionMatchesExpression(String version, String expression, boolean matchLessThan, boolean matchGreaterThan){

        // A null version matches only expressions made wholly of "*" segments, such as "*" or
        // "*.*".
        if(version == null){
            return expression.matches("\\*(\\.\\*)*");
        }

        String[] versionSegments = version.split(VERSION_SEGMENT_SEPARATOR_EXPRESSION);
        String[] expressionSegments = expression.split(VERSION_SEGMENT_SEPARATOR_EXPRESSION);

        String lastExpressionSegment = null;
        for(int i=0; i<Math.max(versionSegments.length, expressionSegments.length); i++){

            String versionSegment = versionSegments.length > i ? versionSegments[i] : null;
            String expressionSegment = expressionSegments.length > i ? expressionSegments[i] : null;

            // Once the expression runs out after a segment ending in "*", every further segment is
            // treated as "*", so "1.*" also matches "1.2.3".
            if(expressionSegment == null &&
               lastExpressionSegment != null &&
               lastExpressionSegment.endsWith("*")){

                expressionSegment = "*";
            }

            lastExpressionSegment = expressionSegment;

            // The first segment that returns true or false decides. When every segment returns
            // null, the versions are equal and the match holds.
            Boolean segmentMatch = versionSegmentMatchesExpressionSegment(expressionSegment, versionSegment, matchLessThan, matchGreaterThan);
            if(segmentMatch != null){
                return segmentMatch;
            }
        }

        return true;
    }

    // Returns null when the segments are equal and the next segment decides.
    private static Boolean versionSegmentMatchesExpressionSegment(String expressionSegment, String versionSegment, boolean matchLessThan, boolean matchGreaterThan){

        // An expression shorter than the version matches extra segments only if they are all
        // zeros, so "1.2" matches "1.2.0" but not "1.2.1". The exception is when greater versions
        // are allowed: then the comparison below, against an empty segment worth zero, decides.
        if(expressionSegment == null && !(versionSegment != null && versionSegment.matches("0+")) && !matchGreaterThan){
            return false;
        }

        // Wildcard segments never decide on their own: a match passes on to the next segment, and
        // a miss fails. A missing version segment is tested as an empty string against the regex
        // from StringUtils.createWildcardRegex.
        if (expressionSegment != null && expressionSegment.contains("*")) {

            if(versionSegment == null){
                versionSegment = "";
            }

            if (!versionSegment.matches(StringUtils.createWildcardRegex(expressionSegment))) {
                return false;
            }

            return null;
        }

        // Falls through to false when the segments differ in a direction the caller does not
        // allow. For example, 1.3 against "1.2" without "+" fails at segment 3 against 2.
        int compareResult = compareVersionSegment(versionSegment, expressionSegment);

        if (compareResult > 0) {
            if (matchGreaterThan) {
                return true;
            }

        } else if (compareResult < 0) {
            if (matchLessThan) {
                return true;
            }

        } else if (compareResult == 0) {
            return null;
        }

        return false;
    }

    public static String getBestMatchingVersion(String version, Set<String> alternatives, VersionFallbackStrategy versionFallbackStrategy){
        // Copies the set and sorts it ascending, so the first equal candidate in sorted order is
        // returned. Equality uses compareVersions, so a request for "1.2" can return "1.2.0".
        List<String> sortedAlternatives = new ArrayList<>(alternatives);
        sortedAlternatives.sort(new Comparator<String>(){
            @Override
            public int compare(String versionA, String versionB) {
                return compareVersions(versionA, versionB);
            }
        });

        for(String alternative : sortedAlternatives){
            if(compareVersions(version, alternative) == 0){
                return alternative;
            }
        }

        // A null strategy matches none of the branches and also yields null.
        if(versionFallbackStrategy == VersionFallbackStrategy.NONE){
            return null;

        } else if(versionFallbackStrategy == VersionFallbackStrategy.BACKWARDS){
            return getClosestOlderVersion(sortedAlternatives, version);

        } else if(versionFallbackStrategy == VersionFallbackStrategy.FORWARDS){
            return getClosestNewerVersion(sortedAlternatives, version);

        } else if(versionFallbackStrategy == VersionFallbackStrategy.NEAREST){
            return getClosestVersion(sortedAlternatives, version);
        }

        return null;
    }

    /**
     * Walks upward and returns the last candidate not above the version, or null if every
     * candidate is newer.
     */
    private static String getClosestOlderVersion(List<String> sortedAlternatives, String version){
        String previous = null;
        for(String alternative : sortedAlternatives){
            if(compareVersions(version, alternative) < 0){
                return previous;
            }
            previous = alternative;
        }
        return previous;
    }

    /**
     * Walks downward and returns the last candidate not below the version, which is the smallest
     * newer or equal one. Returns null if every candidate is older.
     */
    private static String getClosestNewerVersion(List<String> sortedAlternatives, String version){
        String previous = null;
        for(int i=sortedAlternatives.size()-1; i>=0; i--){
            String alternative = sortedAlternatives.get(i);
            if(compareVersions(version, alternative) > 0){
                return previous;
            }
            previous = alternative;
        }
        return previous;
    }

    /**
     * Finds the first candidate newer than the version. If no older candidate comes before it,
     * that one is returned; if there is no newer candidate at all, the highest is returned.
     * Otherwise the newer and older neighbours are weighed by the three-argument
     * getClosestVersion, which receives the newer one as versionA and so prefers it on a tie.
     */
    private static String getClosestVersion(List<String> sortedAlternatives, String version){

        String previousAlternative = null;
        for(String currentAlternative : sortedAlternatives){

            int compareResult = compareVersions(version, currentAlternative);

            if(compareResult < 0){
                if(previousAlternative == null){
                    return currentAlternative;

                } else {
                    return getClosestVersion(version, currentAlternative, previousAlternative);
                }
            }

            previousAlternative = currentAlternative;
        }

        return previousAlternative;
    }

    /**
     * Missing segments count as empty, and safeAToI reads empty as 0, so a missing segment equals
     * "0". Two integers give their numeric difference, so "10" against "9" gives 1 rather than the
     * lexicographic result. Otherwise String.compareTo decides, so "rc1" sorts after "beta".
     * getClosestVersion uses the magnitude as a distance.
     */
    private static int compareVersionSegment(String segmentA, String segmentB){

        if (segmentA == null) {
            segmentA = "";
        }

        if (segmentB == null) {
            segmentB = "";
        }

        Integer intA = safeAToI(segmentA);
        Integer intB = safeAToI(segmentB);

        if(intA!=null && intB!=null){
            return intA-intB;
        }

        return segmentA.compareTo(segmentB);
    }

    /**
     * Null versions are compared as empty, and shorter versions are padded with missing segments.
     * So "1.2" and "1.2.0" compare equal, while "1.10" is above "1.9".
     */
    public static int compareVersions(String versionA, String versionB){

        if(versionA == null){
            versionA = "";
        }

        if(versionB == null){
            versionB = "";
        }

        String[] versionASegments = versionA.split(VERSION_SEGMENT_SEPARATOR_EXPRESSION);
        String[] versionBSegments = versionB.split(VERSION_SEGMENT_SEPARATOR_EXPRESSION);

        for(int i=0; i<Math.max(versionASegments.length, versionBSegments.length); i++){

            String segmentA = versionASegments.length > i ? versionASegments[i] : null;
            String segmentB = versionBSegments.length > i ? versionBSegments[i] : null;

            int compareResult = compareVersionSegment(segmentA, segmentB);
            if(compareResult != 0){
                return compareResult;
            }
        }

        return 0;
    }

    /**
     * Length of the shared prefix of two segments, used to rank non-numeric segments by how
     * closely they resemble the target.
     */
    private static int getCommonCharacterCount(String a, String b){
        if(a == null || b == null){
            return 0;
        }

        int count = 0;
        for(int i=0; i<Math.min(a.length(), b.length()); i++){
            if (a.charAt(i) == b.charAt(i))
                count++;
            else{
                break;
            }
        }

        return count;
    }

    /**
     * Empty or null reads as 0, so padded segments compare as zero. Text that is not an int,
     * including numbers too large for int, gives null to mark the segment as non-numeric.
     */
    private static Integer safeAToI(String s){
        if(s == null || s.isEmpty()){
            return 0;
        }

        try{
            return Integer.parseInt(s);

        } catch(Exception ex){
            return null;
        }
    }

    private static String safeGet(String[] array, int index){
        if(index < 0 || index >= array.length){
            return null;
        }

        return array[index];
    }

    /**
     * For each segment, if either candidate segment is not an integer, the one sharing the longer
     * prefix with the target wins. Otherwise, or when the prefixes are equal, the smaller absolute
     * compareVersionSegment distance wins. Target "1.5" with "1.7" and "1.2" ties at the first
     * segment and picks "1.7" at distance 2 against 3; a full tie returns versionA.
     */
    private static String getClosestVersion(String targetVersion, String versionA, String versionB){

        String[] targetVersionSegments = targetVersion.split(VERSION_SEGMENT_SEPARATOR_EXPRESSION);
        String[] versionASegments = versionA.split(VERSION_SEGMENT_SEPARATOR_EXPRESSION);
        String[] versionBSegments = versionB.split(VERSION_SEGMENT_SEPARATOR_EXPRESSION);

        int maxSegments = Math.max(targetVersionSegments.length, Math.max(versionASegments.length, versionBSegments.length));

        for(int i=0; i<maxSegments; i++){

            String targetSegment = safeGet(targetVersionSegments, i);
            String segmentA = safeGet(versionASegments, i);
            String segmentB = safeGet(versionBSegments, i);

            Integer intA = safeAToI(segmentA);
            Integer intB = safeAToI(segmentB);

            if(intA == null || intB == null){

                int commonCharacterCountA = getCommonCharacterCount(targetSegment, segmentA);
                int commonCharacterCountB = getCommonCharacterCount(targetSegment, segmentB);

                if(commonCharacterCountA > commonCharacterCountB){
                    return versionA;

                } else if(commonCharacterCountB > commonCharacterCountA) {
                    return versionB;
                }
            }

            int compareResultA = Math.abs(compareVersionSegment(targetSegment, segmentA));
            int compareResultB = Math.abs(compareVersionSegment(targetSegment, segmentB));

            if (compareResultA != compareResultB){
                if(compareResultA < compareResultB){
                    return versionA;

                } else {
                    return versionB;
                }
            }
        }

        return versionA;
    }

    public static String truncateVersion(String version, int maxNumSegments){

        // Cuts the version just before its maxNumSegments-th separator: "3.4.1" with 1 gives "3",
        // and with 2 gives "3.4". With fewer separators than that, the version is returned whole.
        // maxNumSegments must be at least 1, because matcher.start() needs a prior successful
        // find.
        Pattern versionSeperatorExpression = Pattern.compile(VERSION_SEGMENT_SEPARATOR_EXPRESSION);
        Matcher matcher = versionSeperatorExpression.matcher(version);

        for(int i=0; i<maxNumSegments; i++){
            if(!matcher.find()){
                return version;
            }
        }

        return version.substring(0, matcher.start());
    }
}
