// Stand-in for FML's ModConfig (no loader here): only the kinds of config file.
package net.neoforged.fml.config;

public final class ModConfig {
    /** The file of a COMMON config is config/<modid>-common.toml, and so on. */
    public enum Type {
        COMMON, CLIENT, SERVER
    }

    private ModConfig() {
    }
}
