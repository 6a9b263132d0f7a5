package com.badlogic.gdx.graphics.g2d;

import com.badlogic.gdx.math.MathUtils;

/**
 * A copy of a particle emitter whose spawn shape is turned about the emitter's position, so that a
 * portal's particles spawn along the portal whatever its angle.
 */
public class RotatableParticleEmitter extends ParticleEmitter {
    private float ellipseRotationCos = 1;
    private float ellipseRotationSin = 0;

    public RotatableParticleEmitter(ParticleEmitter emitter) {
        super(emitter);
    }

    /**
     * Turns the spawn ellipse by the given angle in degrees, counter-clockwise.
     */
    public void setEllipseRotation(float degrees) {
        ellipseRotationCos = MathUtils.cosDeg(degrees);
        ellipseRotationSin = MathUtils.sinDeg(degrees);
    }

    /**
     * The emitter places each new or reused particle with setBounds at its spawn point; the
     * particle turns that point about the emitter's position before it is placed.
     */
    @Override
    protected Particle newParticle(Sprite sprite) {
        return new Particle(sprite) {
            @Override
            public void setBounds(float x, float y, float width, float height) {
                float emitterX = RotatableParticleEmitter.this.getX();
                float emitterY = RotatableParticleEmitter.this.getY();
                float offsetX = x + width / 2 - emitterX;
                float offsetY = y + height / 2 - emitterY;
                float rotatedX = offsetX * ellipseRotationCos - offsetY * ellipseRotationSin;
                float rotatedY = offsetX * ellipseRotationSin + offsetY * ellipseRotationCos;
                super.setBounds(emitterX + rotatedX - width / 2, emitterY + rotatedY - height / 2, width, height);
            }
        };
    }
}
