/*
 * A single callback that receives a menu item click event.
 */
package com.caltevik.heroes.attributes.menu.events;

public interface ItemClickEventHandler {

    void onItemClick(ItemClickEvent event);

}
