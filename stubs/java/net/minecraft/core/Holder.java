// Stand-in for Minecraft 1.21.1's Holder: a reference to a value (here always a direct one).
package net.minecraft.core;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** Holds the value itself; two direct holders of the same value are equal. */
    record Direct<T>(T value) implements Holder<T> {
    }
}
