/*
 * Checks that RotatableParticleEmitter turns the spawn ellipse of the emitter it wraps. A plain
 * ParticleEmitter is set up to spawn many long-lived particles on the outline of an almost flat
 * ellipse. It is then wrapped, turned, placed and updated once, and the test checks where every
 * particle is.
 */
package com.badlogic.gdx.graphics.g2d;

import com.velledex.sokos.GdxTestSupport;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RotatableParticleEmitterTest {

    /**
     * Started once for the class, before any Texture below is made.
     */
    @BeforeClass
    public static void startGdx() {
        GdxTestSupport.start();
    }

    /**
     * A flat spawn ellipse 10 wide turned by 90 degrees spawns every particle on a vertical line
     * through the emitter's position, within 5 of it.
     */
    @Test
    public void particlesSpawnOnTheTurnedEllipse() {
        ParticleEmitter emitter = new ParticleEmitter();
        emitter.setMaxParticleCount(50);
        emitter.setSprites(new Array<>(new Sprite[]{new Sprite(new Texture(new Pixmap(2, 2, Pixmap.Format.RGBA8888)))}));
        // At 1000 particles a second, the 0.05 s update below spawns about 50, which is also the
        // cap set above; the test only needs more than 10.
        emitter.getEmission().setHigh(1000);
        emitter.getLife().setHigh(1000);
        emitter.getDuration().setLow(1000);
        emitter.getSpawnShape().setShape(ParticleEmitter.SpawnShape.ellipse);
        emitter.getSpawnShape().setEdges(true);
        emitter.getSpawnWidth().setHigh(10);
        emitter.getSpawnHeight().setHigh(0.01f);
        emitter.setContinuous(true);

        RotatableParticleEmitter rotatable = new RotatableParticleEmitter(emitter);
        rotatable.setEllipseRotation(90);
        rotatable.setPosition(100, 200);
        rotatable.start();
        rotatable.update(0.05f);

        assertTrue(rotatable.getActiveCount() > 10);
        float highest = 0;
        // Particles live for a second, so every one spawned so far is still where it spawned.
        for (Sprite particle : rotatable.getParticles()) {
            // The particle array can hold empty slots, which are skipped.
            if (particle != null) {
                float x = particle.getX() + particle.getWidth() / 2;
                float y = particle.getY() + particle.getHeight() / 2;
                assertEquals(100, x, 0.1f);
                assertEquals(200, y, 5.01f);
                highest = Math.max(highest, Math.abs(y - 200));
            }
        }
        // Makes sure the particles are spread along the turned axis and not all at the centre,
        // where the bounds above alone would also pass.
        assertTrue(highest > 2);
    }
}
