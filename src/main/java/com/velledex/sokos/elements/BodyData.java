/*
 * Holds the per-body state that contact handling and drawing read: a type tag, hard and lightened
 * flags, the owning element and a rectangle whose size is stored but whose position is recomputed
 * from the element's physics body. The element passes itself in when it creates its body, so the
 * data can reach the live body through it. New data starts not hard and lightened, and the element
 * sets the flags it needs after construction.
 */
package com.velledex.sokos.elements;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * This is the body data of a body element.
 */
public class BodyData {
    private BodyElement bodyElement;
    private Rectangle rectangle;

    private boolean hard;
    private boolean lightened;
    private BodyType type;

    protected float scale = 1f;

    public BodyData(BodyType type, Rectangle rectangle, BodyElement bodyElement) {
        this.hard = false;
        this.lightened = true;

        this.type = type;

        this.bodyElement = bodyElement;

        this.rectangle = rectangle;
    }

    public BodyElement getBodyElement() {
        return bodyElement;
    }

    public boolean isHard() {
        return hard;
    }

    public void setHard(boolean hard) {
        this.hard = hard;
    }

    public boolean isLightened() {
        return lightened;
    }

    public void setLightened(boolean lightened) {
        this.lightened = lightened;
    }

    public BodyType getType() {
        return type;
    }

    public void setType(BodyType type) {
        this.type = type;
    }

    /**
     * Returns a new rectangle with the stored size, placed so that the body's current position is
     * its centre; a 2 by 4 rectangle on a body at (5, 5) comes out at x 4, y 3. The stored
     * rectangle is never moved, and the element must already have a body.
     */
    public Rectangle getRectangle() {
        Rectangle rectangle = new Rectangle(this.rectangle);
        Vector2 position = new Vector2(
                getBodyElement().getBody().getPosition().x - rectangle.width / 2,
                getBodyElement().getBody().getPosition().y - rectangle.height / 2
        );

        rectangle.setPosition(position);

        return rectangle;
    }

    public void setRectangle(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    public float getScale() {
        return scale;
    }

    /**
     * This sets the body type by which you can later select what do to when it collides with another object
     */
    public enum BodyType {
        SOKO, GROUND, PORTAL_1, PORTAL_2, PORTAL_PLACEHOLDER, DOOR, KEY, FIRE, PHORG, PHORG_LIMIT, WORM, WORM_ACTIVATOR, STICKY_GROUND, EXIT, MOVING_TREADMILL, CHECKPOINT, SPAWNINGPORTAL_ACTIVATOR, SMOKE, BUTTON, DROP, MUSHROOM, ROCK, BUTTONDOOR, PAGE, KING_PHORG, FIREBALL, MOVING_GROUND
    }
}
