/*
 * Runs a minimal render loop: GLFW is set up and hinted before the window is built, and the
 * context is created before any GL call. Frames repeat until Escape's release or the window's
 * close request ends the loop, and the window is destroyed before GLFW is terminated.
 */
package example;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.*;

import org.lwjgl.GLWindow;
import org.lwjgl.glfw.GLFWKeyCallback;

/** Opens a window, clears it to a colour each frame, and ends on Escape or when the window is closed. */
public class Example
{
    public static void main(String[] args)
    {
        if(!GLWindow.Init())
        {
            throw new IllegalStateException("Unable to initialize GLFW");
        }
        GLWindow.hints();
        GLWindow.setGLVersion(3, 3);
        GLWindow window = new GLWindow(new Integer[]{640, 480}, "GLWindow example");
        window.createContext();
        window.setVSync(true);
        // The callback only asks the window to close, so the current frame finishes before the
        // loop test sees it.
        window.setKeyCallback(GLFWKeyCallback.create((id, key, scancode, action, mods) -> {
            if(key == GLFW_KEY_ESCAPE && action == GLFW_RELEASE)
            {
                window.close();
            }
        }));
        window.show();

        while(!window.isCloseRequested())
        {
            glClearColor(0.2f, 0.4f, 0.6f, 1f);
            glClear(GL_COLOR_BUFFER_BIT);
            window.update();
            // Without polling, no key or close event is handled and the loop would never end.
            glfwPollEvents();
        }
        window.destroy();
        GLWindow.Terminate();
    }
}
