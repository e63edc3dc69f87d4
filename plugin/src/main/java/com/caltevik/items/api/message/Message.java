package com.caltevik.items.api.message;

/**
 * Defines a configurable message.
 */
public interface Message {

    /**
     * Gets the message.
     *
     * @return the message.
     */
    String getMessage();

    /**
     * Sets the message.
     *
     * @param message the message.
     */
    void setMessage(String message);

    /**
     * Gets the yaml path.
     *
     * @return the path.
     */
    String getPath();

    /**
     * Gets the default message.
     *
     * @return the default message.
     */
    String getDefault();

    /**
     * Gets the {@link #getMessage()}.
     * Calls the {@code toString()} method from the message.
     *
     * @return the message.
     */
    String toString();
}
