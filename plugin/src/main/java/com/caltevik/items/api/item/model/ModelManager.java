/*
 * Looks up item models by their name for use on stacks.
 */
package com.caltevik.items.api.item.model;

public interface ModelManager {

    Model getModel(String name);
}
