package com.caltevik.items.api.item.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Consumer;

/**
 * Something that holds Attributes, some of which may hold Attributes of their own.
 */
public interface AttributeContainer {

    /**
     * Gets the Attributes held directly by this container
     *
     * @return the attributes
     */
    Collection<? extends Attribute> getAttributes();

    /**
     * Gets every Attribute of the given class held by this container or by the containers in it,
     * at any depth
     *
     * @param clazz class of the attributes
     * @return the matching attributes, outer ones before those nested in them
     */
    default <T extends Attribute<T>> Collection<T> getAttributesDeep(Class<T> clazz) {
        // A new list on each call, filled in the order forEachDeep visits.
        Collection<T> attributes = new ArrayList<>();
        forEachDeep(clazz, attributes::add);
        return attributes;
    }

    /**
     * Passes every Attribute of the given class held by this container or by the containers in
     * it, at any depth, to the consumer
     *
     * @param clazz    class of the attributes
     * @param consumer receives each matching attribute
     */
    default <T extends Attribute<T>> void forEachDeep(Class<T> clazz, Consumer<T> consumer) {
        for (Attribute attribute : getAttributes()) {
            if (clazz.isInstance(attribute)) {
                consumer.accept(clazz.cast(attribute));
            }
            // Not an else branch: a matching attribute that is also a container is still searched,
            // and it reaches the consumer before anything nested in it.
            if (attribute instanceof AttributeContainer) {
                ((AttributeContainer) attribute).forEachDeep(clazz, consumer);
            }
        }
    }

}
