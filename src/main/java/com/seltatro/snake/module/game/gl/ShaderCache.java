/*
 * Compiles and links each vertex and fragment source pair once, and returns the same program id
 * for later calls with the same text. The singleton maps the joined sources to program ids;
 * release empties the map, so the next getProgram builds anew.
 */
package com.seltatro.snake.module.game.gl;

import android.opengl.GLES20;
import android.util.Log;

import java.util.HashMap;

/**
 * The GL programs built so far, by source. A new surface means a new GL context, so release()
 * forgets them.
 */
public class ShaderCache {

    private static ShaderCache instance;
    private final HashMap<String, Integer> programs = new HashMap<>();

    public static synchronized ShaderCache getInstance() {
        if (instance == null) {
            instance = new ShaderCache();
        }
        return instance;
    }

    public void release() {
        programs.clear();
    }

    public int getProgram(String vertexSource, String fragmentSource) {
        // Joining the two texts keys the pair, so two pairs share a program only when their joined
        // text is equal.
        String key = vertexSource + fragmentSource;
        Integer program = programs.get(key);
        if (program == null) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
            GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
            GLES20.glLinkProgram(program);
            programs.put(key, program);
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed compile is only logged; the shader id is still returned and attached.
        if (status[0] == 0) {
            Log.e("ShaderCache", "compile: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
