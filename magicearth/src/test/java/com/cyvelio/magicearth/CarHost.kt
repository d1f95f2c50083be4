package com.cyvelio.magicearth

import android.app.Application
import android.content.Intent
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.os.Looper
import android.view.Surface
import androidx.car.app.Screen
import androidx.car.app.SurfaceContainer
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.GridTemplate
import androidx.car.app.model.ItemList
import androidx.car.app.model.ListTemplate
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.PaneTemplate
import androidx.car.app.model.Row
import androidx.car.app.model.GridItem
import androidx.car.app.model.SearchTemplate
import androidx.car.app.model.TabTemplate
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.MapWithContentTemplate
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestAppManager
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.core.graphics.drawable.IconCompat
import androidx.lifecycle.Lifecycle
import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoService
import com.cyvelio.magicearth.car_connectivity_plugin.AndroidAutoSession
import com.cyvelio.magicearth.car_connectivity_plugin.data.repository.SettingsRepository
import java.io.File
import java.time.Duration
import java.lang.reflect.Proxy
import javax.microedition.khronos.opengles.GL10
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Plays the car host for the car app on the car-app library's test host (TestCarContext): starts
 * the service and its session, hands the session a surface, and reads what a screen's template shows.
 * It also plays the car display's GPU: Robolectric has no EGL (the map's GL thread stops at
 * EGLContext.getEGL), so the frame size reaches the map's renderer from here, as the GL thread would pass it.
 */
class CarHost(private val app: Application) {
    val carContext: TestCarContext = TestCarContext.createCarContext(app)
    lateinit var session: AndroidAutoSession
        private set
    private lateinit var controller: SessionController
    val screenManager: TestScreenManager get() = carContext.getCarService(TestScreenManager::class.java)
    val top: Screen get() = screenManager.top

    fun start(intent: Intent = Intent()): AndroidAutoSession {
        // Android always sets it for an installed app; Robolectric leaves it null.
        app.applicationInfo.nativeLibraryDir = File(app.filesDir, "lib").path
        val service = Robolectric.setupService(AndroidAutoService::class.java)
        session = service.onCreateSession() as AndroidAutoSession
        // each test releases the SDK, engine objects and all; the app's settings object (one per process)
        // would keep the released settings service of an earlier test, so it takes a fresh one as on a reload
        SettingsRepository.reload()
        controller = SessionController(session, carContext, intent).moveToState(Lifecycle.State.RESUMED)
        // on the test host the screens follow the car context's lifecycle; a real host moves it with the session's
        carContext.lifecycleOwner.registry.currentState = Lifecycle.State.RESUMED
        idle()
        return session
    }

    /** The car disconnects: the screens and the session end. */
    fun stop() {
        carContext.lifecycleOwner.registry.currentState = Lifecycle.State.DESTROYED
        controller.moveToState(Lifecycle.State.DESTROYED)
        idle()
    }

    /** The host's surface arrives; the engine makes its screen and the default map view on it. */
    fun showSurface(width: Int = 800, height: Int = 480, dpi: Int = 160) {
        carContext.getCarService(TestAppManager::class.java).surfaceCallback!!
            .onSurfaceAvailable(SurfaceContainer(Surface(SurfaceTexture(0)), width, height, dpi))
        val adapter = session.mapViewModel.getGemMapSurfaceAdapter()!!
        val renderer = adapter.javaClass.getDeclaredField("customRenderer")
            .apply { isAccessible = true }.get(adapter) as GLSurfaceView.Renderer
        val gl = Proxy.newProxyInstance(GL10::class.java.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10
        renderer.onSurfaceChanged(gl, width, height)
        idle()
    }

    /**
     * Runs the main looper until [done] holds (at most 5 s; its clock runs 10 times faster), letting the
     * SDK thread work meanwhile;
     * like the host, it asks the top screen for its template to show it.
     */
    fun idle(done: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 5_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (screenManager.stackSize > 0) top.onGetTemplate()
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        } while (System.currentTimeMillis() < end)
    }

    /** The texts a screen's template shows, in order (titles, rows, messages, actions). */
    fun texts(screen: Screen = top): List<String> = texts(screen.onGetTemplate())

    /** Clicks the action or row titled [title] on the top screen. */
    fun click(title: String) {
        val template = top.onGetTemplate()
        val target = clickables(template).firstOrNull { it.first == title }
            ?: error("no \"$title\" on ${top.javaClass.simpleName}: ${texts(template)}")
        target.second()
        idle()
    }

    /** Flips the toggle of the row titled [title] on the top screen. */
    fun toggle(title: String) {
        val template = (top.onGetTemplate() as? MapWithContentTemplate)?.contentTemplate ?: top.onGetTemplate()
        val row = (template as ListTemplate).singleList!!.items.filterIsInstance<Row>()
            .first { it.title.toString() == title }
        row.toggle!!.onCheckedChangeDelegate.sendCheckedChange(!row.toggle!!.isChecked, NoCallback)
        idle()
    }

    private fun texts(template: Template): List<String> = clickables(template).map { it.first } + titles(template)

    private fun titles(template: Template): List<String> = when (template) {
        is MapWithContentTemplate -> titles(template.contentTemplate)
        is ListTemplate -> listOfNotNull(template.header?.title?.toString(), template.singleList?.noItemsMessage?.toString())
        is MessageTemplate -> listOfNotNull(template.header?.title?.toString(), template.message.toString())
        is PaneTemplate -> listOfNotNull(template.header?.title?.toString()) +
            template.pane.rows.flatMap { row -> row.texts.map { it.toString() } }
        is GridTemplate -> listOfNotNull(template.header?.title?.toString())
        is NavigationTemplate -> listOfNotNull(template.navigationInfo?.toString())
        is SearchTemplate -> listOfNotNull(template.searchHint)
        is TabTemplate -> titles(template.tabContents.template)
        else -> emptyList()
    }.filter { it.isNotEmpty() }

    private fun clickables(template: Template): List<Pair<String, () -> Unit>> {
        fun strip(strip: ActionStrip?) = strip?.actions.orEmpty()
        fun items(list: ItemList?) = list?.items.orEmpty()
        val entries = mutableListOf<Any>()
        val actions = mutableListOf<Action>()
        when (template) {
            is MapWithContentTemplate -> return clickables(template.contentTemplate) +
                clicks(strip(template.actionStrip) + strip(template.mapController?.mapActionStrip))
            is TabTemplate -> return clickables(template.tabContents.template)
            is ListTemplate -> {
                entries.addAll(items(template.singleList) + template.sectionedLists.flatMap { items(it.itemList) })
                actions.addAll(template.actions + strip(template.actionStrip))
            }
            is GridTemplate -> { entries.addAll(items(template.singleList)); actions.addAll(strip(template.actionStrip)) }
            is MessageTemplate -> actions.addAll(template.actions + strip(template.actionStrip))
            is PaneTemplate -> actions.addAll(template.pane.actions + strip(template.actionStrip))
            is NavigationTemplate -> actions.addAll(strip(template.actionStrip) + strip(template.mapActionStrip))
            is SearchTemplate -> { entries.addAll(items(template.itemList)); actions.addAll(strip(template.actionStrip)) }
        }
        // a row of a selectable list is picked through the list's selection
        val selection = (template as? ListTemplate)?.singleList?.onSelectedDelegate
        return entries.mapIndexedNotNull { index, item ->
            when {
                item is Row && selection != null -> item.title.toString() to { selection.sendSelected(index, NoCallback); Unit }
                item is Row -> item.title.toString() to { item.onClickDelegate?.sendClick(NoCallback); Unit }
                item is GridItem -> item.title.toString() to { item.onClickDelegate?.sendClick(NoCallback); Unit }
                else -> null
            }
        } + clicks(actions)
    }

    private fun clicks(actions: List<Action>) = actions.mapNotNull { action ->
        // an action with an icon only is named after its icon, e.g. "icon:ic_search_24"
        val title = action.title?.toString()
            ?: action.icon?.icon?.takeIf { it.type == IconCompat.TYPE_RESOURCE }
                ?.let { "icon:" + app.resources.getResourceEntryName(it.resId) }
        title?.let { it to { action.onClickDelegate?.sendClick(NoCallback); Unit } }
    }

    private object NoCallback : androidx.car.app.OnDoneCallback
}
