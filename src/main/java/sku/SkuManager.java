package sku;

import java.util.HashMap;

/** The sku configuration the server sends: the printed size ("12x12") of each sku. */
public final class SkuManager {

    private static final SkuManager instance = new SkuManager();

    public static class Config {
        public HashMap<String, String> sizesBySku = new HashMap<>();
    }

    private Config config;

    public static SkuManager getInstance() {
        return instance;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }
}
