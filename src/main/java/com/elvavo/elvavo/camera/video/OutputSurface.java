/*
 * Renders incoming video frames with OpenGL ES 2.0. The constructor compiles the shader program,
 * creates an external OES texture and wraps it in a SurfaceTexture and Surface, which getSurface
 * hands to the producer. For each frame, awaitNewImage blocks until onFrameAvailable sets the
 * shared frameAvailable flag under frameLock, then latches the image, and drawImage follows on the
 * same GL thread. release frees the surfaces and GL objects and also needs the context current.
 */
package com.elvavo.elvavo.camera.video;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The decoder's output: frames arrive in an external texture (made on the EGL context current at
 * construction, the encoder's {@link InputSurface}) and drawImage draws the latest one full-frame.
 */
class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Total time awaitNewImage waits for one frame; the deadline is fixed before the loop, so
     * repeated or spurious wakeups never stretch the wait past 2500 ms.
     */
    private static final long FRAME_TIMEOUT_MS = 2500;

    /**
     * Multiplies the texture coordinates by the SurfaceTexture transform, so any flip or crop the
     * producer reports is applied in the shader.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * External textures can only be sampled through samplerExternalOES, which is available only
     * with the extension directive.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /** x, y, u, v of a full-screen strip. */
    private static final float[] VERTICES = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    /**
     * Guards frameAvailable, which onFrameAvailable sets and awaitNewImage clears; the two may run
     * on different threads.
     */
    private final Object frameLock = new Object();
    private boolean frameAvailable;
    /**
     * Refilled from the SurfaceTexture on every drawImage, since the transform can change from
     * frame to frame.
     */
    private final float[] stMatrix = new float[16];
    private final FloatBuffer vertices;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int textureId;
    private int program;

    OutputSurface() {
        // Four bytes per float; GL reads client-side vertex arrays from direct, native-order
        // memory, and the position is rewound because put advances it.
        vertices = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(VERTICES).position(0);
        program = createProgram();

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Requires a current EGL context, because the program built above and every GL object made
        // here belong to whichever context is current.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // External textures accept only CLAMP_TO_EDGE wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    Surface getSurface() {
        return surface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (frameLock) {
            // Only one frame may be pending: a second arrival before awaitNewImage clears the flag
            // throws, so the producer must wait until each frame is consumed.
            if (frameAvailable) {
                throw new RuntimeException("frame available before the last one was drawn");
            }
            frameAvailable = true;
            frameLock.notifyAll();
        }
    }

    /** Waits for the decoder's next frame and latches it into the texture. */
    void awaitNewImage() {
        synchronized (frameLock) {
            long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
            while (!frameAvailable) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    throw new RuntimeException("frame wait timed out");
                }
                try {
                    frameLock.wait(wait);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before wrapping, so callers further up can still
                    // see it.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(e);
                }
            }
            // Cleared inside the lock before latching, so onFrameAvailable can accept the next
            // frame.
            frameAvailable = false;
        }
        // Runs outside the lock, and only works with the GL context that created the texture
        // current on this thread.
        surfaceTexture.updateTexImage();
    }

    /** Draws the latched frame onto the current EGL surface. */
    void drawImage() {
        surfaceTexture.getTransformMatrix(stMatrix);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int textureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        vertices.position(0);
        // A stride of 16 bytes is four floats per vertex; x and y are the first two.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(position);
        // Offsets the same buffer by two floats, so the texture attribute reads each vertex's u
        // and v.
        vertices.position(2);
        GLES20.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, 16, vertices);
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glFinish();
    }

    void release() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }

    private static int createProgram() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            // The log is read before deleting, because the info log belongs to the program object.
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("could not link program: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("could not compile shader " + type + ": " + log);
        }
        return shader;
    }
}
