// Stand-in for Minecraft 1.21.1's RandomSource: the game's random numbers, here a java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return new JavaRandom(new Random());
    }

    /** A number from 0 (inclusive) to bound (exclusive). */
    int nextInt(int bound);

    /** A number from 0.0 (inclusive) to 1.0 (exclusive). */
    double nextDouble();

    /** A random source backed by java.util.Random. */
    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) {
            this.random = random;
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }
    }
}
