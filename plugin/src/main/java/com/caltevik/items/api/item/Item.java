package com.caltevik.items.api.item;

import com.caltevik.items.api.item.attribute.AttributeContainer;

/**
 * An item made of Attributes, which may be grouped.
 */
public interface Item extends AttributeContainer {
}
