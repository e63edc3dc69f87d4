package com.caltevik.items.api.storage.config;

/**
 * Holds the file name of a config.
 */
public interface Config {

    /**
     * Gets the file name of the config.
     *
     * @return the file name.
     */
    String getFileName();
}
