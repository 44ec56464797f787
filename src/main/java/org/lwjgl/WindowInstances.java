package org.lwjgl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Static registry mapping each GLFW window handle to its GLWindow, filled by the GLWindow
 * constructor.
 */
public class WindowInstances 
{
    private static Map<Long,GLWindow> instances = new HashMap<>();
    
    private WindowInstances(){}
    
    public static Iterator<Long> getPointers()
    {
        // Iteration order follows the HashMap, not creation order.
        return instances.keySet().iterator();
    }
    
    public static GLWindow getInstance(Long ID)
    {
        // Returns null for a handle that was never registered.
        return instances.get(ID);
    }
    
    static void addPointer(GLWindow instance) //package private
    {
        instances.put(instance.getWindowID(), instance);
    }
}
