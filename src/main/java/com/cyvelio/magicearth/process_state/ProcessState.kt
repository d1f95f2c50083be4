package com.cyvelio.magicearth.process_state

import android.content.Intent
import kotlin.ranges.coerceIn

// A fixed-size block of bytes describing the app process: settings, the current page, Android Auto,
// OS signals and storage. Each field sits at the offset and bits that ProcessStateField gives it.
class ProcessState {
    private val bytes = ByteArray(SIZE)

    /**
     *   Setter
     *
     */

    /**
     * Write a value, reporting whether it changed. Values of fields other than 4-byte ones are
     * clamped to the field's range. The bits of a shared byte outside the field's mask belong to
     * other fields and are kept.
     *
     * @return whether the value changed
     */
    fun set(field: ProcessStateField, value: Int): Boolean {
        // Fields of 4 bytes take any Int, including negatives, and are stored as is. Other fields
        // are clamped to 0..maxValue. For example, FAVOURITES (mask 0xF0) turns 20 into 15 and -3
        // into 0.
        val clamped = if (field.size == 4) value else value.coerceIn(0, field.maxValue)
        // The comparison uses the clamped value, so writing 20 into a 4-bit field that already
        // holds 15 reports no change. It also leaves the PREVIOUS_ field alone.
        val old = get(field)
        if (clamped == old) return false

        // Changing the status (or page) first saves the old value into its PREVIOUS_ field, so the
        // block keeps the last two values.
        when (field) {
            // This must run before put(), while old is still the current value. put() skips
            // clamping and change checks.
            ProcessStateField.APP_STATUS -> put(ProcessStateField.PREVIOUS_APP_STATUS, old)
            ProcessStateField.PAGE -> put(ProcessStateField.PREVIOUS_PAGE, old)
            else -> {}
        }

        put(field, clamped)
        return true
    }

    /**
     * Apply a map of named values reported from Dart, clamping each and ignoring keys this build does
     * not know and values that are not Ints. Returns whether anything changed.
     */
    fun applyDart(fields: Map<*, *>): Boolean {
        var changed = false
        for ((key, value) in fields) {
            // Keys that are not Strings, or that no field claims, are skipped. Native-owned fields
            // have no key, so Dart can never write them.
            val field = (key as? String)?.let { ProcessStateField.fromKey(it) } ?: continue
            if (value is Int && set(field, value)) changed = true
        }
        return changed
    }

    /**
     *   Clear
     *
     */

    /**
     * Reset the fields Dart reports: APP_STATUS and PAGE go back to NOT_REPORTED, the rest to 0, and
     * FLUTTER_ATTACHED clears. Returns whether anything changed.
     */
    fun clearDartFields(): Boolean {
        // FLUTTER_ATTACHED has no key, so the loop below would never reach it.
        var changed = set(ProcessStateField.FLUTTER_ATTACHED, 0)
        for (field in ProcessStateField.entries) {
            // Native-owned fields keep their values. Resetting APP_STATUS or PAGE through set()
            // also moves their current values into the PREVIOUS_ fields.
            val dartKey = field.key != null
            if (dartKey &&
                set(field, if (field == ProcessStateField.APP_STATUS || field == ProcessStateField.PAGE) NOT_REPORTED else 0)
            ) {
                changed = true
            }
        }
        return changed
    }

    /**
     *   Getter
     *
     */

    operator fun get(field: ProcessStateField): Int =
        if (field.size == 1) {
            (bytes[field.offset].toInt() and field.byteMask) ushr field.shift
        } else {
            var value = 0
            // Big-endian read. Bytes 0x01 0x02 read as 258. A 4-byte field can read negative: FF
            // FF FF FF gives -1.
            repeat(field.size) { value = (value shl 8) or (bytes[field.offset + it].toInt() and 0xFF) }
            value
        }

    /** Copy the block into a caller-owned buffer. */
    fun copyInto(target: ByteArray) {
        // Copies exactly SIZE bytes. A target shorter than SIZE makes copyInto throw.
        bytes.copyInto(target, 0, 0, SIZE)
    }

    /**
     *   Helper
     *
     */

    private fun put(field: ProcessStateField, value: Int) {
        if (field.size == 1) {
            // These are the bits of the other fields that share this byte.
            val kept = bytes[field.offset].toInt() and field.byteMask.inv()
            // Masking after the shift keeps an out-of-range value from spilling into a neighbour's
            // bits.
            bytes[field.offset] = (kept or (value shl field.shift and field.byteMask)).toByte()
        } else {
            // Big-endian write of the low size bytes. A 3-byte field given 0x01020304 stores 02 03
            // 04.
            repeat(field.size) { i ->
                bytes[field.offset + i] = (value ushr (field.size - 1 - i) * 8).toByte()
            }
        }
    }

    /**
     *   Init
     *
     */

    init {
        // put() is used here, not set(), so the PREVIOUS_ fields start as NOT_REPORTED rather than
        // receiving the old 0.
        put(ProcessStateField.FORMAT, FORMAT_VERSION)
        // Unknown until reported, so the time before a report is told apart from a report of zero.
        // APP_STATUS and PAGE hold indices, and 0 is a real one.
        put(ProcessStateField.APP_STATUS, NOT_REPORTED)
        put(ProcessStateField.PREVIOUS_APP_STATUS, NOT_REPORTED)
        put(ProcessStateField.PAGE, NOT_REPORTED)
        put(ProcessStateField.PREVIOUS_PAGE, NOT_REPORTED)
    }

    companion object {
        internal const val FORMAT_VERSION = 1

        /**
         * Must cover the last field: MAP_VERSION_MINOR takes bytes 38 and 39.
         */
        const val SIZE = 40

        /** "Not reported yet", for fields where 0 is a real value. */
        internal const val NOT_REPORTED = 0xFF

        // Values recorded in START_REASON.
        internal const val START_LAUNCHER = 1
        /**
         * A START_REASON of 0 matches none of these values, so a zero byte means no reason has
         * been recorded.
         */
        internal const val START_LINK = 2
        internal const val START_FILE = 3
        internal const val START_RESTORED = 4
        internal const val START_ANDROID_AUTO = 6
        internal const val START_ANDROID_AUTO_NAVIGATE = 7
        internal const val START_FOREGROUND_SERVICE = 8
        internal const val START_OTHER = NOT_REPORTED

        /**
         * The first 8 hex digits after the last '.' of the versionName, as an Int. 0 when there are
         * fewer than 8 characters there or they are not hex.
         */
        fun buildHash(versionName: String): Int {
            val suffix = versionName.substringAfterLast('.')
            // For example, "1.2.abcdef0123" gives "abcdef01".
            if (suffix.length < 8) return 0
            // toInt() keeps the low 32 bits, so hashes of 0x80000000 and above come out negative.
            return suffix.substring(0, 8).toLongOrNull(16)?.toInt() ?: 0
        }

        /** Upper limits of the font-scale buckets; a larger scale falls into the bucket after the last. */
        private val FONT_SCALE_LIMITS = floatArrayOf(1.0f, 1.15f, 1.3f, 1.5f, 1.75f, 2.0f)

        /**
         * Index of the first limit at least scale, 0..6. For example, 1.0 gives 0, 1.1 gives 1 and
         * 2.5 gives 6. FONT_SCALE holds up to 7.
         */
        fun fontScaleBucket(scale: Float): Int =
                FONT_SCALE_LIMITS.indexOfFirst { scale <= it + 0.001f }.let {
                    // 0.001 absorbs float error, so a scale reported just above 1.15f still lands
                    // in bucket 1.
                    if (it < 0) FONT_SCALE_LIMITS.size else it
                }

        /** How a process began, from the activity and the intent that started it. Car starts are
         * reported through carStartReason. */
        fun startReason(isMainActivity: Boolean, restored: Boolean, action: String?, scheme: String?): Int =
                when {
                    // Order matters: a non-main activity or a restore outranks whatever its intent
                    // says.
                    !isMainActivity -> START_OTHER
                    restored -> START_RESTORED
                    // This must come before the plain ACTION_VIEW case, or files would count as
                    // links.
                    action == Intent.ACTION_VIEW && (scheme == "content" || scheme == "file") -> START_FILE
                    action == Intent.ACTION_VIEW -> START_LINK
                    action == Intent.ACTION_MAIN -> START_LAUNCHER
                    else -> START_OTHER
                }

        /** The start reason of a car session, from the action of its intent. */
        fun carStartReason(action: String?): Int =
                if (action == "androidx.car.app.action.NAVIGATE" || action == "androidx.car.app.action.DIRECTIONS")
                        /**
                         * Only the NAVIGATE and DIRECTIONS actions count as a navigation start. A
                         * null action gives START_ANDROID_AUTO.
                         */
                        START_ANDROID_AUTO_NAVIGATE
                else START_ANDROID_AUTO
    }
}
