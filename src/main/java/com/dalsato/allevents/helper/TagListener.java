package com.dalsato.allevents.helper;

/**
 * Told by the tag pager: with isImageWidthHeight set, x and y are the size of image id; an id of
 * -1 asks for the user search; otherwise x and y are the point tapped for a new tag.
 */
public interface TagListener {
    void onTagEvent(int id, boolean isImageWidthHeight, int x, int y);
}
