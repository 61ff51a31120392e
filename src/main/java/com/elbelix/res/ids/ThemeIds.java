/*
 * Publishes two fixed int arrays whose values run consecutively: four in the first group and the
 * next five in the second.
 */
package com.elbelix.res.ids;

public final class ThemeIds {

    /**
     * Groups of fixed resource ids.
     */
    public static final class IdRanges {

        public static final int[] groupOneIds = {1744896000, 1744896001, 1744896002, 1744896003};

        public static final int[] groupTwoIds = {1744896004, 1744896005, 1744896006, 1744896007, 1744896008};
    }
}
