/*
 * Holds shared case-insensitive regular expressions for spotting dates and address lines in
 * extracted text, each built with RegexUtils.RegexBuilder from named fragments that later
 * fragments and the final expression pull in through ${NAME} placeholders. The address first-line
 * pattern also draws its street suffixes from a resource file.
 */
package org.nordador.orqa.pdf;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.nordador.orqa.core.ListUtils;
import org.nordador.orqa.core.RegexUtils;

/**
 * The date pattern accepts day-month-year, month-day-year and year-month-day with a numeric or
 * named month, plus day with month name, month name with day and month name with year, so "3
 * March", "Mar 2021" and "2021/03/15" all fit.
 */
public class Patterns {
    // short month codes
    public static final List<String> SHORT_MONTH_CODES=Arrays.asList("jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec");
    /**
     * Kept in calendar order, index for index with SHORT_MONTH_CODES, and both lists feed the
     * MONTHNAME alternatives.
     */
    public static final List<String> FULL_MONTH_NAMES=Arrays.asList("january","february","march","april","may","june","july","august","september","october","november","december");
    /**
     * Extra spellings accepted as month names that belong to neither list above.
     */
    public static final List<String> OTHER_MONTH_NAMES=Arrays.asList("sept");

    // date named groups
    public static final String DATE_MONTH_GROUP="MONTH";
    /**
     * MONTHNUM matches 1 to 12 with an optional leading zero, so "09" and "12" fit but "13" does
     * not.
     */
    public static final String DATE_MONTHNUM_GROUP="MONTHNUM";
    public static final String DATE_SHORT_MONTH_GROUP="SHORTMONTH";
    public static final String DATE_FULL_MONTH_GROUP="FULLMONTH";
    public static final String DATE_MONTHNAME_GROUP="MONTHNAME";
    /**
     * SEP1 is any one of '-', '.', space or '/'.
     */
    public static final String DATE_SEP1_GROUP="SEP1";
    /**
     * SEP2 is a backreference to SEP1, so the second separator must repeat the first: "12-05-2021"
     * fits, "12-05/2021" does not.
     */
    public static final String DATE_SEP2_GROUP="SEP2";
    /**
     * DAY covers 10 to 29, 30 and 31, and 1 to 9 with an optional zero, so "07" and "31" fit but
     * "32" does not as a whole.
     */
    public static final String DATE_DAY_GROUP="DAY";
    /**
     * YEAR is two digits, or four digits starting with 1 or 2, e.g. "99" or "1999".
     */
    public static final String DATE_YEAR_GROUP="YEAR";

    // initialise a regular expression for recognising dates
    public static final RegexUtils.Regex DATE_PATTERN=new RegexUtils.RegexBuilder().
            flags(Pattern.CASE_INSENSITIVE).
            seperatedByWhitespace().
            add(DATE_SEP1_GROUP,"[-. \\/]").
            add(DATE_SEP2_GROUP,"\\k<${"+DATE_SEP1_GROUP+"}>").
            add(DATE_DAY_GROUP,"([12]\\d)|([3][01])|([0]?[1-9])").
            add(DATE_YEAR_GROUP,"([12]\\d)?\\d{2}").
            add(DATE_MONTHNUM_GROUP,"([1][0-2])|([0]?[1-9])").
            alternatives(DATE_SHORT_MONTH_GROUP,SHORT_MONTH_CODES).
            alternatives(DATE_FULL_MONTH_GROUP,FULL_MONTH_NAMES).
            alternatives(DATE_MONTHNAME_GROUP,new ListUtils.ListBuilder<String>().a("${"+DATE_SHORT_MONTH_GROUP+"}").a("${"+DATE_FULL_MONTH_GROUP+"}").
                    all(OTHER_MONTH_NAMES).
                    build()).
            alternatives(DATE_MONTH_GROUP,new String[]{"${"+DATE_MONTHNUM_GROUP+"}","${"+DATE_MONTHNAME_GROUP+"}"}).
            alternatives("DATE",new String[] {
                    "${"+DATE_DAY_GROUP+"}${"+DATE_SEP1_GROUP+"}${"+DATE_MONTH_GROUP+"}${"+DATE_SEP2_GROUP+"}${"+DATE_YEAR_GROUP+"}",
                    "${"+DATE_MONTH_GROUP+"}${"+DATE_SEP1_GROUP+"}${"+DATE_DAY_GROUP+"}${"+DATE_SEP2_GROUP+"}${"+DATE_YEAR_GROUP+"}",
                    "${"+DATE_YEAR_GROUP+"}${"+DATE_SEP1_GROUP+"}${"+DATE_MONTH_GROUP+"}${"+DATE_SEP2_GROUP+"}${"+DATE_DAY_GROUP+"}",
                    "${"+DATE_DAY_GROUP+"}${"+DATE_SEP1_GROUP+"}${"+DATE_MONTHNAME_GROUP+"}",
                    "${"+DATE_MONTHNAME_GROUP+"}${"+DATE_SEP1_GROUP+"}${"+DATE_DAY_GROUP+"}",
                    "${"+DATE_MONTHNAME_GROUP+"}${"+DATE_SEP1_GROUP+"}${"+DATE_YEAR_GROUP+"}"
            }).
            build("${DATE}");

    // defining a regex for matching the first line of an address
    public static final RegexUtils.Regex ADDRESS_FIRST_LINE_PATTERN=new RegexUtils.RegexBuilder().
            flags(Pattern.CASE_INSENSITIVE).
            seperatedByWhitespace().
            add("NUM","\\d+").
            add("SPACE","[ ]{1,3}").
            add("NAME","\\pL+(${SPACE}\\pL+)*?").
            add("TERMINATOR","[-.,]").
            alternativeStrings("SUFFIX", PDFUtils.safeLoadAlternativesFromFile("/resources/street_suffixes.txt")).
            alternatives("BOX",new String[]{
                    "post office box",
                    "p\\.? *o\\.? *box",
                    "private bag"
            }).
            alternatives("ADDRESS",new String[]{
                    "${NUM}${SPACE}${NAME}${SPACE}?${SUFFIX}",
                    "${NAME}${SPACE}?${SUFFIX}${SPACE}${NUM}",
                    "${BOX}${SPACE}${NUM}",
            }).
            build("${ADDRESS}${TERMINATOR}?");

    /**
     * Accepts runs of letters, whitespace, digits and the punctuation , . - _ ( ) / \ &, so a line
     * containing characters such as '#' or ':' is not fully covered.
     */
    public static final RegexUtils.Regex ADDRESS_SUBSEQUENT_LINE_REGEX=new RegexUtils.RegexBuilder().
            flags(Pattern.CASE_INSENSITIVE).
            seperatedByWhitespace().
            build("[\\pL\\s\\d,.\\-_()\\/\\\\&]+");
}
