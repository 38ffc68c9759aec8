package com.youdao.sdk.nativeads;

import java.util.ArrayList;
import java.util.List;

/**
 * Where ads go in the host's list.
 */
public class YouDaoNativeAdPositioning {

    /**
     * Positions the host sets: fixed list positions, then one ad every repeating interval;
     * Integer.MAX_VALUE means no repeating ads.
     */
    public static class YouDaoClientPositioning {
        private final List<Integer> fixedPositions = new ArrayList<Integer>();
        /**
         * Integer.MAX_VALUE, not 0, means no repeating ads.
         */
        private int repeatingInterval = Integer.MAX_VALUE;

        public List<Integer> getFixedPositions() {
            return fixedPositions;
        }

        public int getRepeatingInterval() {
            return repeatingInterval;
        }

        public YouDaoClientPositioning addFixedPosition(int position) {
            // Positions are kept in the order added, duplicates included; nothing here sorts them.
            fixedPositions.add(position);
            return this;
        }

        /**
         * One ad every interval rows after the last fixed position.
         */
        public YouDaoClientPositioning enableRepeatingPositions(int interval) {
            // The interval is stored unchecked, so zero or a negative value is kept as given.
            repeatingInterval = interval;
            return this;
        }
    }

    /**
     * A copy, so later changes to the host's object do not move ads already placed.
     */
    public static YouDaoClientPositioning clone(YouDaoClientPositioning positioning) {
        YouDaoClientPositioning copy = new YouDaoClientPositioning();
        copy.fixedPositions.addAll(positioning.fixedPositions);
        copy.repeatingInterval = positioning.repeatingInterval;
        return copy;
    }
}
