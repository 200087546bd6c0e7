package com.dalsato.allevents.helpers;

/**
 * The default fallback of CustomTabsHelper under the name MediaPhotosActivity uses: the same as
 * CustomTabFallback.
 */
public class DefaultCustomTabFallback extends CustomTabFallback {
}
