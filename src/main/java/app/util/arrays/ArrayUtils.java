/*
 * Binary search over the first size elements of a sorted long or int array, returning the match
 * index or the bitwise complement of the insertion point.
 */
package app.util.arrays;

import app.util.Checks;

public abstract class ArrayUtils
{
    public static final int[] EMPTY_INTS = new int[ 0 ];
    public static final Object[] EMPTY_OBJECTS = new Object[ 0 ];

    public static final int binarySearch( int size, long value, long[] array )
    {
        Checks.checkNotNullParameter( "array", array );
        // With size 0, hi starts at -1, the loop is skipped and the result is ~0 = -1.
        int lo = 0, hi = size - 1;
        while( lo <= hi )
        {
            // The + binds before >>>, so this is (lo + hi) >>> 1; the unsigned shift keeps mid
            // correct even if the sum overflows.
            final int mid = lo + hi >>> 1;
            final long midItem = array[ mid ];
            if( midItem < value )
                lo = mid + 1;
            else if( midItem <= value )
                return mid;
            else
                hi = mid - 1;
        }
        // Example: searching 5 in {1, 3, 7} moves lo from 0 to 2, then hi to 1, and returns ~2 =
        // -3, which is always negative.
        return ~lo;
    }

    /**
     * Same search for int arrays; note the parameter order differs from the long version.
     */
    public static final int binarySearch( int[] array, int size, int value )
    {
        Checks.checkNotNullParameter( "array", array );
        int lo = 0, hi = size - 1;
        while( lo <= hi )
        {
            final int mid = lo + hi >>> 1;
            final int midItem = array[ mid ];
            if( midItem < value )
                lo = mid + 1;
            else if( midItem <= value )
                return mid;
            else
                hi = mid - 1;
        }
        return ~lo;
    }
}
