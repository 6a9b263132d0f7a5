/*
 * Describes one element of a story scene: what it shows (sprite, animation, text, particle effect,
 * light), its in and out transitions, and the timed instances in which it appears. Static helpers
 * turn strings into transition types and colours. Another helper gives the rectangle between two
 * consecutive instances by linear interpolation on the state time.
 */
package com.velledex.sokos.stories;

import box2dLight.Light;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public class StoryElement {
    public String name;
    public Sprite sprite;
    public Animation<TextureRegion> animation;
    public Color color;
    public String text;
    public Vector2 textSize;
    public Vector2 textPosition;
    public ParticleEffect particleEffect;
    public TransitionType tranIn;
    public TransitionType tranOut;
    Light light;
    public ArrayList<StoryElementInstance> instances = new ArrayList<>();
    public StoryElementInstance currentInstance = null;
    public float stateTime = 0f;
    public boolean flipped = false;
    public boolean isCamera = false;
    public boolean noRatio = false;
    public Float shake = null;

    public StoryElement(String name) {
        this.name = name;
    }

    /**
     * Matching is exact and case-sensitive, and any other string yields null. A null argument
     * throws because equals is called on it.
     */
    public static TransitionType getTransitionType(String transition) {
        return transition.equals("fade") ?
                TransitionType.FADE :
                transition.equals("typewriter") ?
                        TransitionType.TYPEWRITER :
                        null;
    }

    /**
     * Only the six listed uppercase names are recognised, and any other string gives null.
     */
    public static Color getColor(String color) {
        return color.equals("BLACK") ?
                Color.BLACK :
                color.equals("DARK_GRAY") ?
                        Color.DARK_GRAY :
                        color.equals("GRAY") ?
                                Color.GRAY :
                                color.equals("BLUE") ?
                                        Color.BLUE :
                                        color.equals("WHITE") ?
                                                Color.WHITE :
                                                color.equals("PINK") ?
                                                        Color.PINK :
                                                        null;
    }

    public static Rectangle calculateTransitionRectangle(StoryElementInstance instanceOld, StoryElementInstance instanceNew, float stateTime) {
        // Fraction of the gap between the old instance's end and the new one's begin, with no
        // clamping: old end 2, new begin 4 and stateTime 3 give 0.5, while times outside the gap
        // extrapolate beyond either rectangle.
        float transitionIndex = (stateTime - instanceOld.end_at) / (instanceNew.begin_at - instanceOld.end_at);

        // Position moves linearly from old to new: with index 0.5, x going from 0 to 10 gives 5,
        // and size below follows the same rule.
        Vector2 position = new Vector2(instanceOld.rectangle.x, instanceOld.rectangle.y).add(
                new Vector2(instanceNew.rectangle.x - instanceOld.rectangle.x, instanceNew.rectangle.y - instanceOld.rectangle.y).scl(transitionIndex)
        );

        Vector2 size = new Vector2(instanceOld.rectangle.width, instanceOld.rectangle.height).add(
                new Vector2(instanceNew.rectangle.width - instanceOld.rectangle.width, instanceNew.rectangle.height - instanceOld.rectangle.height).scl(transitionIndex)
        );

        return new Rectangle(position.x, position.y, size.x, size.y);
    }

    public enum TransitionType {
        FADE,
        TYPEWRITER
    }
}
