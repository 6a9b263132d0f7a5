package com.badlogic.gdx.graphics.g2d;

// SKELETON
public class RotatableParticleEmitter extends ParticleEmitter {

    public RotatableParticleEmitter(ParticleEmitter emitter) {
        super(emitter);
    }

    public void setEllipseRotation(float degrees) {
    }
}
