/*
 * Plain JUnit test, with no Robolectric runner, of LinkExtractor's two link finders on one HTML
 * event description.
 */
package com.dalsato.allevents.utill;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class LinkExtractorTest {

    private static final String DESCRIPTION = "<p>Watch https://www.youtube.com/watch?v=dQw4w9WgXcQ first. "
            + "Tickets at <a href=\"http://tickets.example/buy?e=5\">the box office</a> or youtu.be/abcdefghijk.</p>";

    @Test
    public void findsTheLinksOfAnEventsText() {
        // The bare youtu.be link with no scheme counts as a YouTube link but is absent from
        // extractLinks, which returns only the two links with a scheme.
        assertEquals(Arrays.asList("https://www.youtube.com/watch?v=dQw4w9WgXcQ", "youtu.be/abcdefghijk"),
                LinkExtractor.extractYoutubeLinks(DESCRIPTION));
        // The full stop after a link is not part of it.
        assertEquals(Arrays.asList("https://www.youtube.com/watch?v=dQw4w9WgXcQ", "http://tickets.example/buy?e=5"),
                LinkExtractor.extractLinks(DESCRIPTION));
    }
}
