package com.caltevik.items.api.equipment;

/**
 * The Items a Player has equipped, as tracked by the {@link EquipmentManager}.
 */
public interface Equipment {
}
