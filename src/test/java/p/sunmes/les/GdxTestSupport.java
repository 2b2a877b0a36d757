/*
 * Test classes call start() once, usually from a @BeforeClass method, before touching any Gdx
 * static or creating a Stage. start() first lets HeadlessApplication fill the Gdx statics. It then
 * replaces Gdx.gl, Gdx.graphics and Gdx.files with mocks or wrappers built around the originals.
 * newStage() needs that replaced GL to construct its SpriteBatch. The static tempDir both holds
 * the folder and marks that setup is done.
 */
package p.sunmes.les;

import static org.mockito.Answers.CALLS_REAL_METHODS;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.withSettings;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

import java.io.File;
import java.io.IOException;
import java.nio.IntBuffer;

import org.mockito.stubbing.Answer;

import app.core.util.ConfigParser;

/**
 * Headless libGDX for tests: a HeadlessApplication with a mocked GL (enough for SpriteBatch and
 * Stage), user.home and the local files in a temporary folder (deleted when the JVM exits), and a
 * 720x1280 screen.
 */
public final class GdxTestSupport {
    private static File tempDir;

    /** Starts libGDX once per JVM; later calls do nothing. */
    public static synchronized void start() {
        // A non-null tempDir means setup already ran; synchronized keeps two threads from both
        // passing this check.
        if (tempDir != null) {
            return;
        }
        try {
            // If the folder can't be made, tempDir stays null and a later call tries the whole
            // setup again.
            tempDir = java.nio.file.Files.createTempDirectory("gdx-test").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        final FileHandle temp = new FileHandle(tempDir);
        // The hook deletes the folder, with everything tests wrote there, when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> temp.deleteDirectory()));
        // libGDX reads user.home once, for its external folder and preferences; it is restored
        // afterwards for the other tools in the same JVM (Robolectric finds its jars through it).
        String home = System.getProperty("user.home");
        System.setProperty("user.home", tempDir.getAbsolutePath());
        new HeadlessApplication(new ApplicationAdapter() {
        });
        System.setProperty("user.home", home);

        // stubOnly: the mocks keep no record of their calls, which would fill the heap in long rounds
        GL20 gl = mock(GL20.class, withSettings().stubOnly());
        // libGDX treats a shader or program handle of 0 as a failed creation, so the mock hands
        // out 1.
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        // Frame buffers report complete, so building one doesn't fail its status check.
        when(gl.glCheckFramebufferStatus(anyInt())).thenReturn(GL20.GL_FRAMEBUFFER_COMPLETE);
        // Writes 1 (true) into the first slot of the IntBuffer passed as third argument, which is
        // how glGetShaderiv and glGetProgramiv report a successful compile or link; queries for
        // other parameters leave the buffer untouched.
        Answer<Void> one = invocation -> {
            ((IntBuffer) invocation.getArgument(2)).put(0, 1);
            return null;
        };
        doAnswer(one).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(one).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        // Both fields point at the same mock, so code reaching GL through either one sees the
        // stubs.
        Gdx.gl = Gdx.gl20 = gl;

        // A spy of the real headless Graphics: every method keeps its real behaviour except the
        // four size getters below, which report a 720x1280 portrait screen.
        Graphics graphics = mock(Gdx.graphics.getClass(),
                withSettings().spiedInstance(Gdx.graphics).defaultAnswer(CALLS_REAL_METHODS).stubOnly());
        doReturn(720).when(graphics).getWidth();
        doReturn(1280).when(graphics).getHeight();
        doReturn(720).when(graphics).getBackBufferWidth();
        doReturn(1280).when(graphics).getBackBufferHeight();
        Gdx.graphics = graphics;

        final Files files = Gdx.files;
        final String local = tempDir.getAbsolutePath() + "/";
        // Only Local files are redirected; every other type passes through to the original Files.
        Gdx.files = new Files() {
            public FileHandle getFileHandle(String path, FileType type) {
                // Routing Local through local() keeps both ways of asking for a local file
                // pointing at the temp folder.
                return type == FileType.Local ? local(path) : files.getFileHandle(path, type);
            }
            public FileHandle classpath(String path) {
                return files.classpath(path);
            }
            public FileHandle internal(String path) {
                return files.internal(path);
            }
            public FileHandle external(String path) {
                return files.external(path);
            }
            public FileHandle absolute(String path) {
                return files.absolute(path);
            }
            public FileHandle local(String path) {
                // A local path becomes an absolute handle under the temp folder, e.g.
                // "save/a.json" gives "<temp>/save/a.json"; local ends with a slash for this
                // concatenation.
                return files.absolute(local + path);
            }
            public String getExternalStoragePath() {
                return files.getExternalStoragePath();
            }
            public boolean isExternalStorageAvailable() {
                return true;
            }
            public String getLocalStoragePath() {
                return local;
            }
            public boolean isLocalStorageAvailable() {
                return true;
            }
        };
    }

    /**
     * Null until start() has run.
     */
    public static File tempDir() {
        return tempDir;
    }

    /** A 720x1280 stage, also published as ConfigParser.stage. */
    public static Stage newStage() {
        // World size and screen size are both 720x1280, so with Scaling.fit one world unit is one
        // pixel; the true argument centres the camera at (360, 640).
        Stage stage = new Stage(new ScalingViewport(Scaling.fit, 720, 1280), new SpriteBatch());
        stage.getViewport().update(720, 1280, true);
        // Each call overwrites this static, so ConfigParser sees the last stage made.
        ConfigParser.stage = stage;
        return stage;
    }

    private GdxTestSupport() {
    }
}
