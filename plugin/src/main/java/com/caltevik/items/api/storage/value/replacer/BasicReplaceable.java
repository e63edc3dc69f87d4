/*
 * Keeps a fixed text together with the VariableReplacers added for it, in the order of the
 * addReplacer calls; a new instance has none.
 */
package com.caltevik.items.api.storage.value.replacer;

import java.util.ArrayList;
import java.util.List;

/**
 * Text with the replacers that resolve it.
 */
public abstract class BasicReplaceable {

    private final String str;
    private final List<VariableReplacer> replacers = new ArrayList<>();

    public BasicReplaceable(String str) {
        this.str = str;
    }

    public void addReplacer(VariableReplacer replacer) {
        replacers.add(replacer);
    }
}
