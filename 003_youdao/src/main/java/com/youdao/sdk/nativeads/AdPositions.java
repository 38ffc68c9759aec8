/*
 * Tracks where ads go in a list that mixes content rows with ads, using two parallel sorted
 * tables: open slots (itemIndexes holds each slot's original index, itemPositions its current
 * position) and placed ads (adIndexes, adPositions, ads). fromPositioning or the constructor fills
 * the slot table. insertAd moves one slot into the ad table and bumps later positions by one,
 * while removeAdsInRange turns ads back into slots. hasAd, getAd, getPositionOffset and
 * adjustPosition binary-search these tables, so every array must stay ascending over its first
 * itemCount or adCount entries. shiftForward, shiftBackward and moveRange renumber both tables
 * around an original position.
 */
package com.youdao.sdk.nativeads;

import com.youdao.sdk.common.logging.YouDaoLog;
import com.youdao.sdk.other.AdRendererPair;

import java.util.List;

public class AdPositions {

    /**
     * Fixed capacity of every table; the constructor drops any input beyond this many positions.
     */
    private static final int MAX_SIZE = 200;

    public final int[] itemIndexes = new int[MAX_SIZE];
    public final int[] itemPositions = new int[MAX_SIZE];
    public int itemCount = 0;

    public final int[] adIndexes = new int[MAX_SIZE];
    public final int[] adPositions = new int[MAX_SIZE];
    public final AdRendererPair[] ads = new AdRendererPair[MAX_SIZE];
    public int adCount = 0;

    /**
     * Both slot arrays start as the same copy of the given positions, since no ad has pushed
     * anything down yet; originalPositions is expected to be ascending.
     */
    public AdPositions(final int[] originalPositions) {
        itemCount = Math.min(originalPositions.length, MAX_SIZE);
        System.arraycopy(originalPositions, 0, itemPositions, 0, itemCount);
        System.arraycopy(originalPositions, 0, itemIndexes, 0, itemCount);
    }

    public static AdPositions fromPositioning(YouDaoNativeAdPositioning.YouDaoClientPositioning positioning) {
        List<Integer> fixedPositions = positioning.getFixedPositions();
        int repeatingInterval = positioning.getRepeatingInterval();

        // Integer.MAX_VALUE marks no repeating interval, so only the fixed positions are kept;
        // otherwise the array is filled up to MAX_SIZE.
        int maxSize = repeatingInterval == Integer.MAX_VALUE ? fixedPositions.size() : MAX_SIZE;

        int[] originalPositions = new int[maxSize];
        int lastOriginalPosition = 0;
        int index = 0;

        // Each fixed position is stored relative to the ads already placed before it
        for (int position : fixedPositions) {
            lastOriginalPosition = position - index;
            originalPositions[index++] = lastOriginalPosition;
        }

        while (index < maxSize) {
            // Each repeat lies repeatingInterval - 1 past the previous one in ad-free terms.
            // Example: fixed [1, 4] with interval 3 gives 1, 3, then 5, 7, 9 and so on.
            originalPositions[index++] = (lastOriginalPosition += repeatingInterval - 1);
        }

        return new AdPositions(originalPositions);
    }

    public static AdPositions empty() {
        return new AdPositions(new int[]{});
    }

    // Index of the first element equal to value, or the insertion point if absent
    public static int upperBound(int[] keys, int numElements, int value) {
        // Example with keys [2, 5, 5, 7]: value 5 gives 1 here and 3 from lowerBound, while value
        // 6 gives 3 from both.
        int index = binarySearch(keys, 0, numElements, value);
        if (index < 0) {
            return ~index;
        }

        int match = keys[index];
        // Walks left across the run of equal keys because binarySearch may land anywhere inside
        // it.
        while (index >= 0 && keys[index] == match) {
            index--;
        }
        return index + 1;
    }

    // Index just past the last element equal to value, or the insertion point if absent
    public static int lowerBound(int[] keys, int numElements, int value) {
        int index = binarySearch(keys, 0, numElements, value);
        if (index < 0) {
            return ~index;
        }

        int match = keys[index];
        while (index < numElements && keys[index] == match) {
            index++;
        }
        return index;
    }

    /**
     * Same contract as java.util.Arrays.binarySearch over [start, end): keys must be ascending,
     * and a miss returns the bitwise complement of the insertion point, which is always negative.
     */
    public static int binarySearch(int[] a, int start, int end, int value) {
        int lo = start;
        int hi = end - 1;

        while (lo <= hi) {
            // The unsigned shift keeps the midpoint correct even if lo + hi overflows int.
            final int mid = (lo + hi) >>> 1;
            final int midVal = a[mid];

            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }

    public boolean hasItemAt(final int index) {
        return binarySearch(itemPositions, 0, itemCount, index) >= 0;
    }

    /**
     * Returns the smallest open slot position strictly greater than index, or -1 when none is
     * left; lowerBound skips past a slot equal to index.
     */
    public int findPosition(final int index) {
        int indexItemPositions = lowerBound(itemPositions, itemCount, index);
        if (indexItemPositions == itemCount) {
            return -1;
        }
        return itemPositions[indexItemPositions];
    }

    public void insertAd(final int originalPosition, final AdRendererPair ad) {
        // upperBound yields the first slot equal to originalPosition, so the check below passes
        // only when that exact slot is still open.
        int indexItemPositions = upperBound(itemPositions, itemCount, originalPosition);
        if (indexItemPositions == itemCount
                || itemPositions[indexItemPositions] != originalPosition) {
            YouDaoLog.w("Attempted to insert an ad at an invalid position");
            return;
        }

        // The ad keeps the slot's original index so that adIndexes stays sorted alongside
        // adPositions.
        final int index = itemIndexes[indexItemPositions];

        // lowerBound places the new ad after any ads that already hold the same original index.
        final int indexAds = lowerBound(adIndexes, adCount, index);
        if (indexAds < adCount) {
            final int adsToMove = adCount - indexAds;
            System.arraycopy(adIndexes, indexAds, adIndexes, indexAds + 1, adsToMove);
            System.arraycopy(adPositions, indexAds, adPositions, indexAds + 1, adsToMove);
            System.arraycopy(ads, indexAds, ads, indexAds + 1, adsToMove);
        }
        adIndexes[indexAds] = index;
        adPositions[indexAds] = originalPosition;
        ads[indexAds] = ad;
        ++adCount;

        // Drops the used slot by sliding the later slots left one place.
        final int itemsToMove = itemCount - indexItemPositions - 1;
        System.arraycopy(itemPositions, indexItemPositions + 1, itemPositions, indexItemPositions,
                itemsToMove);
        System.arraycopy(itemIndexes, indexItemPositions + 1, itemIndexes, indexItemPositions,
                itemsToMove);
        --itemCount;

        // Every later slot and later ad now sits one row further down because the ad occupies a
        // row. Example: slots [1, 3, 5] with an ad inserted at 3 leave slots [1, 6].
        for (int i = indexItemPositions; i < itemCount; ++i) {
            itemPositions[i]++;
        }

        for (int i = indexAds + 1; i < adCount; ++i) {
            adPositions[i]++;
        }
    }

    public boolean hasAd(final int position) {
        return binarySearch(adPositions, 0, adCount, position) >= 0;
    }

    public AdRendererPair getAd(final int position) {
        int index = binarySearch(adPositions, 0, adCount, position);
        if (index < 0) {
            return null;
        }

        return ads[index];
    }

    public int[] getAdPositions() {
        int[] positions = new int[adCount];
        System.arraycopy(adPositions, 0, positions, 0, adCount);
        return positions;
    }

    /**
     * Maps a list position to a content position by subtracting the ads before it, or returns -1
     * if the position holds an ad. Example: ads at [2, 5] and position 4 give 4 - 1 = 3.
     */
    public int getPositionOffset(final int position) {
        int adIndex = binarySearch(adPositions, 0, adCount, position);
        if (adIndex < 0) {
            return position - ~adIndex;
        }

        return -1;
    }

    /**
     * Converts a content position to a list position by adding the ads whose original index is at
     * or before it. Example: adIndexes [2, 4] and position 2 give 3.
     */
    public int adjustPosition(final int position) {
        return position + lowerBound(adIndexes, adCount, position);
    }

    /**
     * Works from position - 1 so that position 0 maps to 0; returns -1 when the row just before is
     * an ad.
     */
    public int getPreviousAdPosition(final int position) {
        if (position == 0) {
            return 0;
        }
        int offset = getPositionOffset(position - 1);
        if (offset == -1) {
            return -1;
        }
        return offset + 1;
    }

    /**
     * Maps the content position just before this one to a list position and adds one; 0 maps to 0.
     */
    public int getNextAdPosition(final int position) {
        if (position == 0) {
            return 0;
        }
        return adjustPosition(position - 1) + 1;
    }

    /**
     * Removes every ad whose current position is in [start, end), destroys its native response and
     * turns it back into an open slot; returns how many were removed.
     */
    public int removeAdsInRange(final int start, final int end) {
        int[] removedIndexes = new int[adCount];
        int[] removedOriginalPositions = new int[adCount];
        int offset = 0;
        // A single pass compacts the survivors in place: offset counts the ads removed so far, and
        // each later ad moves left and up by that many.
        for (int i = 0; i < adCount; i++) {
            int index = adIndexes[i];
            int originalPosition = adPositions[i];
            if (start <= originalPosition && originalPosition < end) {
                removedIndexes[offset] = index;
                // Subtracting offset accounts for the removed ads above this one no longer taking
                // a row.
                removedOriginalPositions[offset] = originalPosition - offset;
                ads[i].getNativeResponse().destroy();
                ads[i] = null;
                ++offset;
            } else if (offset > 0) {
                int target = i - offset;
                adIndexes[target] = index;
                adPositions[target] = originalPosition - offset;
                ads[target] = ads[i];
            }
        }

        if (offset == 0) {
            return 0;
        }

        int firstRemovedOriginalPosition = removedOriginalPositions[0];
        // Removed slots are put back where the first of them belongs in the sorted slot table.
        int adjustedStart = upperBound(itemPositions, itemCount, firstRemovedOriginalPosition);
        // Copies from the end so that shifting right by offset never overwrites entries that have
        // not moved yet.
        for (int i = itemCount - 1; i >= adjustedStart; i--) {
            itemIndexes[i + offset] = itemIndexes[i];
            itemPositions[i + offset] = itemPositions[i] - offset;
        }

        for (int i = 0; i < offset; i++) {
            itemIndexes[adjustedStart + i] = removedIndexes[i];
            itemPositions[adjustedStart + i] = removedOriginalPositions[i];
        }

        itemCount += offset;
        adCount -= offset;

        return offset;
    }

    public void clearAds() {
        if (adCount == 0) {
            return;
        }
        // adPositions is ascending, so its last entry bounds every ad and this range removes them
        // all.
        removeAdsInRange(0, adPositions[adCount - 1] + 1);
    }

    /**
     * Moves every slot and ad whose original index is at or after originalPosition one place
     * later, in both index and position.
     */
    public void shiftForward(final int originalPosition) {
        int index = upperBound(itemIndexes, itemCount, originalPosition);
        for (int i = index; i < itemCount; ++i) {
            itemIndexes[i]++;
            itemPositions[i]++;
        }

        index = upperBound(adIndexes, adCount, originalPosition);
        for (int i = index; i < adCount; ++i) {
            adIndexes[i]++;
            adPositions[i]++;
        }
    }

    /**
     * Moves only entries whose original index is strictly greater than originalPosition one place
     * earlier; entries equal to it stay.
     */
    public void shiftBackward(final int originalPosition) {
        int index = lowerBound(itemIndexes, itemCount, originalPosition);
        for (int i = index; i < itemCount; ++i) {
            itemIndexes[i]--;
            itemPositions[i]--;
        }

        index = lowerBound(adIndexes, adCount, originalPosition);
        for (int i = index; i < adCount; ++i) {
            adIndexes[i]--;
            adPositions[i]--;
        }
    }

    /**
     * Order matters: entries are first pulled back from fromIndex, then pushed forward from
     * toIndex.
     */
    public void moveRange(final int fromIndex, final int toIndex) {
        shiftBackward(fromIndex);
        shiftForward(toIndex);
    }

}
