/*
 * Wraps one GLFW window and its OpenGL context, with static helpers that set library-wide state.
 * Init must run first: it starts GLFW and caches the primary monitor's video mode, which the
 * constructor, centering and fullscreen code all read. The static hint methods only affect the
 * next window created, so call them before the constructor. Size and cursor queries refill small
 * reusable buffers on each call instead of caching values. Each new window registers itself with
 * WindowInstances under its GLFW handle.
 */
package org.lwjgl;

import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL11.GL_FALSE;
import static org.lwjgl.opengl.GL11.GL_TRUE;
import static org.lwjgl.system.MemoryUtil.NULL;

import java.nio.DoubleBuffer;
import java.nio.IntBuffer;

import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWKeyCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;
import org.lwjgl.glfw.GLFWScrollCallback;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.glfw.GLFWWindowCloseCallback;
import org.lwjgl.glfw.GLFWWindowFocusCallback;
import org.lwjgl.glfw.GLFWWindowSizeCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GLCapabilities;

public class GLWindow { 
    /**
     * Raw GLFW handle, boxed as Long; every GLFW call here unboxes it.
     */
    Long WindowID;
    public static GLFWVidMode Monitor;
    private boolean fullscreen;
    /**
     * Stays NULL, so the constructor always creates a windowed window; fullscreen is entered later
     * through toggleFullscreen.
     */
    private static long fullscreenMonitor;
    /**
     * Shared by all windows, so it holds the capabilities from the most recent createContext call,
     * or null before any.
     */
    private static GLCapabilities caps;
    
    /**
     * One-element buffers that GLFW writes into, reused by every size and cursor query so those
     * queries allocate nothing.
     */
    private IntBuffer W;
    private IntBuffer H;
    private DoubleBuffer mX;
    private DoubleBuffer mY;

    private int prevW, prevH;
    private String title;    
    
    public static boolean Init()
    {
        if(!glfwInit())
        {
            return false;
        }else
        {
            // Cached once here; a monitor or mode change after Init is not seen by centerOnScreen
            // or toggleFullscreen.
            Monitor = glfwGetVideoMode(glfwGetPrimaryMonitor());
            fullscreenMonitor = NULL;
            glfwSetErrorCallback(GLFWErrorCallback.createPrint(System.err));
            return true;
        }         
    }
    
    public GLWindow(Integer Size[], String title)
    {
        // Size[0] is the width and Size[1] the height; the current window hints apply to this
        // window.
        WindowID = glfwCreateWindow(Size[0], Size[1], title, fullscreenMonitor, NULL);
        // A zero handle means GLFW failed; the error callback installed by Init has already
        // printed the reason.
        if ( WindowID == NULL )
        {
            throw new IllegalStateException("Failed to create window");
        }
        this.title = title;
        
        createBuffers();  
        // Buffers must exist before this, because centering reads the size through them.
        centerOnScreen();
        WindowInstances.addPointer(this);
    }
    
    
    public Long getWindowID()
    {
        return WindowID;
    }
    
    public void createContext()
    {
        glfwMakeContextCurrent(WindowID);
        // Queries the functions of the context now current on this thread and stores them for
        // transferContextToNewThread.
        caps = GL.createCapabilities();
    }
    
    public void transferContextToNewThread()
    {
        glfwMakeContextCurrent(WindowID);
        // Reuses the capabilities from createContext instead of querying again, so createContext
        // must have run first.
        GL.setCapabilities(caps);
    }
    
    public void show()
    {
        glfwShowWindow(WindowID);
    }
    
    public void hide()
    {
        glfwHideWindow(WindowID);
    }
    
    public void destroy()
    {
        Callbacks.glfwFreeCallbacks(WindowID);
        glfwDestroyWindow(WindowID);
    }
    
    public void centerOnScreen()
    {
        // For example, a 1920x1080 monitor and an 800x600 window give position (560, 240).
        glfwSetWindowPos(WindowID, (Monitor.width() - this.getWidth()) / 2, (Monitor.height() - this.getHeight()) / 2);
    }
    
    public void centerMouse()
    {
        glfwSetCursorPos(WindowID, this.getWidth() / 2, this.getHeight() / 2);
    }    
    
    public void toggleCursor()
    {
        // Only the hidden mode counts as hidden, so any other mode, including disabled, switches
        // to hidden.
        if(isMouseHidden())
        {
            glfwSetInputMode(WindowID, GLFW_CURSOR, GLFW_CURSOR_NORMAL); 
            
        }else
        {
            glfwSetInputMode(WindowID, GLFW_CURSOR, GLFW_CURSOR_HIDDEN);
        }
    }
    
    public boolean isKeyDown(int key)
    {
        return glfwGetKey(WindowID, key) == GLFW_PRESS;
    }

    public boolean isMouseButtonDown(int btn) 
    { 
        return glfwGetMouseButton(WindowID, btn) == GLFW_PRESS;
    }    
    
    private void createBuffers()
    {
        W = BufferUtils.createIntBuffer(1);
        H = BufferUtils.createIntBuffer(1);
        
        mX = BufferUtils.createDoubleBuffer(1);
        mY = BufferUtils.createDoubleBuffer(1);
    }
    
    private void updateSize()
    {
        // Resets position to 0 so GLFW writes into index 0, which the getters read with absolute
        // get(0).
        W.clear();
        H.clear();
        glfwGetWindowSize(WindowID, W, H);
    }
    
    private void updateMousePos()
    {
        mX.clear();
        mY.clear();
        glfwGetCursorPos(WindowID, mX, mY);
    }

    public void setTitle(String title) 
    { 
        glfwSetWindowTitle(this.getWindowID(), title);
        this.title = title;
    }

    public String getTitle() 
    { 
        return this.title;
    }

    public int getWidth() 
    { 
        this.updateSize();
        return W.get(0);
    }

    public int getHeight() 
    {
        this.updateSize();
        return H.get(0);
    }

    public void setSize(int width, int height){glfwSetWindowSize(this.getWindowID(), width, height);}

    public boolean isMouseHidden() 
    {   
        return glfwGetInputMode(WindowID, GLFW_CURSOR) == GLFW_CURSOR_HIDDEN;   
    }

    public int getMouseX() 
    { 
        this.updateMousePos();
        // The double is truncated toward zero, so 12.7 gives 12 and -0.5 gives 0.
        return (int)mX.get(0);
    }

    public int getMouseY() 
    { 
        this.updateMousePos();
        return (int)mY.get(0);
    }

    public void setIcon(WindowIcon icon) {glfwSetWindowIcon(WindowID, icon.getStructBuffer());}

    public void update() {glfwSwapBuffers(WindowID); }

    public void close() {glfwSetWindowShouldClose(WindowID, true);}

    public boolean isCloseRequested() {return glfwWindowShouldClose(WindowID);}

    public boolean isFullscreen() { return fullscreen;}

    public void setSizeConstraints(int minWidth, int minHeight, int maxWidth, int maxHeight) 
    {
        glfwSetWindowSizeLimits(WindowID, minWidth, minHeight, maxWidth, maxHeight);
    }

    public void setScreenPosition(int x, int y) 
    {
        glfwSetWindowPos(WindowID, x, y);
    }

    public void setMousePosition(int x, int y) 
    {
        glfwSetCursorPos(WindowID, x, y);
    }

    public void setVSync(boolean enabled) 
    {
        // GLFW applies the interval to the context current on the calling thread, not to this
        // window's handle.
        glfwSwapInterval((enabled ? 1 : 0));
    }

    public void toggleFullscreen() 
    { 
        // The flag flips first, so the branch below acts on the new state.
        fullscreen = !fullscreen;
        this.hide();
        if(fullscreen)
        {
            // Saved before switching, because afterwards the size reads back as the monitor
            // resolution.
            prevW = this.getWidth();
            prevH = this.getHeight();
            // Covers the whole primary monitor at its cached resolution, letting GLFW choose the
            // refresh rate.
            glfwSetWindowMonitor(WindowID, glfwGetPrimaryMonitor(), 0, 0, Monitor.width(), Monitor.height(), GLFW_DONT_CARE);
        }else
        {
            // Restores the saved windowed size, for example 800x600, at (0, 0), then centers it on
            // screen.
            glfwSetWindowMonitor(WindowID, NULL, 0, 0, prevW, prevH, GLFW_DONT_CARE);
            this.centerOnScreen();
        }
        this.show();
    }        
    
    public void setKeyCallback(GLFWKeyCallback key) { glfwSetKeyCallback(WindowID, key);}
    
    public void setMouseCallback(GLFWMouseButtonCallback mouse) { glfwSetMouseButtonCallback(WindowID, mouse);}
    
    public void setScrollCallback(GLFWScrollCallback scroll) { glfwSetScrollCallback(WindowID, scroll);}
    
    public void setResizeCallback(GLFWWindowSizeCallback resize) { glfwSetWindowSizeCallback(WindowID, resize);}
    
    public void setFocusCallback(GLFWWindowFocusCallback focus) { glfwSetWindowFocusCallback(WindowID, focus);}
    
    public void setCloseCallback(GLFWWindowCloseCallback close) { glfwSetWindowCloseCallback(WindowID, close);}
    
    public static void hints()
    {
        glfwDefaultWindowHints();
        // Hidden by default, so the caller can position the window and then call show.
        glfwWindowHint(GLFW_RESIZABLE, GLFW_FALSE);
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
        // GLFW uses this refresh rate only for fullscreen windows.
        glfwWindowHint(GLFW_REFRESH_RATE, 60);
    }
    
    public static void setGLVersion(int major, int minor)
    {
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, major);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, minor);

        // Core profile for OpenGL 3.2 and above
        if(major > 3 || (major == 3 && minor >= 2))
        {
            glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
            glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GL_TRUE);
        }        
    }
    
    public static void setDecorated(boolean value)
    {
        glfwWindowHint(GLFW_DECORATED, value ? GL_TRUE : GL_FALSE); 
    }
    
    public static void setAlwaysOnTop(boolean value) {glfwWindowHint(GLFW_FLOATING, value ? GL_TRUE : GL_FALSE);}
    
    public static void setResizable(boolean value) {glfwWindowHint(GLFW_RESIZABLE, value ? GL_TRUE : GL_FALSE);}
    
    /**
     * GLFW destroys any windows that are still open.
     */
    public static void Terminate() { glfwTerminate();}
    
    public static GLCapabilities getCaps(){return caps;}
    
}
