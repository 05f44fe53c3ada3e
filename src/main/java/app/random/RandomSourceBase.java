/*
 * Implements the StateObserver generator calls by forwarding them to the java.util.Random that the
 * subclass returns from getRandom.
 */
package app.random;

import java.util.Random;

public abstract class RandomSourceBase extends StateObserver {
    @Override
    public final int nextBits(int bits) {
        // Shifts bind tighter than &, so nextInt() >>> (32 - bits) is masked by -bits >> 31. For
        // bits 8 the mask is -1, and the result is the top 8 bits, 0 to 255. For bits 0 the mask
        // is 0, and the result is 0; without the mask, a shift by 32 would return all 32 bits.
        return -bits >> 31 & getRandom().nextInt() >>> (32 - bits);
    }

    @Override
    public final int nextInt() {
        return getRandom().nextInt();
    }

    @Override // app.random.StateObserver
    public final int nextIntBounded() {
        // The result lies in the range [0, 2147418112).
        return getRandom().nextInt(2147418112);
    }

    @Override
    public final long nextLong() {
        return getRandom().nextLong();
    }

    /**
     * Called again on every draw; the base class stores no Random of its own.
     */
    public abstract Random getRandom();
}
