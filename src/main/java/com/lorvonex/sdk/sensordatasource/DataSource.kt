package com.lorvonex.sdk.sensordatasource

import android.view.Surface
import com.lorvonex.sdk.core.Parameter
import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.EnumHelp
import com.lorvonex.sdk.util.GemNativeObj

/** {@link DataSource} is used to create a connection with a specific source of data and to supply this data */
open class DataSource /** @suppress */ protected constructor(address: Long) : GemNativeObj(address) {

  /** @suppress */
  override external fun releaseNative(address: Long)

  /** add a new surface to this data source */
  external fun addSurfaceToCamera(previewSurface: Surface): Pair<Int, Int>

  /** remove a surface associated to this camera provider */
  external fun removeCameraSurface(surfaceID: Int): Int

  /** start the data flow */
  external fun start(): Int

  /** stop the data flow */
  external fun stop(): Int

  /** @suppress */
  external fun isStopped(): Boolean

  /**
   * Re-read from native and converted from its integer code on every access.
   */
  val dataSourceType: EDataSourceType
    get() = EnumHelp.fromInt(nGetDataSourceType())

  /**
   * The enum crosses to native as its integer value. The same holds for the other typed wrappers
   * below.
   */
  fun isDataTypeAvailable(type: EDataType): Boolean {
    return nIDataTypeAvailable(type.value)
  }

  private external fun nGetDataSourceType(): Int

  private external fun nIDataTypeAvailable(type: Int): Boolean

  /** get data type description*/
  private external fun nGetDataTypeDescription(type: Int): String

  fun getDataTypeDescription(type: EDataType): String {
    return nGetDataTypeDescription(type.value)
  }

  /** get all available data types */
  fun getAvailableDataTypes(): ArrayList<EDataType> {
    // A null list from native becomes an empty list, so callers never see null.
    val list = nGetAvailableDataTypes() ?: return ArrayList()

    val result = ArrayList<EDataType>()
    // Converted one by one, keeping the order native returned.
    for (value in list) {
      result.add(EnumHelp.fromInt(value))
    }
    return result
  }

  private external fun nGetAvailableDataTypes(): ArrayList<Int>?

  /** get the latest data of a type */
  private external fun nGetLatestData(type: Int): SenseData

  fun getLatestData(dataType: EDataType): SenseData {
    return nGetLatestData(dataType.value)
  }

  /** set preferences to a specified sensor */
  private external fun nSetPreferences(type: Int, config: ArrayList<Parameter>?): Int

  fun setPreferences(type: EDataType, config: ArrayList<Parameter>?): Int {
    return nSetPreferences(type.value, config)
  }

  /** get preferences from a specified sensor */
  private external fun nGetPreferences(type: Int): ArrayList<Parameter>

  fun getPreferences(type: EDataType): ArrayList<Parameter> {
    return nGetPreferences(type.value)
  }

  /**
   * add a new listener to the data acquisition
   * @param listener an instance of an object that will handle the data
   * @param preferences the configuration single sample data
   */
  private external fun nAddListener(listener: DataSourceListener, type: Int, preferences: ArrayList<Parameter>?, critical: Boolean): Int

  /**
   * By default no per-sample preferences are sent and critical is true. The integer result is the
   * native status, returned unchanged.
   */
  fun addListener(listener: DataSourceListener, type: EDataType, preferences: ArrayList<Parameter>? = null, critical: Boolean = true): Int {
    return nAddListener(listener, type.value, preferences, critical)
  }

  /** remove a listener from the data acquisition */
  private external fun nRemoveListener(listener: DataSourceListener, type: Int): Int

  /**
   * Removes the listener for this one type only. The overload without a type removes it for every
   * configuration.
   */
  fun removeListener(listener: DataSourceListener, type: EDataType): Int {
    return nRemoveListener(listener, type.value)
  }

  /** remove a listener from the data acquisition, for all configurations */
  external fun removeListener(listener: DataSourceListener)

  /** get the origin */
  private external fun nGetOrigin(): Int

  val origin: EOrigin
    get() = EnumHelp.fromInt(nGetOrigin())

  /**
   * Nullable and fetched from native on every access.
   */
  val playback: Playback?
    get() = playback()

  private external fun playback(): Playback?

  /** set mock data */
  private external fun nSetMockData(type: Int, data: SenseData): Int

  fun setMockData(type: EDataType, data: SenseData): Int {
    return nSetMockData(type.value, data)
  }

  /** is mock data */
  private external fun nIsMockData(type: Int): Boolean

  fun isMockData(type: EDataType): Boolean {
    return nIsMockData(type.value)
  }

  /**
   * add a new listener to the data acquisition for multiple data types
   * @param listener an instance of an object that will handle the data
   * @param types a list of pairs with:
   * - the type of data to handle
   * - the configuration for single samples or for multiple samples in one block
   * @param critical passed on to the listener registration of each type
   */
  fun addListener(listener: DataSourceListener, types: ArrayList<Pair<EDataType, ArrayList<Parameter>?>>, critical: Boolean = true) {
    // One registration per pair, in list order. Each status code is discarded, so a failure for
    // one type neither stops the rest nor reaches the caller.
    for (dataType in types) {
      addListener(listener, dataType.first, dataType.second, critical)
    }
  }
}
