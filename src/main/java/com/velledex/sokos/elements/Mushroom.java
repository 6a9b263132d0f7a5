/*
 * Places a red or blue mushroom: a dynamic sensor body with a matching sprite and a coloured point
 * light, registered with the stage as the MUSHROOM body type. Callers read its colour through
 * getType, and act keeps the light at the top centre of the body's rectangle. It does nothing
 * itself on contact.
 */
package com.velledex.sokos.elements;

import box2dLight.Light;
import box2dLight.PointLight;

import com.velledex.sokos.GameStage;
import com.velledex.sokos.io.ResourceManager;
import com.velledex.sokos.screens.GameScreen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class Mushroom implements BodyElement {
    
    public Mushroom(World world, GameStage stage, GameScreen screen, Rectangle rectangle, MushroomType mushroomType) {
        this.world = world;
        this.stage = stage;
        this.screen = screen;

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // The body sits at the rectangle's centre, because Box2D positions bodies by their centre.
        bodyDef.position.set(new Vector2(rectangle.x + (rectangle.width) / 2, rectangle.y + (rectangle.height) / 2));
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(rectangle.width / 2, rectangle.height / 2);
        this.body = world.createBody(bodyDef);
        Fixture fix = body.createFixture(shape, 0f);
        // A sensor with zero density: it reports overlaps but pushes nothing.
        fix.setSensor(true);
        shape.dispose();

        this.bodyData = new BodyData(BodyData.BodyType.MUSHROOM, rectangle, this);
        body.setUserData(bodyData);
        stage.addBodyData(body, bodyData);
        this.type = mushroomType;
        
        // Each type has its own branch, which sets both the sprite and a half-transparent light of
        // its colour (100 rays, distance 10) above the top centre. The two branches differ only in
        // colour and texture.
        if(mushroomType == MushroomType.RED) {
            sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_MUSHROOM_RED);
            this.light = new PointLight(stage.getRayHandler(), 100, new Color(1f, 0f, 0f, 0.5f),
                    10f, rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height);
        }
        if(mushroomType == MushroomType.BLUE) {
            sprite = ResourceManager.getSpriteFromAtlas(ResourceManager.TEXTURE_MUSHROOM_BLUE);
            this.light = new PointLight(stage.getRayHandler(), 100, new Color(0f, 0f, 1f, 0.5f),
                    10f, rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height);
        }
    }

    private final World world;
    private GameStage stage;
    private final GameScreen screen;
    private final Body body;
    private BodyData bodyData;
    private Sprite sprite;
    private MushroomType type;
    private PointLight light;

    @Override
    public BodyData getBodyData() {
        return bodyData;
    }

    @Override
    public Body getBody() {
        return body;
    }

    @Override
    public Sprite getSprite() {
        return this.sprite;
    }

    @Override
    public ParticleEffect getParticleEffect() {
        return null;
    }

    @Override
    public Light getLight() {
        return this.light;
    }

    @Override
    public Music getSound() {
        return null;
    }

    @Override
    public void handleContact(Contact contact, BodyData thisBodyData) {
    }

    @Override
    public GameStage getStage() {
        return stage;
    }

    @Override
    public World getWorld() {
        return null;
    }

    @Override
    public void act() {
        // Follows the rectangle stored in bodyData, not the physics body's position, so the light
        // moves only when that rectangle changes.
        Rectangle rectangle = getBodyData().getRectangle();
        this.light.setPosition(rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height);
    }
    
    public enum MushroomType {
        RED,
        BLUE
    }

    /**
     * Reports the colour chosen at construction, which also picked the sprite and light.
     */
    public MushroomType getType() {
        return this.type;
    }
}
