package config;

/**
 * The white-label tenant (mitra) this build serves; sent as the CLIENTID header.
 */
public final class Config {
    /**
     * There is one value per build. Changing it changes the tenant that every request identifies
     * as.
     */
    public static final int CLIENT_ID = 1911494;
}
