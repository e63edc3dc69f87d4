package com.caltevik.items.api.storage.value.replacer;

import com.caltevik.items.api.storage.value.variables.VariableContainer;

/**
 * Resolves the variables of a {@link VariableReplaceable} from a {@link VariableContainer}.
 */
public class VariableReplacer {

    private final VariableContainer container;
    private final VariableReplaceable replaceable;

    /**
     * One container is paired with one replaceable, and both stay fixed for the replacer's life.
     */
    public VariableReplacer(VariableContainer container, VariableReplaceable replaceable) {
        this.container = container;
        this.replaceable = replaceable;
    }
}
