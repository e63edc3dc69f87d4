/*
 * A replaceable string that starts with one VariableReplacer reading from the given container and
 * bound to itself.
 */
package com.caltevik.items.api.storage.value.replacer;

import com.caltevik.items.api.storage.value.variables.VariableContainer;

public class VariableReplaceable extends BasicReplaceable {

    public VariableReplaceable(VariableContainer container, String str) {
        super(str);
        this.addReplacer(new VariableReplacer(container, this));
    }

    /**
     * Starts from an empty string.
     */
    public VariableReplaceable(VariableContainer container) {
        this(container, "");
    }
}
