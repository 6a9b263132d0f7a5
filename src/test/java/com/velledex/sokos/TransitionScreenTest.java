/*
 * Each of the three tests builds a fresh SokosGame, hands setScreenWithTransition two mocked
 * Screens and moves time on with ScreenDriver.render, then checks which screen the game shows,
 * which mock methods ran and how many frame buffers libGDX still manages. GdxTestSupport.start
 * runs once before all tests so the libGDX statics exist. FrameBuffer.getManagedStatus counts
 * buffers across the whole run, so each test compares with the count it read just before its own
 * transition rather than with zero.
 */
package com.velledex.sokos;

import com.velledex.sokos.screens.TransitionScreen;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.velledex.sokos.ScreenDriver.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.clearInvocations;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

/**
 * The rules SokosGame.setScreenWithTransition relies on: both screens run during the transition,
 * then the new one is set and the old one disposed, and nothing of the transition is left behind.
 */
public class TransitionScreenTest {

    @BeforeClass
    public static void startGdx() {
        GdxTestSupport.start();
    }

    /**
     * libGDX lists every living frame buffer per application ("{ 2 }"); "{ }" before the first.
     */
    private static int managedFrameBuffers() {
        // Keeping only digits turns "{ 2 }" into "2", while "{ }" leaves no digits, which the next
        // line reads as zero.
        String count = FrameBuffer.getManagedStatus().replaceAll("[^0-9]", "");
        return count.isEmpty() ? 0 : Integer.parseInt(count);
    }

    @Test
    public void bothScreensRunThenTheNewIsSetAndTheOldDisposed() {
        SokosGame game = new SokosGame();
        Screen oldScreen = mock(Screen.class);
        Screen newScreen = mock(Screen.class);
        // Read before the transition starts, so the final comparison counts only buffers the
        // transition made and did not free.
        int buffersBefore = managedFrameBuffers();

        game.setScreenWithTransition(oldScreen, newScreen, TransitionScreen.TransitionScreenType.CROSSFADE);
        // After 0.9 s the transition is still running: the game's screen is the TransitionScreen
        // itself and both mocks have been rendered on at least 50 frames.
        render(game, 0.9f);
        assertSame(TransitionScreen.class, game.getScreen().getClass());
        verify(oldScreen, atLeast(50)).render(anyFloat());
        verify(newScreen, atLeast(50)).render(anyFloat());
        verify(oldScreen, never()).dispose();

        // With 0.15 s more, 1.05 s in all, the transition has ended, so the crossfade lasts
        // between 0.9 and 1.05 s.
        render(game, 0.15f);
        assertSame(newScreen, game.getScreen());
        verify(newScreen).show();
        verify(oldScreen).dispose();
        assertEquals(buffersBefore, managedFrameBuffers());
        // Forgets the old screen's earlier render calls, so the never() check below sees only
        // frames after the switch.
        clearInvocations(oldScreen);
        render(game, 0.1f);
        verify(oldScreen, never()).render(anyFloat());
    }

    @Test
    public void aPageThatMovedOnIsNotOverriddenAndTheOldIsStillDisposed() {
        final SokosGame game = new SokosGame();
        Screen oldScreen = mock(Screen.class);
        Screen newScreen = mock(Screen.class);
        final Screen laterScreen = mock(Screen.class);
        // A page shorter than the transition: it moves the game on during its first frames.
        doAnswer(invocation -> {
            game.setScreen(laterScreen);
            return null;
        }).when(newScreen).render(anyFloat());
        int buffersBefore = managedFrameBuffers();

        // 1.5 s is well past the end of the transition, yet laterScreen, set by the new screen's
        // first render, must still be shown.
        game.setScreenWithTransition(oldScreen, newScreen, TransitionScreen.TransitionScreenType.RIGHT_TO_LEFT);
        render(game, 1.5f);
        assertSame(laterScreen, game.getScreen());
        // show is never called on newScreen because the game never took it as its screen.
        verify(newScreen, never()).show();
        verify(oldScreen).dispose();
        assertEquals(buffersBefore, managedFrameBuffers());
    }

    @Test
    public void anAppResumeMidwayNeitherRestartsNorLeaks() {
        SokosGame game = new SokosGame();
        Screen oldScreen = mock(Screen.class);
        Screen newScreen = mock(Screen.class);
        int buffersBefore = managedFrameBuffers();

        // 0.5 s plus 0.55 s is the same 1.05 s that ends the crossfade in the first test, so a
        // pause and resume in between must neither restart the timing nor make new frame buffers.
        game.setScreenWithTransition(oldScreen, newScreen, TransitionScreen.TransitionScreenType.RIGHT_TO_LEFT);
        render(game, 0.5f);
        game.pause();
        game.resume();
        render(game, 0.55f);
        assertSame(newScreen, game.getScreen());
        assertEquals(buffersBefore, managedFrameBuffers());
    }
}
