package com.obsalor.office

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
import android.view.WindowManagerGlobal
import java.awt.Dimension
import java.awt.Graphics
import java.awt.event.KeyAdapter
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.awt.image.BufferedImage
import java.time.Duration
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JFileChooser
import javax.swing.JFrame
import javax.swing.JPanel
import javax.swing.SwingUtilities
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * Not a test: the window of `./start`. Runs MainActivity in Robolectric, draws its windows (the
 * activity's and its menus', popups' and dialogs') into a Swing window, hands the window's mouse and
 * keys to them and answers the app's document picker. Run only by name
 * (`-Dtest=AppWindow`); needs native graphics (Linux x86_64, macOS, Windows) and a display.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ar-w400dp-h800dp-mdpi")
class AppWindow {
    @Test fun run() {
        System.setProperty("java.awt.headless", "false") // Robolectric sets it to true
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // From here on frames come at vsyncs of the looper's clock, which the loop below advances in
        // real time; by default each frame request advances the clock itself, so a popup's endless
        // frame loop (it watches its anchor's place) would never let the looper idle.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val decor = activity.window.decorView
        val looper = shadowOf(Looper.getMainLooper())
        val inbox = ConcurrentLinkedQueue<() -> Unit>() // Swing events, run on this (the main) thread
        val open = AtomicBoolean(true)
        val image = AtomicReference<BufferedImage?>()
        var downTime = 0L

        // The windows that the app has added to the window manager, the activity's first: its menus,
        // popups and dialogs follow in the order they were added, each at its place on the screen.
        fun windows() = WindowManagerGlobal.getInstance().windowViews.filter { it.isAttachedToWindow && it.isShown }
        fun flags(v: View) = (v.layoutParams as WindowManager.LayoutParams).flags
        fun origin(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }
        var target: View? = null // the window that the current gesture goes to

        fun send(v: View, action: Int, x: Int, y: Int) {
            val o = origin(v)
            val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, (x - o[0]).toFloat(), (y - o[1]).toFloat(), 0)
            v.dispatchTouchEvent(event)
            event.recycle()
        }

        // As Android does: on a down, the topmost window under the touch takes the gesture, in its own
        // coordinates; a touch-modal window (focusable and not FLAG_NOT_TOUCH_MODAL) takes it even from
        // outside itself, and a window passed over hears ACTION_OUTSIDE when it watches for it.
        fun touch(action: Int, x: Int, y: Int) = inbox.add {
            if (action == MotionEvent.ACTION_DOWN) {
                downTime = SystemClock.uptimeMillis()
                target = null
                for (v in windows().asReversed()) {
                    val f = flags(v)
                    if (f and FLAG_NOT_TOUCHABLE != 0) continue
                    val o = origin(v)
                    val inside = x - o[0] in 0 until v.width && y - o[1] in 0 until v.height
                    if (inside || f and (FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCH_MODAL) == 0) { target = v; break }
                    if (f and FLAG_WATCH_OUTSIDE_TOUCH != 0) send(v, MotionEvent.ACTION_OUTSIDE, x, y)
                }
            }
            target?.let { send(it, action, x, y) }
        }

        fun key(c: Char) = inbox.add {
            val events = when (c) {
                '\b' -> keyPress(KeyEvent.KEYCODE_DEL)
                '\n' -> keyPress(KeyEvent.KEYCODE_ENTER)
                else -> KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(charArrayOf(c))
            }
            val focused = windows().last { flags(it) and FLAG_NOT_FOCUSABLE == 0 }
            events?.forEach { focused.dispatchKeyEvent(it) }
        }

        val frame = JFrame("Office")
        SwingUtilities.invokeAndWait {
            val panel = object : JPanel() {
                override fun paintComponent(g: Graphics) {
                    super.paintComponent(g)
                    image.get()?.let { g.drawImage(it, 0, 0, null) }
                }
            }
            panel.preferredSize = Dimension(decor.width, decor.height)
            val mouse = object : MouseAdapter() {
                override fun mousePressed(e: MouseEvent) { touch(MotionEvent.ACTION_DOWN, e.x, e.y) }
                override fun mouseDragged(e: MouseEvent) { touch(MotionEvent.ACTION_MOVE, e.x, e.y) }
                override fun mouseReleased(e: MouseEvent) { touch(MotionEvent.ACTION_UP, e.x, e.y) }
            }
            panel.addMouseListener(mouse)
            panel.addMouseMotionListener(mouse)
            panel.isFocusable = true
            panel.addKeyListener(object : KeyAdapter() {
                override fun keyTyped(e: java.awt.event.KeyEvent) { key(e.keyChar) }
            })
            frame.isResizable = false
            frame.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
            frame.addWindowListener(object : WindowAdapter() {
                override fun windowClosed(e: WindowEvent) { open.set(false) }
            })
            frame.contentPane.add(panel)
            frame.pack()
            frame.isVisible = true
            panel.requestFocusInWindow()
        }

        // The document picker: an ACTION_GET_CONTENT that the app starts for a result is answered
        // from a file chooser, with the chosen file's URI or, when cancelled, RESULT_CANCELED.
        fun answerPicks() {
            val shadow = shadowOf(activity)
            while (true) {
                val started = shadow.nextStartedActivityForResult ?: break
                if (started.intent.action != Intent.ACTION_GET_CONTENT) continue
                SwingUtilities.invokeLater {
                    val chooser = JFileChooser()
                    val picked = chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION
                    inbox.add {
                        if (picked) shadow.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(chooser.selectedFile)))
                        else shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null)
                    }
                }
            }
        }

        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val pixels = IntArray(decor.width * decor.height)
        while (open.get()) {
            while (true) inbox.poll()?.invoke() ?: break
            looper.idleFor(Duration.ofMillis(16))
            answerPicks()
            bitmap.eraseColor(Color.WHITE)
            for (v in windows()) {
                val params = v.layoutParams as WindowManager.LayoutParams
                if (params.flags and FLAG_DIM_BEHIND != 0) canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
                val o = origin(v)
                canvas.save()
                canvas.translate(o[0].toFloat(), o[1].toFloat())
                v.draw(canvas)
                canvas.restore()
            }
            bitmap.getPixels(pixels, 0, decor.width, 0, 0, decor.width, decor.height)
            image.set(BufferedImage(decor.width, decor.height, BufferedImage.TYPE_INT_ARGB).apply {
                setRGB(0, 0, decor.width, decor.height, pixels, 0, decor.width)
            })
            frame.repaint()
            Thread.sleep(10)
        }
    }

    private fun keyPress(code: Int) =
        arrayOf(KeyEvent(KeyEvent.ACTION_DOWN, code), KeyEvent(KeyEvent.ACTION_UP, code))
}
