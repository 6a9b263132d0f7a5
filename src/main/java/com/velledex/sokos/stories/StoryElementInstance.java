/*
 * Holds one timed placement of a story element: its rectangle and the begin and end times used
 * when interpolating between instances.
 */
package com.velledex.sokos.stories;

import com.badlogic.gdx.math.Rectangle;

public class StoryElementInstance {
    public Float end_at;
    public int instanceIndex;
    public Rectangle rectangle;
    public Float begin_at;

    public StoryElementInstance(int instanceIndex, Rectangle rectangle, Float begin_at, Float end_at) {
        this.instanceIndex = instanceIndex;
        this.rectangle = rectangle;
        this.begin_at = begin_at;
        this.end_at = end_at;
    }
}
