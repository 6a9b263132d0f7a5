/*
 * The contract for every body placed on a stage: it gives the physics body, its BodyData and its
 * render assets, reacts to a Contact given another BodyData, and takes a per-step act call.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;

import com.velledex.sokos.GameStage;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.World;

/**
 * This is the interface for all the bodies that appear in the stage.
 */
public interface BodyElement {
    BodyData getBodyData();

    Body getBody();

    Sprite getSprite();

    ParticleEffect getParticleEffect();

    Light getLight();

    Music getSound();

    void handleContact(Contact contact, BodyData dirFrom);

    GameStage getStage();

    World getWorld();

    void act();
}
