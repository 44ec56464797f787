/*
 * Loads two PNG files, one 16-pixel and one 32-pixel icon, and decodes each into RGBA pixels with
 * STB. It packs both images into a two-element GLFWImage buffer that GLWindow.setIcon hands to
 * GLFW. release must be called to free the decoded pixels and the struct buffer.
 */
package org.lwjgl;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryUtil;

public class WindowIcon 
{
    private GLFWImage.Buffer icons;
    /**
     * Scratch outputs for STB, valid only during construction; the constructor frees them at its
     * end.
     */
    private IntBuffer w = MemoryUtil.memAllocInt(1), h = MemoryUtil.memAllocInt(1), comp = MemoryUtil.memAllocInt(1);
    
    public WindowIcon(ByteBuffer icon16, ByteBuffer icon32)
    {
        icons = GLFWImage.malloc(2);
        
        // Requesting 4 channels always yields RGBA bytes; comp only receives the file's original
        // channel count.
        ByteBuffer pixels16 = STBImage.stbi_load_from_memory(icon16, w, h, comp, 4);
        if(pixels16 == null)
        {
            System.out.println(STBImage.stbi_failure_reason());
        }
        icons.position(0).width(w.get()).height(h.get()).pixels(pixels16);
        
        // The relative get() calls moved position to 1, and STB writes and reads at the current
        // position.
        w.clear(); h.clear(); comp.clear(); //Clear the buffers to avoid overlap
        
        ByteBuffer pixels32 = STBImage.stbi_load_from_memory(icon32, w, h, comp, 4);
        if(pixels32 == null)
        {
            System.out.println(STBImage.stbi_failure_reason());
        }
        icons.position(1).width(w.get()).height(h.get()).pixels(pixels32);
        // Rewound so GLFW reads both images starting from the first element.
        icons.position(0);
    
        MemoryUtil.memFree(w); MemoryUtil.memFree(h); MemoryUtil.memFree(comp);
    }
    
    public GLFWImage.Buffer getStructBuffer(){return icons;}
    
    public void release()
    {
        for(GLFWImage icon : icons)
        {
            // STB allocated width*height*4 bytes because 4 channels were requested; a 16x16 icon
            // gives 1024.
            STBImage.stbi_image_free(icon.pixels(icon.width() * icon.height() * 4));
        }
        icons.free();
    }
    
    
    public static WindowIcon load(String fileName)
    {
        try {    
            // For example, "res/icon" reads "res/icon16.png" and "res/icon32.png"; on an IO
            // failure it returns null.
            return new WindowIcon(ioResourceToByteBuffer(fileName.concat("16.png")), ioResourceToByteBuffer(fileName.concat("32.png")));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }  

    
    private static ByteBuffer ioResourceToByteBuffer(String resource) throws IOException 
    {
        ByteBuffer buffer = null;

        Path path = Paths.get(resource);
        if (Files.isReadable(path)) 
        {
            SeekableByteChannel byteChannel = Files.newByteChannel(path);
            // One spare byte keeps the buffer from being full after the last read, so the next
            // read returns -1 and the loop ends rather than returning 0 forever.
            buffer = BufferUtils.createByteBuffer((int) (byteChannel.size() + 1));

            while (byteChannel.read(buffer) != -1) {
                ;
            }
        } 
        if (buffer == null)
        {
            throw new IOException("Cannot read " + resource);
        }
        // Sets the limit to the bytes actually read and the position to 0 for the decoder.
        buffer.flip();
        return buffer;
    }    
}
