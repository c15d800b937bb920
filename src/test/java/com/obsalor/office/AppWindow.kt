package com.obsalor.office

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.MotionEvent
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

/**
 * Not a test: the window of `./start`. Runs MainActivity in Robolectric, draws its decor view
 * into a Swing window and hands the window's mouse and keys to it. Run only by name
 * (`-Dtest=AppWindow`); needs native graphics (Linux x86_64, macOS, Windows) and a display.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ar-w400dp-h800dp-mdpi")
class AppWindow {
    @Test fun run() {
        System.setProperty("java.awt.headless", "false") // Robolectric sets it to true
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val decor = activity.window.decorView
        val looper = shadowOf(Looper.getMainLooper())
        val inbox = ConcurrentLinkedQueue<() -> Unit>() // Swing events, run on this (the main) thread
        val open = AtomicBoolean(true)
        val image = AtomicReference<BufferedImage?>()
        var downTime = 0L

        fun touch(action: Int, x: Int, y: Int) = inbox.add {
            val now = SystemClock.uptimeMillis()
            if (action == MotionEvent.ACTION_DOWN) downTime = now
            val event = MotionEvent.obtain(downTime, now, action, x.toFloat(), y.toFloat(), 0)
            decor.dispatchTouchEvent(event)
            event.recycle()
        }

        fun key(c: Char) = inbox.add {
            val events = when (c) {
                '\b' -> keyPress(KeyEvent.KEYCODE_DEL)
                '\n' -> keyPress(KeyEvent.KEYCODE_ENTER)
                else -> KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(charArrayOf(c))
            }
            events?.forEach { activity.dispatchKeyEvent(it) }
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

        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val pixels = IntArray(decor.width * decor.height)
        while (open.get()) {
            while (true) inbox.poll()?.invoke() ?: break
            looper.idleFor(Duration.ofMillis(16))
            bitmap.eraseColor(android.graphics.Color.WHITE)
            decor.draw(Canvas(bitmap))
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
