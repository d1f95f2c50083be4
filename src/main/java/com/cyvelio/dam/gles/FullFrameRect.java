package com.cyvelio.dam.gles;

/**
 * A rectangle that fills the whole viewport, drawn with one Texture2dProgram.
 */
public class FullFrameRect {
    private Texture2dProgram mProgram;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    /**
     * Releases the program. With doEglCleanup false the EGL context is already gone (and the program
     * with it), so only the reference is dropped.
     */
    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                mProgram.release();
            }
            mProgram = null;
        }
    }

    public int createTextureObject() {
        return mProgram.createTextureObject();
    }
}
