package app.random;

import kotlin.random.Random;

import platform.RandomProviderBase;
import rng.DefaultRandom;

/**
 * Supplies a new DefaultRandom on every call, so callers never share one generator instance.
 */
public class RandomProvider extends RandomProviderBase {
    @Override
    public final Random newRandom() {
        return new DefaultRandom();
    }
}
