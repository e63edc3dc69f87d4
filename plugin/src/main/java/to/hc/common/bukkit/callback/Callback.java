package to.hc.common.bukkit.callback;

import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import org.bukkit.command.CommandSender;

/**
 * A special implementation of a Consumer that is used to invoke a callback which was made through
 * a command which was available to anyone who could see it.
 *
 * Callbacks can be one time use.  (In-) valid after 10 minutes.
 */
public abstract class Callback implements Consumer<CommandSender> {

    // The /callback command.
    public static final String COMMAND = "/callback ";

    // The unique id used to identify this callback.
    private UUID uniqueId;

    /**
     * Assigned by the registry's cache loader when the callback is first registered.
     */
    protected void setUniqueId(@Nonnull UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Marks this callback as used. Used to prevent callbacks from being re-invoked before they
     * expire.
     */
    public void markUsed() {
        // Removes both directions of the registry mapping, so a later click on the same id finds
        // nothing.
        CallbackRegistry.get().remove(uniqueId);
    }

}
