/*
 * Serves random ints from one shared Random: unbounded non-negative values, bounded values by
 * remainder, and arrays holding each value of a range once in random order.
 */
package bratania.android.lockpattern.util;

import bratania.android.lockpattern.collect.Lists;

import java.util.List;
import java.util.Random;

/**
 * Random utilities.
 */
public class Randoms {

    private Randoms() {
    }

    private static final Random RANDOM;
    static {
        RANDOM = new Random();
    }

    public static int randInt() {
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    public static int randInt(int bound) {
        // A bound of zero or less gives 0; otherwise the result is in 0 to bound minus 1, so with
        // bound 3 a draw of 10 gives 1.
        return bound > 0 ? randInt() % bound : 0;
    }

    public static int[] randIntArray(int start, int end) {
        if (end <= start)
            return new int[0];
        List<Integer> input = Lists.newArrayList();
        for (int i = start; i < end; i++)
            input.add(i);
        int[] result = new int[input.size()];
        int index;
        // Each pass takes one remaining value and removes it, so start 2 and end 5 give 2, 3 and 4
        // in some order.
        for (int i = 0; i < result.length; i++) {
            index = randInt(input.size());
            result[i] = input.get(index);
            input.remove(index);
        }
        return result;
    }

    public static int[] randIntArray(int numberToGenerate) {
        return randIntArray(0, numberToGenerate);
    }
}
