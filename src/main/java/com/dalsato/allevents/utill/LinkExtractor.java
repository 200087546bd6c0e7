package com.dalsato.allevents.utill;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the web links in an event's description, in the order they appear.
 */
public class LinkExtractor {

    // A link runs to the first space, quote or angle bracket; a full stop, comma or closing
    // bracket at its end belongs to the sentence around it.
    private static final Pattern LINK = Pattern.compile("https?://[^\\s<>\"']*[^\\s<>\"'.,;:!?)]");
    // A watch, short or embed link ends with its 11-character video id.
    private static final Pattern YOUTUBE_LINK = Pattern.compile(
            "(https?://)?(www\\.|m\\.)?(youtube\\.com/(watch\\?v=|embed/|v/)|youtu\\.be/)[A-Za-z0-9_-]{11}");

    private LinkExtractor() {
    }

    public static List<String> extractLinks(String html) {
        return find(LINK, html);
    }

    /**
     * The YouTube video links, each ending with its video id.
     */
    public static List<String> extractYoutubeLinks(String html) {
        return find(YOUTUBE_LINK, html);
    }

    private static List<String> find(Pattern pattern, String html) {
        List<String> links = new ArrayList<>();
        Matcher matcher = pattern.matcher(html);
        while (matcher.find()) {
            links.add(matcher.group());
        }
        return links;
    }
}
