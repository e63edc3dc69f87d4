// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit.event;

public class EventException extends Exception {
    public EventException(Throwable cause) {
        super(cause);
    }
}
