/*
 * Holds static state for the whole process: one IDataAbstractionModule, the application context,
 * and the GL texture that video decoding renders into. InitDAM creates the module on first use and
 * initializes and starts it on every call. Until then the encoder and permission helpers return
 * null or false, or do nothing. The decoder texture is created lazily by whichever getter runs
 * first, and that must happen on a thread with a current GL context because it calls
 * glGenTextures.
 */
package com.cyvelio.dam;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.nio.Buffer;

public class DAMNative {
    // Texture streaming to open GL
    private static int m_decoderTextureId;
    private static SurfaceTexture m_decoderSurfaceTexture;

    private static Context m_appContext;

    private static volatile IDataAbstractionModule m_DAM;

    /**
     * A null context or activity is only logged and then passed on. Repeated calls reuse the same
     * module but run InitDAM, SetSurfaceView(null) and StartDAM again each time.
     */
    public static IDataAbstractionModule InitDAM(Context context, Activity activity){
        Log.d("REC","====================================");
        Log.d("REC","======      Initialize DAM    ======");
        Log.d("REC","====================================");
        if(context == null){
            Log.d("REC","======== application context null");
        }
        if(activity == null){
            Log.d("REC","======== activity null");
        }
        if(m_DAM == null) {
            m_DAM = new IDataAbstractionModule();
        }
        m_DAM.InitDAM(context,activity);
        m_DAM.SetSurfaceView(null);
        m_DAM.StartDAM();
        // The context is stored only after the module has started, so getAppContext returns the
        // previous value, null on a first run, until this line runs.
        m_appContext = context;
        return m_DAM;
    }
    public static void stopDAM(){
        if(m_DAM != null)
        {
            m_DAM.StopDAM();
        }
    }
    // create the decoder texture again if it is missing
    public static void ResetGLTextures(){
        // Does nothing before InitDAM has created the module.
        if(m_DAM != null){
            CreateDecoderSurfaceTexture();
        }
    }

    /**
     * These declare methods implemented in native code; the Java side holds only their signatures.
     */
    public static native void SetCameraBuffer(Buffer buffer);
    public static native void OnAutofocusFinnished(float _distanceMeters);
    public static native void OnTimerTick();

    public static native void PutCameraData(byte[] data, int format,int timestamp,long type,long size,int width,int height);
    public static native void PutCameraDataYUV(byte[] YuvData, byte[] Udata,byte[] Vdata,int width,int height,long timestamp,long type,int ystride,int uvstride,boolean bStill);
    public static native void GetBuffer(byte [] buffer);
    public static native void SetResolution(int fx, int fy, float cx, float cy, int format,boolean front,int orientation);
    public static native boolean AttachGLContext();
    public static native boolean IsFrontCamera();



    public static void CreateDecoderSurfaceTexture(){
        // The SurfaceTexture, not the id, decides whether a texture exists, and an existing one is
        // never replaced here.
        if(m_decoderSurfaceTexture == null) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            m_decoderTextureId = textures[0];
            m_decoderSurfaceTexture = new SurfaceTexture(m_decoderTextureId);
        }
    }
    public static SurfaceTexture getDecoderSurfaceTexture(){
        if(m_decoderSurfaceTexture == null){
            CreateDecoderSurfaceTexture();
        }
        return m_decoderSurfaceTexture;
    }
    public static int getDecoderTextureId(){
        // Zero means there is no texture yet, since glGenTextures never returns the name 0.
        if(m_decoderTextureId == 0){
            CreateDecoderSurfaceTexture();
        }
        return  m_decoderTextureId;
    }
    /**
     * Requires an existing texture and a current GL context. DAMMediaPlayer instances that already
     * cached the old texture keep it, released, and get no further frames.
     */
    public static void RecreateDecoderSurfaceTexture(){
        m_decoderSurfaceTexture.detachFromGLContext();
        m_decoderSurfaceTexture.release();
        // Both fields are cleared so that CreateDecoderSurfaceTexture and the getters treat the
        // texture as missing and build a fresh one.
        m_decoderSurfaceTexture = null;
        m_decoderTextureId = 0;
        CreateDecoderSurfaceTexture();
    }

    public static IVideoEncoder getVideoEncoder(){
        if(m_DAM != null) {
            // The module's encoder instance is cast to IVideoEncoder; the result is null before
            // InitDAM.
            return (IVideoEncoder) (m_DAM.getVideoEncoderInstance());
        }else{
            return null;
        }
    }

    public static void setMediaCodecEncoder(IVideoEncoder iMediaCodec) {
        // Before InitDAM the encoder is silently dropped.
        if (m_DAM != null) {
            m_DAM.setMediaCodecEncoder(iMediaCodec);
        }
    }

    //check if location permission is granted
    public static boolean LocationPermissionIsGranted() {
        // Returns false when no context has been stored yet, as well as when fine-location
        // permission is not granted.
        return (m_appContext!=null && ContextCompat.checkSelfPermission(m_appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED );
    }
    public static Context getAppContext(){
        return m_appContext;
    }
    public static boolean isDAMInitialized(){
         // True once InitDAM has created the module, and still true after stopDAM, which leaves
         // m_DAM set.
         return m_DAM!=null;
    }
}
