package com.lorvonex.androidsphere

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.BatteryManager
import android.telephony.TelephonyManager
import com.lorvonex.androidsphere.alarm.AlarmReceiver
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.app.GEMSdk
import com.lorvonex.androidsphere.native_.Native
import com.lorvonex.androidsphere.notification.GEMNotificationView
import com.lorvonex.sdk.EngineScript
import com.lorvonex.sound.SoundUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import java.io.File

/** The app's receivers at run time: each broadcast it listens for reaches the engine or the app's state. */
@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        EnginePlayer.sdkIdle()
    }

    /** The app starts once a process: one test sends each broadcast in turn. */
    @Test
    fun eachReceiverCarriesItsBroadcast() {
        EnginePlayer.startToMap()
        EngineScript.play(GEMApplication::class.java, mapOf("getDistanceToDestination" to { 1234 }))
        EngineScript.play(GEMNotificationView::class.java)
        distanceToDestination(); battery(); proximityAlert(); alarm(); phoneCall(); notification(); sdCard()
    }

    /** Another app asks the distance to the destination: the engine's answer goes back in a broadcast. */
    fun distanceToDestination() {
        broadcast(Intent("com.lorvonex.magicearth.GET_DISTANCE_TO_DESTINATION"))
        val answer = shadowOf(app).broadcastIntents.last { it.action == "com.lorvonex.magicearth.DISTANCE_TO_DESTINATION" }
        assertEquals(1234, answer.getIntExtra("distance", -1))
    }

    /** A battery change sets the level in percent and the charging state. */
    fun battery() {
        broadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
            .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        assertEquals(15f, GEMApplication.batteryLevel)
        assertTrue(GEMApplication.isBatteryCharging)
    }

    /** Entering and leaving an alert area go to the engine with the area's id. */
    fun proximityAlert() {
        broadcast(Intent(Native.PROXIMITY_ALERT).setPackage(app.packageName).putExtra("id", "school").putExtra("entering", true))
        broadcast(Intent(Native.PROXIMITY_ALERT).setPackage(app.packageName).putExtra("id", "school").putExtra("entering", false))
        assertEquals(listOf("(school)"), EngineScript.callsOf("GEMApplication", "onEnterAlertArea"))
        assertEquals(listOf("(school)"), EngineScript.callsOf("GEMApplication", "onExitAlertArea"))
    }

    /** The engine asks to be woken up: the alarm goes to AlarmReceiver, which keeps the CPU awake. */
    fun alarm() {
        EnginePlayer.call(Native, "wakeUpApp", 90)
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 80_000..90_000)
        val intent = shadowOf(alarm.operation).savedIntent
        assertEquals(AlarmReceiver::class.java.name, intent.component?.className)
        AlarmReceiver().onReceive(app, intent)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    /** A phone call's state goes to the sound player's listener once, then the receiver's callback is dropped. */
    fun phoneCall() {
        val states = mutableListOf<Int>()
        SoundUtils.callStateListener = object : SoundUtils.ICallStateListener {
            override fun onCallStateChanged(state: Int) { states.add(state) }
        }
        broadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        val telephony = shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING)
        EnginePlayer.idle()
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        EnginePlayer.idle()
        assertTrue(TelephonyManager.CALL_STATE_RINGING in states)
        assertFalse(TelephonyManager.CALL_STATE_IDLE in states.drop(states.indexOf(TelephonyManager.CALL_STATE_RINGING) + 1))
    }

    /** The engine's progress notification shows; the user's dismissal closes its view in the engine. */
    fun notification() {
        EnginePlayer.call(GEMNotificationView, "open", 71L, "Downloading", "Austria", 40)
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val shown = manager.getNotification(71)
        assertEquals("Downloading", shadowOf(shown).contentTitle)
        shown.deleteIntent.send()
        EnginePlayer.sdkIdle()
        assertEquals(listOf("(71)"), EngineScript.callsOf("GEMNotificationView", "didCloseView"))
    }

    /** Another card's removal leaves the engine running; the removal of the app's own storage releases it. */
    fun sdCard() {
        val own = app.getExternalFilesDir(null)!!
        broadcast(Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(File("/storage/other-card"))))
        assertTrue(GEMSdk.isInitialized())
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(own.parentFile!!)))
        shadowOf(android.os.Looper.getMainLooper()).runOneTask() // the receiver only: the app's exit stays queued
        val deadline = System.currentTimeMillis() + 5_000
        while (GEMSdk.isInitialized() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertFalse(GEMSdk.isInitialized())
    }
}
