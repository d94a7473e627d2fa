package app.random;

import kotlin.random.Random;

import kotlin.internal.jdk7.JDK7PlatformImplementations;
import kotlin.random.jdk8.PlatformThreadLocalRandom;

/**
 * Supplies a new PlatformThreadLocalRandom on every call, so callers never share one generator
 * instance.
 */
public class RandomProvider extends JDK7PlatformImplementations {
    @Override
    public final Random defaultPlatformRandom() {
        return new PlatformThreadLocalRandom();
    }
}
