package com.caltevik.items.api.storage.value.variables;

/**
 * Holds the variables that a {@link com.caltevik.items.api.storage.value.replacer.VariableReplacer}
 * puts into text.
 */
public interface VariableContainer {
}
