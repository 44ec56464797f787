/*
 * Checks GLWindow against a live GLFW and an X11 display: GLFW is initialised once for the class,
 * and each test resets the hints, builds a window and reads its state back. Checks go through GLFW
 * queries, pixels read from the framebuffer, and the xprop tool reading the X window's properties.
 * The window a test keeps in the shared field is destroyed after that test, so the next test
 * starts with none.
 */
package org.lwjgl;

import static org.junit.Assert.*;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.system.MemoryUtil.NULL;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.glfw.GLFWNativeX11;
import org.lwjgl.glfw.GLFWWindowSizeCallback;

public class GLWindowTest
{
    private GLWindow window;

    @BeforeClass
    public static void start()
    {
        // The Monitor check matters because the centring and fullscreen tests compute their
        // expected sizes from it.
        assertTrue(GLWindow.Init());
        assertNotNull(GLWindow.Monitor);
    }

    @AfterClass
    public static void stop() { GLWindow.Terminate(); }

    @After
    public void destroy()
    {
        if(window != null) window.destroy();
        window = null;
    }

    private GLWindow open(int width, int height)
    {
        GLWindow.hints();
        // Hints are reset first so settings left by an earlier test don't leak in, and assigning
        // the field hands the window to destroy().
        return window = new GLWindow(new Integer[]{width, height}, "test");
    }

    /** What xprop, the X client, reads of an X window's properties. */
    static String xprop(long xid, String property) throws IOException
    {
        // Merging stderr into stdout lets an X error such as BadWindow appear in the returned
        // text.
        Process p = new ProcessBuilder("xprop", "-id", Long.toString(xid), property).redirectErrorStream(true).start();
        // The \A delimiter makes the whole output one token; empty output yields an empty string.
        try(Scanner s = new Scanner(p.getInputStream()).useDelimiter("\\A")) { return s.hasNext() ? s.next() : ""; }
    }

    private static int attrib(GLWindow window, int attrib) { return glfwGetWindowAttrib(window.getWindowID(), attrib); }

    @Test
    public void hintsShapeTheWindow()
    {
        GLWindow.hints();
        GLWindow.setGLVersion(3, 3);
        GLWindow.setDecorated(false);
        GLWindow.setAlwaysOnTop(true);
        GLWindow.setResizable(true);
        window = new GLWindow(new Integer[]{320, 240}, "hints");
        assertEquals(GLFW_FALSE, attrib(window, GLFW_DECORATED));
        assertEquals(GLFW_TRUE, attrib(window, GLFW_FLOATING));
        assertEquals(GLFW_TRUE, attrib(window, GLFW_RESIZABLE));
        // The window is still hidden because show() has not been called.
        assertEquals(GLFW_FALSE, attrib(window, GLFW_VISIBLE));
        // Major times ten plus minor packs the version into one number, so 3.3 gives 33 and 4.6
        // gives 46; a newer context than requested also passes.
        assertTrue(attrib(window, GLFW_CONTEXT_VERSION_MAJOR) * 10 + attrib(window, GLFW_CONTEXT_VERSION_MINOR) >= 33);
        assertEquals(GLFW_OPENGL_CORE_PROFILE, attrib(window, GLFW_OPENGL_PROFILE));
        window.destroy();

        // hints() starts again from the defaults, and below 3.2 there is no core profile
        GLWindow.hints();
        GLWindow.setGLVersion(2, 1);
        window = new GLWindow(new Integer[]{320, 240}, "hints");
        assertEquals(GLFW_FALSE, attrib(window, GLFW_RESIZABLE));
        assertEquals(GLFW_TRUE, attrib(window, GLFW_DECORATED));
        assertNotEquals(GLFW_OPENGL_CORE_PROFILE, attrib(window, GLFW_OPENGL_PROFILE));
    }

    @Test(expected = IllegalStateException.class)
    public void windowThatCannotBeCreatedThrows()
    {
        GLWindow.hints();
        // An OpenGL 99.0 context cannot be created, so the constructor is expected to throw.
        GLWindow.setGLVersion(99, 0);
        window = new GLWindow(new Integer[]{320, 240}, "none");
    }

    @Test
    public void openedWindowIsCentredAndKnownByItsID()
    {
        open(320, 240);
        assertEquals(320, window.getWidth());
        assertEquals(240, window.getHeight());
        int[] x = new int[1], y = new int[1];
        glfwGetWindowPos(window.getWindowID(), x, y);
        // Centred means half the leftover space: on a 1920-pixel-wide monitor x is (1920 - 320) /
        // 2 = 800.
        assertEquals((GLWindow.Monitor.width() - 320) / 2, x[0]);
        assertEquals((GLWindow.Monitor.height() - 240) / 2, y[0]);
        // The GLFW handle must map back to this very object, not a copy.
        assertSame(window, WindowInstances.getInstance(window.getWindowID()));
        List<Long> ids = new ArrayList<>();
        WindowInstances.getPointers().forEachRemaining(ids::add);
        assertTrue(ids.contains(window.getWindowID()));
    }

    private static int readRed()
    {
        // Reads the red channel of the bottom-left pixel from whichever context is current.
        ByteBuffer pixel = BufferUtils.createByteBuffer(4);
        glReadPixels(0, 0, 1, 1, GL_RGBA, GL_UNSIGNED_BYTE, pixel);
        // Masking turns the signed byte into 0 to 255, so full red reads 255 rather than -1.
        return pixel.get(0) & 0xFF;
    }

    @Test
    public void contextDrawsAndMovesToAnotherThread() throws InterruptedException
    {
        open(64, 64).createContext();
        assertNotNull(GLWindow.getCaps());
        glClearColor(1, 0, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT);
        assertEquals(255, readRed());
        // GLFW lets a context be current on one thread at a time, so it is released here before
        // the other thread takes it.
        glfwMakeContextCurrent(NULL);

        // A one-element array lets the lambda report back; -1 shows the read never ran.
        int[] red = {-1};
        Thread other = new Thread(() -> {
            window.transferContextToNewThread();
            glClearColor(0, 0, 1, 1);
            glClear(GL_COLOR_BUFFER_BIT);
            red[0] = readRed();
            glfwMakeContextCurrent(NULL);
        });
        other.start();
        other.join();
        // Clearing to blue gives red 0, which shows the other thread drew with this window's
        // context.
        assertEquals(0, red[0]);
    }

    @Test
    public void windowState() throws IOException
    {
        GLWindow.hints();
        GLWindow.setResizable(true);
        window = new GLWindow(new Integer[]{320, 240}, "state");
        // The X window id lets xprop check what the X server holds, apart from GLFW's own values.
        long xid = GLFWNativeX11.glfwGetX11Window(window.getWindowID());
        window.setTitle("renamed");
        assertTrue(xprop(xid, "WM_NAME").contains("\"renamed\""));
        window.setSize(400, 300);
        assertEquals(400, window.getWidth());
        assertEquals(300, window.getHeight());
        window.setSizeConstraints(100, 110, 500, 510);
        String hints = xprop(xid, "WM_NORMAL_HINTS");
        // Passing the xprop output as the message shows it whenever either size is missing.
        assertTrue(hints, hints.contains("minimum size: 100 by 110") && hints.contains("maximum size: 500 by 510"));
        window.setScreenPosition(10, 20);
        int[] x = new int[1], y = new int[1];
        glfwGetWindowPos(window.getWindowID(), x, y);
        assertEquals(10, x[0]);
        assertEquals(20, y[0]);

        window.show();
        assertEquals(GLFW_TRUE, attrib(window, GLFW_VISIBLE));
        window.hide();
        assertEquals(GLFW_FALSE, attrib(window, GLFW_VISIBLE));

        assertFalse(window.isCloseRequested());
        window.close();
        assertTrue(window.isCloseRequested());

        window.destroy();
        // Clearing the field stops the @After method from destroying the window a second time.
        window = null;
        // Asking about the old id must fail with BadWindow once the X window is gone.
        assertTrue(xprop(xid, "WM_NAME").contains("BadWindow"));
    }

    @Test
    public void mouseAndKeys()
    {
        open(320, 240).show();
        window.setMousePosition(30, 40);
        assertEquals(30, window.getMouseX());
        assertEquals(40, window.getMouseY());
        window.centerMouse();
        // The centre of a 320 by 240 window is (160, 120).
        assertEquals(160, window.getMouseX());
        assertEquals(120, window.getMouseY());

        assertFalse(window.isMouseHidden());
        window.toggleCursor();
        assertTrue(window.isMouseHidden());
        window.toggleCursor();
        assertFalse(window.isMouseHidden());

        assertFalse(window.isKeyDown(GLFW_KEY_ESCAPE));
        assertFalse(window.isMouseButtonDown(GLFW_MOUSE_BUTTON_LEFT));
    }

    @Test
    public void fullscreenAndBack()
    {
        open(320, 240);
        window.toggleFullscreen();
        assertTrue(window.isFullscreen());
        assertEquals(GLWindow.Monitor.width(), window.getWidth());
        assertEquals(GLWindow.Monitor.height(), window.getHeight());

        // each window keeps its own fullscreen state
        GLWindow second = new GLWindow(new Integer[]{200, 100}, "second");
        assertFalse(second.isFullscreen());
        second.toggleFullscreen();
        assertTrue(second.isFullscreen());
        second.toggleFullscreen();
        // Leaving fullscreen must restore this window's own 200 by 100 size, not the first
        // window's.
        assertEquals(200, second.getWidth());
        assertEquals(100, second.getHeight());
        second.destroy();

        window.toggleFullscreen();
        assertFalse(window.isFullscreen());
        assertEquals(320, window.getWidth());
        assertEquals(240, window.getHeight());
    }

    @Test
    public void callbackIsCalledOnItsEvent()
    {
        open(320, 240);
        int[] size = new int[2];
        window.setResizeCallback(GLFWWindowSizeCallback.create((id, w, h) -> { size[0] = w; size[1] = h; }));
        window.setSize(400, 300);
        // Waits at most 50 times 0.02 = 1 second; the callback runs only while events are
        // processed, and size[0] stays 0 until it does.
        for(int i = 0; i < 50 && size[0] == 0; i++)
        {
            glfwWaitEventsTimeout(0.02);
        }
        assertEquals(400, size[0]);
        assertEquals(300, size[1]);
    }
}
