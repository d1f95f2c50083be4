/*
 * Recasts a SenseData sample as compass data and reads its heading and accuracy from native code
 * on each property access.
 */
package com.lorvonex.sdk.sensordatasource

import com.lorvonex.sdk.sensordatasource.enums.EDataType
import com.lorvonex.sdk.util.EnumHelp

/**
 * compass data
 */
class CompassData(data: SenseData) : SenseData(data, EDataType.Compass) {
  enum class EAccuracy(val value: Int) {
    Unknown(0), Low(1), Medium(2), High(3);

    /**
     * Prints the numeric code rather than the name, so High gives "3".
     */
    override fun toString(): String {
      return value.toString()
    }
  }

  /** the compass heading */
  val heading: Double
    get() = heading()

  /** the subjective precision of the reading */
  val accuracy: EAccuracy
    get() = EnumHelp.fromInt(nGetAccuracy())

  private external fun heading(): Double

  private external fun nGetAccuracy(): Int
}
