package com.caltevik.items.api.storage.config;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Used to easily access and save a {@link Config} object.
 */
public interface ConfigAccessor {

    /**
     * Gets if this {@link Config} exists
     * meaning that the file exists and the {@link #getConfig() config} has been loaded.
     *
     * @return true if exists.
     */
    boolean exists();

    /**
     * Reloads the {@link #getConfig() config} from file.
     *
     * @return {@code this}.
     */
    ConfigAccessor reloadConfig();

    /**
     * Gets the {@link #getConfigType()} represented by this {@link ConfigAccessor}.
     *
     * @return the {@code FileConfiguration} object representing the {@link #getConfigType()}.
     */
    FileConfiguration getConfig();

    /**
     * Saves the {@link #getConfig() config} to file.
     *
     * @return {@code this}.
     */
    ConfigAccessor saveConfig();

    /**
     * Saves the default {@link #getConfig() config} to file.
     *
     * @param override override the older {@link #getConfig() config} is present.
     *                 If not then the file is not saved.
     * @return {@code this}.
     */
    ConfigAccessor saveDefaultConfig(boolean override);

    /**
     * Gets the {@link Config} for this {@link ConfigAccessor}.
     *
     * @return the config type.
     */
    Config getConfigType();
}
