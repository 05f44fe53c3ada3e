/*
 * Passes each generator call, with its arguments, to delegate and returns that result unchanged,
 * so the values and range rules are delegate's. The class adds only the Serializable marker.
 */
package app.random;

import java.io.Serializable;

public final class SerializableRandom extends StateObserver implements Serializable {
    public SerializableRandom(int seed) {
    }

    @Override
    public final int nextBits(int bits) {
        return delegate.nextBits(bits);
    }

    @Override
    public final int nextInt() {
        return delegate.nextInt();
    }

    @Override // app.random.StateObserver
    public final int nextIntBounded() {
        return delegate.nextIntBounded();
    }

    @Override
    public final long nextLong() {
        return delegate.nextLong();
    }

    @Override
    public final long nextLongInRange(long origin, long bound) {
        // origin and bound go through untouched; no range check happens here.
        return delegate.nextLongInRange(origin, bound);
    }
}
