/*
 * Reduces a locale's date and time patterns to the fields a template asks for and returns a cached
 * Format. getBestFormat looks in the static cache first. On older API levels it builds one
 * instance per locale, which counts each template letter into a replacement run, trims the FULL
 * date pattern and the LONG time pattern with buildPattern, then joins and cleans the two halves.
 * If that build gives null, it tries again with English. buildPattern stores the literal and
 * parenthesized ranges in fields that collectRanges then reads, so on one instance those steps
 * must happen in that order.
 */
package com.velnovel.android.da.client.common.utils;

import android.annotation.SuppressLint;
import android.os.Build;

import com.velnovel.android.da.common.utilities.Log;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Builds a locale-aware date/time {@link Format} from a template string written with the pattern letters of
 * {@link SimpleDateFormat}, through {@link #getBestFormat(String, Locale)} and {@link #getBestFormat(String)}.
 * </p>
 * 
 * <p>
 * On API level 18 and later the platform's best date-time pattern for the template is used. On older versions
 * the locale's full date pattern and long time pattern are reduced to the letters found in the template
 * (y, M, d, E, h, m, s, S and z). Results are cached per locale and template.
 * </p>
 * 
 * <p>
 * Simplified Chinese patterns that start with the am/pm marker are built with the Traditional Chinese locale.
 * </p>
 */
public final class DateFormatBuilder {
    /**
     * Only these letters are counted from the template, so an hour written as H or k gets no
     * replacement. Each set also decides whether its half of the result is built at all.
     */
    private static final char[] datePatternChars = new char[] { 'y', 'M', 'd', 'E' };
    private static final char[] timePatternChars = new char[] { 'h', 'm', 's', 'S', 'z' };

    /**
     * With a reluctant one-or-more quantifier and nothing after it, each find matches a single
     * character, so findAllRanges gives one range per non-Basic-Latin character or punctuation
     * mark.
     */
    private static final Pattern nonBasicLatinPattern = Pattern.compile("[^\\p{InBasic_Latin}]+?");
    private static final Pattern punctuationPattern = Pattern.compile("[\\p{P}]+?");
    private static final Pattern leadingPunctuationPattern = Pattern.compile("^" + punctuationPattern.pattern());
    /**
     * Reluctant, so each quoted literal or parenthesized group ends at its first closing quote or
     * bracket instead of reaching a later one.
     */
    private static final Pattern quotedLiteralPattern = Pattern.compile("'.+?'");
    private static final Pattern leadingQuotedPattern = Pattern.compile("^" + quotedLiteralPattern.pattern());
    /**
     * Runs of two or more Unicode space separators, which deletions can leave between the fields
     * that remain.
     */
    private static final Pattern multiSpacePattern = Pattern.compile("\\p{Z}{2,}");
    private static final Pattern parenthesizedPattern = Pattern.compile("\\(.+?\\)");

    /**
     * Built once by the first constructor and shared by all later instances.
     */
    private static Comparator<MatchRange> rangeOrder = null;
    /**
     * Keyed by locale and template, and only non-null formats are stored. Every caller with the
     * same key gets the same instance, so changing its pattern or time zone affects later callers.
     */
    private static Hashtable<String, Format> formatCache = new Hashtable<String, Format>();

    private String template;
    private Locale locale;
    /**
     * Filled by each buildPattern call and read by collectRanges and takeRangeAt; a run that
     * overlaps a literal range is never edited.
     */
    private List<MatchResult> literalRanges;
    private List<MatchResult> parenthesizedRanges;
    private String localPatternChars;
    /**
     * Maps each counted template letter to a run of its localized letter of the same count. For
     * example, template MMMd maps M to MMM and d to d. A letter that is absent from the template
     * has no entry, which marks its runs for removal.
     */
    private Map<Character, String> replacements;

    private DateFormatBuilder(String format, Locale locale) {
        if (rangeOrder == null) {
            rangeOrder = Collections.reverseOrder(new RangeComparator());
        }

        if (locale == null) {
            this.locale = Locale.getDefault();
        } else {
            this.locale = locale;
        }

        template = format;
        // toLocalizedPattern writes fields with the locale's pattern letters, so runs must be
        // searched with these letters rather than the standard ones.
        localPatternChars = DateFormatSymbols.getInstance(this.locale).getLocalPatternChars();
        replacements = new HashMap<Character, String>();

        // buildReplacements reads template, so it must run after that field is set.
        buildReplacements(DateFormatBuilder.datePatternChars);
        buildReplacements(DateFormatBuilder.timePatternChars);
    }

    private char localizedChar(char c) {
        // The position of c in the standard letter order selects the letter at the same position
        // in the locale's string. A letter that is not listed, or that lies past the end of a
        // shorter local string, is returned unchanged.
        int index = "GyMdkHmsSEDFwWahKzYe".indexOf(c);
        return ((index >= 0 && index < localPatternChars.length()) ? localPatternChars.charAt(index) : c);
    }

    private String replacementFor(char c) {
        return replacements.get(c);
    }

    /**
     * buildTimePattern and buildDateFormat return an empty half when this is false.
     */
    private boolean hasAnyReplacement(char[] matches) {
        boolean exists = false;

        for (char c : matches) {
            String replacement = replacementFor(c);
            if (replacement != null && replacement.length() > 0) {
                exists = true;
                break;
            }
        }

        return exists;
    }

    /**
     * Repeats until a pass changes nothing, because each pass removes at most one quoted literal
     * and one punctuation mark from each end, and reversing twice restores the direction. For
     * example, ", d MMM." loses its comma and period in the first pass and the leading space left
     * behind in the second, giving "d MMM".
     */
    private static String cleanPattern(String pattern) {
        String buffer;

        for (;;) {
            buffer = pattern.trim();

            // Strip leading quoted literals and punctuation from both ends
            for (int i = 0; i < 2; i++) {
                buffer = leadingQuotedPattern.matcher(buffer).replaceAll("");
                buffer = leadingPunctuationPattern.matcher(buffer).replaceAll("");
                buffer = new StringBuilder(buffer).reverse().toString();
            }

            Matcher multiSpaceMatcher = multiSpacePattern.matcher(buffer);
            buffer = multiSpaceMatcher.replaceAll(" ");

            if (pattern.equals(buffer)) {
                break;
            } else {
                pattern = buffer;
            }
        }

        return buffer;
    }

    private void buildReplacements(char[] matches) {
        for (char c : matches) {
            String charString = String.valueOf(c);
            int length = template.length();
            int numWoChar = template.replace(charString, "").length();
            // Counts every occurrence of c anywhere in the template, not just one run. For
            // yyyyMMMd this gives 8 - 4 = 4 for y, so y maps to four localized y letters.
            int requiredReplacements = length - numWoChar;

            String replacement = null;

            if (requiredReplacements > 0) {
                char[] replacementChars = new char[requiredReplacements];
                Arrays.fill(replacementChars, localizedChar(c));
                replacement = new String(replacementChars);
            }

            if (replacement != null) {
                replacements.put(Character.valueOf(c), replacement);
            }
        }
    }

    private void addReplacement(List<String> replacements, char c) {
        String s = replacementFor(c);

        // A letter the template lacks adds nothing, so the fallback joins only the fields that are
        // present.
        if (s != null) {
            replacements.add(s);
        }
    }

    /**
     * Each match is copied with toMatchResult so that the ranges outlive the matcher; matches
     * never overlap one another.
     */
    private static List<MatchResult> findAllRanges(String input, Pattern pattern) {
        List<MatchResult> results = new ArrayList<MatchResult>();
        Matcher m = pattern.matcher(input);

        while (m.find()) {
            results.add(m.toMatchResult());
        }

        return results;
    }

    private static List<MatchResult> findAllRanges(String input, String patternStr) {
        return findAllRanges(input, Pattern.compile(patternStr));
    }

    private static MatchResult findOverlap(MatchResult range, List<MatchResult> knownRanges) {
        MatchResult overlap = null;

        for (MatchResult known : knownRanges) {
            // Ranges are half-open, so (3,5) overlaps (4,8) but only touches (5,8). The first
            // overlapping range in list order is returned, or null if there is none.
            if (range.start() < known.end() && range.end() > known.start()) {
                overlap = known;
                break;
            }
        }

        return overlap;
    }

    private static boolean overlapsAny(MatchResult range, List<MatchResult> knownRanges) {
        return (findOverlap(range, knownRanges) != null);
    }

    /**
     * Returns a copy, with an empty replacement, of the last range in list order that starts at
     * needle (or, with isEndpoint, ends at needle), or null. It also drops every range that starts
     * at or after needle, and with isEndpoint every range that ends at or after it. For example,
     * with [(0,1),(4,6),(9,10)] and needle 4, (4,6) is returned, (4,6) and (9,10) are dropped, and
     * (0,1) stays.
     */
    private MatchRange takeRangeAt(List<MatchResult> haystack, int needle, boolean isEndpoint) {
        MatchRange result = null;
        int i = 0;

        while (i < haystack.size()) {
            MatchResult testRange = haystack.get(i);

            if ((isEndpoint && testRange.end() == needle) || (!isEndpoint && testRange.start() == needle)) {
                result = new MatchRange(testRange, "");
            }

            // Drop ranges that are no longer valid after the replacement at the needle
            if (testRange.end() >= needle && (testRange.start() >= needle || isEndpoint)) {
                haystack.remove(i);
                continue;
            }

            i++;
        }

        return result;
    }

    /**
     * Produces edits for each run of the localized letter that lies outside every literal range.
     * When the template lacks the letter, the run is deleted, or the whole parenthesized group
     * around it. When the template has the letter and the run is longer, the run is cut to the
     * template's count; equal or shorter runs are left as they are.
     */
    private List<MatchRange> collectRanges(String localizedPattern, char c) {
        List<MatchRange> results = new ArrayList<MatchRange>();
        char localizedChar = localizedChar(c);
        String replacementStr = replacementFor(c);

        // Each find is one maximal run, such as MMMM; with template MMMd that run is longer than
        // MMM, so it is rewritten to MMM.
        List<MatchResult> runs = findAllRanges(localizedPattern, String.valueOf(localizedChar) + "+");

        for (MatchResult run : runs) {
            MatchRange mr = null;

            if (!overlapsAny(run, literalRanges)) {
                if (replacementStr == null) {
                    MatchResult overlap = findOverlap(run, parenthesizedRanges);
                    mr = (overlap == null ? new MatchRange(run, "") : new MatchRange(overlap, ""));
                } else if ((run.end() - run.start()) > replacementStr.length()) {
                    mr = new MatchRange(run, replacementStr);
                }

                if (mr != null) {
                    results.add(mr);
                }
            }
        }

        return results;
    }

    /**
     * Suppose the localized pattern were "EEEE, MMMM d, y" and the template MMMd. The edits are y
     * deleted, MMMM to MMM and EEEE deleted, applied from the end. Deleting EEEE first removes the
     * comma that starts where EEEE ends, leaving " MMM d, ", which cleanPattern turns into "MMM
     * d".
     */
    private String buildPattern(SimpleDateFormat simpleFormat, char[] matters) {
        String localizedPattern = simpleFormat.toLocalizedPattern();
        StringBuilder modifiedPattern = new StringBuilder(localizedPattern);

        List<MatchRange> ranges = new ArrayList<MatchRange>();
        List<MatchResult> punctuationRanges = findAllRanges(localizedPattern, punctuationPattern);
        parenthesizedRanges = findAllRanges(localizedPattern, parenthesizedPattern);
        // Stored in fields because collectRanges reads them. Punctuation also keeps its own list,
        // so a mark just before a deleted run can be found by its end.
        literalRanges = findAllRanges(localizedPattern, quotedLiteralPattern);
        literalRanges.addAll(findAllRanges(localizedPattern, nonBasicLatinPattern));
        literalRanges.addAll(punctuationRanges);

        for (char c : matters) {
            List<MatchRange> collected = collectRanges(localizedPattern, c);
            ranges.addAll(collected);
        }

        // Sorted last-first, for example (14,15), (6,10), (0,4), so each edit leaves the offsets
        // of the edits still to come unchanged.
        Collections.sort(ranges, rangeOrder);

        Log.format("Template = %s | Initial Format = %s | Localized Format = %s", template, simpleFormat.toPattern(),
                localizedPattern);

        for (MatchRange range : ranges) {
            Log.format("About to replace the range: %s", range.formatWithSource(modifiedPattern.toString()));

            if (range.replacement.isEmpty()) {
                // A literal that starts where a deleted run ends is removed before the run itself,
                // so the run's offsets, which lie before it, stay valid.
                MatchRange trailingLiteral = takeRangeAt(literalRanges, range.end, false);

                if (trailingLiteral != null) {
                    modifiedPattern.replace(trailingLiteral.start, trailingLiteral.end, "");
                    Log.format("Just removed the suffixed literal range %s. Resulting format = %s",
                            trailingLiteral.toString(), modifiedPattern.toString());
                }
            }

            modifiedPattern.replace(range.start, range.end, range.replacement);
            Log.format("Just replaced the range %s. Resulting format = %s", range.toString(), modifiedPattern
                    .toString());

            // Literal ranges from this start onward now have stale offsets, so they are discarded;
            // the returned range is not needed here.
            takeRangeAt(literalRanges, range.start, false);

            if (range.replacement.isEmpty()) {
                // A punctuation mark that ends exactly where a deleted run began goes with the
                // run, and the literal ranges from its start are then discarded.
                MatchRange prefixPunctuation = takeRangeAt(punctuationRanges, range.start, true);

                if (prefixPunctuation != null) {
                    Log.format("About to remove the prefixed punctuation range %s.", prefixPunctuation
                            .formatWithSource(modifiedPattern.toString()));
                    modifiedPattern.replace(prefixPunctuation.start, prefixPunctuation.end, "");
                    Log.format("Resulting format = %s", modifiedPattern.toString());
                    takeRangeAt(literalRanges, prefixPunctuation.start, false);
                }
            }
        }

        Log.format("Modified localized format = %s", modifiedPattern.toString());

        String result = modifiedPattern.toString();
        result = cleanPattern(result);

        Log.format("Final best fit format = %s", result);
        return result;
    }

    private String buildTimePattern() {
        String result;

        if (!hasAnyReplacement(timePatternChars)) {
            result = "";
        } else {
            // When the LONG time format is not a SimpleDateFormat, the time is assembled from the
            // template counts. For example, hhmmss gives hh:mm:ss, and .S and a space plus the
            // zone run are appended only when the template has S or z.
            Format f = DateFormat.getTimeInstance(DateFormat.LONG, locale);

            if (f instanceof SimpleDateFormat) {
                SimpleDateFormat sdf = (SimpleDateFormat) f;
                result = buildPattern(sdf, timePatternChars);
            } else {
                StringBuilder builder = new StringBuilder();
                String millis = replacementFor('S');
                String zone = replacementFor('z');
                List<String> partParts = new ArrayList<String>();

                addReplacement(partParts, 'h');
                addReplacement(partParts, 'm');
                addReplacement(partParts, 's');

                int colonsRemaining = partParts.size() - 1;

                for (String part : partParts) {
                    builder.append(part);

                    if (colonsRemaining-- > 0) {
                        builder.append(":");
                    }
                }

                if (millis != null) {
                    builder.append(".").append(millis);
                }

                if (zone != null) {
                    if (builder.length() > 0) {
                        builder.append(" ");
                    }

                    builder.append(zone);
                }

                result = builder.toString();
            }
        }

        return result;
    }

    /**
     * Builds the date half, then appends the time half after a space and cleans the joined text,
     * so an empty half leaves no stray space. A template with none of the counted letters gives an
     * empty pattern. In the fallback, EEEyyyyMMdd gives EEE, yyyy-MM-dd.
     */
    private Format buildDateFormat() {
        String result;

        if (!hasAnyReplacement(datePatternChars)) {
            result = "";
        } else {
            Format f = DateFormat.getDateInstance(DateFormat.FULL, locale);

            if (f instanceof SimpleDateFormat) {
                SimpleDateFormat sdf = (SimpleDateFormat) f;
                result = buildPattern(sdf, datePatternChars);
            } else {
                StringBuilder builder = new StringBuilder();
                String dayOfWeekStr = replacementFor('E');
                List<String> partParts = new ArrayList<String>();

                addReplacement(partParts, 'y');
                addReplacement(partParts, 'M');
                addReplacement(partParts, 'd');

                boolean hasYearMonthDay = !partParts.isEmpty();
                int dashesRemaining = partParts.size() - 1;

                if (dayOfWeekStr != null) {
                    builder.append(dayOfWeekStr);

                    if (hasYearMonthDay) {
                        builder.append(", ");
                    }
                }

                for (String part : partParts) {
                    builder.append(part);

                    if (dashesRemaining-- > 0) {
                        builder.append("-");
                    }
                }

                result = builder.toString();
            }
        }

        String timeFormat = buildTimePattern();
        String format = result + " " + timeFormat;
        format = cleanPattern(format);

        SimpleDateFormat bestFormat = null;

        if(locale.equals(Locale.SIMPLIFIED_CHINESE) && format.startsWith("a"))
            bestFormat = new SimpleDateFormat(format, Locale.TRADITIONAL_CHINESE);
        else
        {
            // If the constructor throws, null is returned, which makes getBestFormat try again
            // with English; the Chinese branch above is outside this try.
            try {
                bestFormat = new SimpleDateFormat(format, locale);
            } catch (Exception e) {
                e.getMessage();
            }
        }

        return bestFormat;
    }

    @SuppressLint("NewApi")
    public static Format getBestFormat(String format, Locale loc) {
        if (loc == null) {
            loc = Locale.getDefault();
        }
        // The key joins the locale string and the template, such as en_US|MMMd, so one template in
        // two locales is cached separately.
        String key = String.format("%s|%s", loc.toString(), format);
        Format bestFormat = formatCache.get(key);

        if (bestFormat == null) {
            if (Build.VERSION.SDK_INT < 18) {
                DateFormatBuilder builder = new DateFormatBuilder(format, loc);
                bestFormat = builder.buildDateFormat();

                if (bestFormat == null) {
                    // Any English result is cached under the requested locale's key, so later
                    // calls for that locale skip both builds.
                    builder = new DateFormatBuilder(format, Locale.ENGLISH);
                    bestFormat = builder.buildDateFormat();
                }
            } else {
                String patternStr = android.text.format.DateFormat.getBestDateTimePattern(loc, format);

                if(loc.equals(Locale.SIMPLIFIED_CHINESE) && patternStr.startsWith("a"))
                    bestFormat = new SimpleDateFormat(patternStr, Locale.TRADITIONAL_CHINESE);
                else bestFormat = new SimpleDateFormat(patternStr, loc);
            }

            if (bestFormat != null) {
                formatCache.put(key, bestFormat);
            }
        }

        return bestFormat;
    }

    public static Format getBestFormat(String format) {
        // Reads the default locale at call time, so changing the default leads to a different
        // cache key.
        return getBestFormat(format, Locale.getDefault());
    }

    // Convenience Classes

    private final class MatchRange {
        /**
         * Offsets are copied into the localized pattern. An empty replacement means the range is
         * deleted rather than rewritten.
         */
        public int start, end;
        public String replacement;

        public MatchRange(MatchResult mr, String replacement) {
            start = mr.start();
            end = mr.end();
            this.replacement = (replacement == null ? "" : replacement);
        }

        @Override
        public final String toString() {
            return String.format(Locale.getDefault(), "(%d, %d: '%s')", start, end, replacement);
        }

        /**
         * Expects start and end to lie inside src; it is used only in log messages.
         */
        public final String formatWithSource(String src) {
            return String.format(Locale.getDefault(), "(%d, %d: '%s' ==> '%s')", start, end,
                    src.substring(start, end), replacement);
        }
    }

    /**
     * Orders by start and then by end, ascending: (0,4) comes before (6,10), and (6,8) before
     * (6,10). rangeOrder reverses this order.
     */
    private final class RangeComparator implements Serializable, Comparator {
        @Override
        public final int compare(Object one, Object two) {
            MatchRange region1 = (MatchRange) one;
            MatchRange region2 = (MatchRange) two;

            return (region1.start < region2.start ? -1 : (region1.start > region2.start ? 1
                    : (region1.end < region2.end ? -1 : (region1.end > region2.end ? 1 : 0))));
        }
    }
}
