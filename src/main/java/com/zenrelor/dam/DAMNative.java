/*
 * Static bridge that keeps one shared IDataAbstractionModule, the app context and the decoder
 * texture, and declares the native camera entry points. InitDAM must run before getSurfaceTexture
 * or setMediaCodecEncoder, which use m_DAM without a null check. The decoder texture methods call
 * GLES20, so they need a current GL context on the calling thread.
 */
package com.zenrelor.dam;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import java.nio.Buffer;

class DAMNative {
	/**
	 * Volatile so a module assigned on one thread is seen by the others that read it.
	 */
	private static volatile IDataAbstractionModule m_DAM = null;
	private static SurfaceTexture m_decoderSurfaceTexture = null;
	private static int m_decoderTextureId = 0;
	private static Context m_appContext = null;

	/**
	 * Only the first call creates the module; each later call re-runs init, SetSurfaceView(null)
	 * and StartDAM on that same instance, in that order.
	 */
	public static IDataAbstractionModule InitDAM( Context applicationContext, Activity activity ) {
		if( m_DAM == null ) m_DAM = new IDataAbstractionModule();
		
		m_DAM.InitDAM( applicationContext, activity );
		m_DAM.SetSurfaceView( null );
		m_DAM.StartDAM();
		
		m_appContext = applicationContext;
		
		return m_DAM;
	}
	
	public static void stopDAM() {
		if( m_DAM != null ) m_DAM.StopDAM();		
	}
	
	public static SurfaceTexture getSurfaceTexture(){
		return m_DAM.getSurfaceTexture();
	}
	
	public static void setMediaCodecEncoder( IVideoEncoder iMediaCodec ) {
		m_DAM.setMediaCodecEncoder( iMediaCodec );
	}
	
	/**
	 * Does nothing until InitDAM has created the module.
	 */
	public static void ResetGLTextures() {
		if( m_DAM != null ) {
			CreateDecoderSurfaceTexture();
		}
	}

	/**
	 * The new SurfaceTexture wraps the generated GL texture id, so frames sent to it land in that
	 * texture.
	 */
	public static void CreateDecoderSurfaceTexture() {
		int[] textures = new int[1];
		GLES20.glGenTextures( 1, textures, 0 );
		m_decoderTextureId = textures[0];
		m_decoderSurfaceTexture = new SurfaceTexture( m_decoderTextureId );
	}
	
	public static SurfaceTexture getDecoderSurfaceTexture() {
		return m_decoderSurfaceTexture;
	}
	
	public static int getDecoderTextureId() {
		return m_decoderTextureId;
	}

	/**
	 * Needs an earlier CreateDecoderSurfaceTexture. Detaching deletes the old GL texture before
	 * release, and the id is zeroed until a new one is generated.
	 */
	public static void RecreateDecoderSurfaceTexture() {
		m_decoderSurfaceTexture.detachFromGLContext();
		m_decoderSurfaceTexture.release();
		m_decoderSurfaceTexture = null;
		m_decoderTextureId = 0;
		CreateDecoderSurfaceTexture();
	}
	
	public static Context getAppContext() { return m_appContext; }
	
	public static native void OnAutofocusFinnished( float focusValue );

	// Copies the current camera buffer into the given array
	public static native void GetBuffer( byte[] y );
	// Sets the camera display buffer
	public static native void SetCameraBuffer( Buffer y );
	// Passes raw camera data from the java side to the native components
	public static native void PutCameraData( byte[] data, int width, int height, long timestamp, long timestampSys, int faceNum, int orientation );
	// Passes camera resolution and focal lengths to the native side
	public static native void SetResolution( int cameraWidth, int cameraHeight, float focalLengthHorz, float focalLengthVert, int screenWidth, boolean flag, int orientation );
	// To check if camera is front or back
	public static native boolean IsFrontCamera();
	public static native boolean AttachGLContext();
}
