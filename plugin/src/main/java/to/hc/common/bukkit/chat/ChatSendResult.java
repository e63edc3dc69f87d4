package to.hc.common.bukkit.chat;

/**
 * Represents the result of a components message send.
 */
public enum ChatSendResult {

    /**
     * The message was sent via. the component.
     */
    COMPONENT,

    /**
     * The message was sent via. the fallback.
     */
    FALLBACK,

    /**
     * No message was sent.
     */
    FAIL
}
