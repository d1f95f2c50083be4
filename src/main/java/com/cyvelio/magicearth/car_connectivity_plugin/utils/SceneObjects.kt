/*
 * Swaps the map's default position tracker for a 3D model stored in the app assets. getSceneObjs
 * reads each named asset fully into memory and wraps every non-empty one as SceneObjectData in the
 * given format. setCustomGPSArrow loads position_blue.glb as glTF. It installs the model only when
 * data was read and the default tracker was fetched without error, then scales the tracker to 0.6.
 * Any exception, such as a missing asset, is printed and swallowed.
 */
package com.cyvelio.magicearth.car_connectivity_plugin.utils

import android.content.Context
import com.lorvonex.sdk.core.DataBuffer
import com.lorvonex.sdk.core.GemError
import com.lorvonex.sdk.d3scene.ESceneObjectFileFormat
import com.lorvonex.sdk.d3scene.MapSceneObject
import com.lorvonex.sdk.d3scene.SceneObjectData
import java.io.ByteArrayOutputStream
import java.io.IOException

object SceneObjects {
    // 3D
    @Throws(IOException::class)
    private fun getSceneObjs(
        context: Context,
        vararg filesData:Pair<String, ESceneObjectFileFormat>
    ):ArrayList<SceneObjectData> {
        val retArr = ArrayList<SceneObjectData>()

        for ((fileName, format) in filesData)
        {
            val assetManager = context.assets
            val strm = assetManager.open(fileName)

            val buf = ByteArray(1024)
            val bos = ByteArrayOutputStream()
            while (true) {
                val length = strm.read(buf, 0, buf.size)

                // read returns -1 at end of stream; zero is treated as the end as well.
                if (length <= 0)
                    break

                bos.write(buf, 0, length)
            }
            bos.flush()
            strm.close()

            // Empty assets are skipped, so the result can hold fewer entries than the files
            // requested.
            if (bos.size() > 0) {

                val dataBuf = DataBuffer(bos.toByteArray())
                val objData = SceneObjectData(dataBuf, format)
                retArr.add(objData)
            }
        }

        return retArr
    }

    fun setCustomGPSArrow(context: Context)
    {
        try {
            val arr = getSceneObjs(context,
                Pair("position_blue.glb", ESceneObjectFileFormat.Gltf),
            )

            if (arr.isNotEmpty()) {
                val defTrackerPair = MapSceneObject.getDefPositionTracker()
                val defTracker = defTrackerPair.first
                val err = defTrackerPair.second
                if (!GemError.isError(err))
                {
                    MapSceneObject.customizeDefPositionTracker(arr)

                    defTracker?.apply {
                        scaleFactor = 0.6
                    }
                }
            }
        }
        catch (exp:Exception){
            exp.printStackTrace()
        }
    }
}
