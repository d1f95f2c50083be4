/*
 * Maps a Celsius reading to one of six ordered levels, each carrying an integer that toString
 * returns in place of the name.
 */
package com.lorvonex.sensors

enum class ETemperatureLevel(val value: Int)
{
    Unknown(0),

    Normal(1),

    Fair(2),

    Serious(3),

    Critical(4),

    ShuttingDown(5);

    override fun toString(): String {
        return value.toString()
    }

    companion object
    {
        /// This method returns a status level from a temperature value.
        fun getFromCelsiusDegree(celsius: Double): ETemperatureLevel
        {
            // Checks run in order, so a boundary takes the lower level (45.0 is Fair); only NaN
            // fails every test and yields Unknown.
            return if (celsius <= 35.0) Normal
            else if(celsius in 35.0..45.0) Fair
            else if(celsius in 45.0..55.0) Serious
            else if(celsius in 55.0..65.0) Critical
            else if(celsius > 65) ShuttingDown
            else Unknown
        }
    }
}
