package com.dalsato.allevents.helpers;

/**
 * The default fallback of CustomTabsHelper under the name EventDetailSinglePage and OpenFromUrl
 * use: the same as CustomTabFallback.
 */
public class DefaultTabFallback extends CustomTabFallback {
}
