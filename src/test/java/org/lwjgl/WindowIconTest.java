/*
 * Checks that icon images loaded from disk reach the X window. WindowIcon.load takes a path prefix
 * and finds nothing before any file exists; once prefix16.png and prefix32.png are written it
 * returns both images in that order. Setting them on a window must leave 16 and 32 pixel icons in
 * the _NET_WM_ICON property read with xprop.
 */
package org.lwjgl;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.glfw.GLFWNativeX11;

public class WindowIconTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() { assertTrue(GLWindow.Init()); }

    @AfterClass
    public static void stop() { GLWindow.Terminate(); }

    @Test
    public void bothImagesReachTheWindow() throws IOException
    {
        String prefix = new File(folder.getRoot(), "icon").getPath();
        assertNull(WindowIcon.load(prefix));
        for(int size : new int[]{16, 32})
        {
            // Blank ARGB images suffice because only their sizes are checked.
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", new File(prefix + size + ".png"));
        }

        WindowIcon icon = WindowIcon.load(prefix);
        GLFWImage.Buffer images = icon.getStructBuffer();
        assertEquals(2, images.remaining());
        assertEquals(16, images.get(0).width());
        assertEquals(32, images.get(1).width());

        GLWindow.hints();
        GLWindow window = new GLWindow(new Integer[]{64, 64}, "icon");
        window.setIcon(icon);
        // GLFW copies icon pixels during the set call, so the images can be released before the
        // property is read.
        icon.release();
        String property = GLWindowTest.xprop(GLFWNativeX11.glfwGetX11Window(window.getWindowID()), "_NET_WM_ICON");
        // The property is read before destroy, since the X window no longer exists afterwards.
        window.destroy();
        assertTrue(property, property.contains("Icon (16 x 16)") && property.contains("Icon (32 x 32)"));
    }
}
