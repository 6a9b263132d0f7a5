package com.velledex.sokos.elements;

/**
 * This is the body that can animate any {@link BodyElement}
 */
public abstract class AnimatedBodyElement implements BodyElement {

    private float currentDecelerationFactor = 4f;

    /**
     * This sets the deceleration factor used by the animation
     * @param decelerationFactor the value from which the deceleration factor is computed
     */
    public void setAnimationSpeed(float decelerationFactor){
        // Maps the given value linearly onto the factor: 1 gives 1, 6 gives 2 and 16 gives 4, the
        // default.
        this.currentDecelerationFactor = (decelerationFactor - 1) * 3f / 15f + 1f;
    }

    public float getCurrentDecelerationFactor() {
        return currentDecelerationFactor;
    }

}
