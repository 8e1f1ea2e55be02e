package org.jallenia.host

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import org.jallenia.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): starts the stub server, then MainActivity from the manifest in Robolectric,
 * prints the texts of the first screen and of the opened drawer, and draws each to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartApp {
    @Test
    fun start() {
        Host.setUp()
        val activity = Host.launch()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewNews)
        Host.waitUntil { (list?.adapter?.itemCount ?: 0) > 2 }
        activity.window.decorView.findViewById<View>(R.id.close_button)?.let {
            show("full-screen banner", activity.window.decorView)
            it.performClick()
        }
        show("first screen", activity.window.decorView)
        activity.findViewById<View>(R.id.menu_icon).performClick()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer slides as frames are drawn, which here only a draw does.
        val frame = Canvas(Bitmap.createBitmap(drawer.width, drawer.height, Bitmap.Config.ARGB_8888))
        Host.waitUntil {
            activity.window.decorView.draw(frame)
            drawer.isDrawerOpen(GravityCompat.START) &&
                (activity.findViewById<RecyclerView>(R.id.leftMenuRecyclerView).adapter?.itemCount ?: 0) > 0
        }
        show("drawer", activity.findViewById(R.id.nav_drawer_container))
    }

    private fun show(name: String, root: View) {
        println("== $name ==")
        Host.texts(root).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/${name.replace(' ', '-')}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("(drawn to $file)")
    }
}
