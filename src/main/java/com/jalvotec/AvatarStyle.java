/*
 * Maps a string key to one of eight fixed ARGB colours, so a letter avatar keeps the same colour
 * everywhere the key appears.
 */
package com.jalvotec;

import java.util.Arrays;
import java.util.List;

/**
 * Picks a background colour for a letter avatar from a fixed palette. The colour depends only on
 * the key, so the same key always gets the same colour.
 */
public class AvatarStyle {

    public static final AvatarStyle DEFAULT = new AvatarStyle(Arrays.asList(
            0xfff16364, 0xfff58559, 0xfff9a43e, 0xffe4c62e,
            0xff67bf74, 0xff59a2be, 0xff2093cd, 0xffad62a7
    ));

    private final List<Integer> colors;

    private AvatarStyle(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(String key) {
        // hashCode may be negative, so the remainder ranges from -7 to 7 and abs folds it into
        // 0..7; a hash of -10 gives -2 and index 2. A null key throws.
        return colors.get(Math.abs(key.hashCode() % colors.size()));
    }
}
