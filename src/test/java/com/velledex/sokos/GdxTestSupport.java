package com.velledex.sokos;

import com.velledex.sokos.io.ResourceManager;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.physics.box2d.Box2D;

import java.nio.IntBuffer;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Starts libGDX once per test JVM without a window: the headless backend for files, preferences and
 * audio, a GL that answers like a working one, a 1280x720 screen and an input that keeps its
 * processor. Assets are read from the working directory, which surefire sets to assets/.
 */
public final class GdxTestSupport {
    public static final int WIDTH = 1280;
    public static final int HEIGHT = 720;
    public static final float DELTA = 1 / 60f;

    private static boolean started;
    private static InputProcessor inputProcessor;

    private GdxTestSupport() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Preferences go to a folder of their own under target/, new for each run. The backend puts
        // the folder under the home directory, so it is given as the way from there.
        Path home = Paths.get(System.getProperty("user.home"));
        Path preferences = Paths.get("../target/test-prefs/" + System.nanoTime()).toAbsolutePath().normalize();
        config.preferencesDirectory = home.relativize(preferences).toString();
        new HeadlessApplication(new ApplicationAdapter() {
        }, config);

        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        when(gl.glGenTexture()).thenReturn(1);
        when(gl.glGenBuffer()).thenReturn(1);
        when(gl.glCheckFramebufferStatus(anyInt())).thenReturn(GL20.GL_FRAMEBUFFER_COMPLETE);
        doAnswer(invocation -> {
            ((IntBuffer) invocation.getArgument(2)).put(0, 1);
            return null;
        }).when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
        doAnswer(invocation -> {
            ((IntBuffer) invocation.getArgument(2)).put(0, 1);
            return null;
        }).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        Gdx.gl = gl;
        Gdx.gl20 = gl;

        Graphics graphics = mock(Graphics.class);
        when(graphics.getWidth()).thenReturn(WIDTH);
        when(graphics.getHeight()).thenReturn(HEIGHT);
        when(graphics.getBackBufferWidth()).thenReturn(WIDTH);
        when(graphics.getBackBufferHeight()).thenReturn(HEIGHT);
        when(graphics.getDeltaTime()).thenReturn(DELTA);
        when(graphics.getGL20()).thenReturn(gl);
        when(graphics.newCursor(any(), anyInt(), anyInt())).thenReturn(mock(Cursor.class));
        Gdx.graphics = graphics;

        Input input = mock(Input.class);
        doAnswer(invocation -> {
            inputProcessor = invocation.getArgument(0);
            return null;
        }).when(input).setInputProcessor(any());
        when(input.getInputProcessor()).thenAnswer(invocation -> inputProcessor);
        Gdx.input = input;

        Box2D.init();
        ResourceManager.setInternalStoragePath("");
        started = true;
    }
}
