package com.velledex.sokos.elements;

import com.badlogic.gdx.math.Rectangle;

/**
 * Callbacks fired when a portal pair is created or a placeholder appears at a viewport rectangle.
 */
public interface PortalListener {

    void portalCreated(BodyData.BodyType portalType, Portal portal1, Portal portal2);
    void placeholderCreated(Portal portal, Rectangle viewportLoc);

}
