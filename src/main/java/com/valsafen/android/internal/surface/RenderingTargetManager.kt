package com.valsafen.android.internal.surface

import compat.SurfaceControlBuilders
import compat.SurfaceFactory
import compat.SurfaceTransactions
import android.content.Context
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.Build
import android.util.Log
import android.view.Surface
import android.view.SurfaceControl
import android.view.SurfaceHolder
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.core.player.BasicContentPlayer
import com.valsafen.android.internal.util2.ThreadUtil
import com.valsafen.android.internal.util2.TheoLogger
import com.valsafen.android.internal.view.AspectRatioView
import com.valsafen.android.internal.contentplayer.ErrorContentPlayer

/**
 * Keeps one AspectRatioView in contentPlayerContainer that matches the current RenderingTarget.
 * Passes its Surface to the current content player whenever that surface appears, changes or goes
 * away.
 */
class RenderingTargetManager(private val context: Context, private val contentPlayerContainer: FrameLayout) :
    TextureView.SurfaceTextureListener, SurfaceHolder.Callback {

    /**
     * A single Overlay instance is reused. getOverlay and applyRenderingTarget repoint it at the
     * current view.
     */
    private val overlayInstance: Overlay = Overlay()

    /**
     * Optional value containing the content player for which the current [renderingTarget] is used,
     * or `null` if no content player is currently assigned.
     */
    private var contentPlayer: BasicContentPlayer? = null
    val renderingTarget: RenderingTarget
        get() = currentRenderingTarget
    private var currentRenderingTarget: RenderingTarget

    /**
     * The current video [Surface], or `null` if the currently selected [RenderingTarget]
     * does not require a surface.
     */
    var surface: Surface? = null
        private set

    private var surfaceControl: SurfaceControl? = null

    /** The black view shown in place of the video view while the error player is set. */
    private var errorView: View? = null

    /**
     * Returns the actual width, in pixels, of the surface on which the content is displayed. I.e. it may differ from the content width.
     *
     * @return the surface width in pixels.
     */
    val width: Int
        get() = aspectRatioView.viewWidth

    /**
     * Returns the actual height, in pixels, of the surface on which the content is displayed. I.e. it may differ from the content height.
     *
     * @return the surface height in pixels.
     */
    val height: Int
        get() = aspectRatioView.viewHeight

    /**
     * The current [AspectRatioView], which includes the current surface value.
     */
    private var aspectRatioView: AspectRatioView

    /**
     * The black shutter view, which can optionally be displayed to hide the currently
     * rendered [surface]. When this class is created, this view does not have a parent.
     */
    private var shutterView: View

    /**
     * Returns a view displaying timed content for the current player, or e.g. a second screen view shown during audio only.
     *
     * @return a view responsible for displaying timed content rendered into a surface.
     */
    fun getOverlay(): Overlay {
        // Throws IllegalStateException when the current AspectRatioView has no view.
        val surfaceView: View = aspectRatioView.view
            ?: throw IllegalStateException("AspectRatioView.view should not be null to get overlay")
        overlayInstance.update(surfaceView)
        return overlayInstance
    }

    /**
     * Runs before the swap so the new view starts with the old content size and aspect ratio.
     */
    private fun copyContentSize(source: AspectRatioView, target: AspectRatioView) {
        target.setContentSize(source.contentWidth, source.contentHeight)
        target.setAspectRatio(source.aspectRatio)
    }

    fun addShutter() {
        addView(shutterView)
    }

    fun addView(view: View) {
        // Only parentless views are added. A view already in any parent, including another
        // container, is left where it is.
        if ((view.parent as? ViewGroup) == null) {
            // view has never been added (i.e., it still has no parent): add it
            contentPlayerContainer.addView(view)
        }
    }

    /**
     * The surface goes to the player immediately. It becomes visible only once
     * reparentSurfaceControl attaches it under a SurfaceView.
     */
    fun createSurfaceControl() {
        // Create a new SurfaceControl with a width and height of "0" because it
        // will be reparented to the SurfaceView later on.
        val surfaceControl = SurfaceControlBuilders.builder()
            .setName("THEO_SurfaceControl")
            .setBufferSize(0, 0)
            .build()
        val surface = SurfaceFactory.createSurface(surfaceControl)
        this.surface = surface
        contentPlayer?.setSurface(surface)
        this.surfaceControl = surfaceControl
    }

    fun clearSurface() {
        if (TheoLogger.IS_LOGGING_ENABLED) Log.d(TAG, "Clear surface: $surface")
        if (surface != null) {
            // Clearing runs on the calling thread. If it fails, one retry is posted to the main
            // thread.
            SurfaceCleaner().clean(surface!!)
        }
    }

    private fun createShutterView(): View {
        val shutterView: View = View(context)
        shutterView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        shutterView.setBackgroundColor(Color.BLACK)
        return shutterView
    }

    /**
     * Instantiates the correct [AspectRatioView] for the given [RenderingTarget].
     * If it is a [AspectRatioSurfaceView] or [AspectRatioTextureView], this will also set up the surface callbacks.
     *
     * @param renderingTarget the [RenderingTarget]
     */
    private fun createAspectRatioView(context: Context, renderingTarget: RenderingTarget): AspectRatioView {
        return when (renderingTarget) {
            RenderingTarget.TEXTURE_VIEW -> {
                val newView: AspectRatioTextureView = AspectRatioTextureView(context)
                newView.setSurfaceTextureListener(this)
                newView
            }

            RenderingTarget.SURFACE_VIEW -> {
                val newView: AspectRatioSurfaceView = AspectRatioSurfaceView(context)
                newView.holder.addCallback(this)
                newView
            }

            // CUSTOM gets no callbacks, so its surface comes only from setCustomSurface.
            RenderingTarget.CUSTOM -> AspectRatioCustomView()
            else -> {
                val newView: AspectRatioSurfaceView = AspectRatioSurfaceView(context)
                newView.holder.addCallback(this)
                newView
            }
        }
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.d(TAG, "TextureView - onSurfaceTextureAvailable")
        }
        val surface = Surface(surfaceTexture)
        this.surface = surface
        contentPlayer?.setSurface(surface)
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.d(TAG, "TextureView - onSurfaceTextureDestroyed")
        }
        releaseSurface()
        // The player is detached above before true lets TextureView release the SurfaceTexture.
        return true
    }

    /** Takes the surface off the player, then releases it. */
    private fun releaseSurface() {
        contentPlayer?.setSurface(null)
        surface?.release()
        surface = null
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.d(TAG, "TextureView - onSurfaceTextureSizeChanged")
        }
    }

    fun removeShutter() {
        removeView(shutterView)
    }

    fun removeView(view: View) {
        contentPlayerContainer.removeView(view)
    }

    fun setAspectRatio(aspectRatio: AspectRatio) {
        if (aspectRatioView.aspectRatio == aspectRatio)
        // nothing to update
            return
        // The update goes through the main-thread helper, so the early return above may compare
        // against a value that a pending update will still change.
        ThreadUtil.createMainThreadUtil().runOrPost({ aspectRatioView.setAspectRatio(aspectRatio) })
    }

    /**
     * Used (only) during the switch of [BasicContentPlayer] instances.
     * Not to be confused with [setCustomSurface].
     *
     * @param contentPlayer the next active player.
     */
    fun setContentPlayer(contentPlayer: BasicContentPlayer?) {
        // The outgoing player is detached first so it stops rendering into the surface handed to
        // the next one.
        if (this.contentPlayer != null) {
            this.contentPlayer!!.setSurface(null)
        }
        // The error player gets no surface. Callbacks are removed so later surface events from the
        // removed view no longer update surface.
        if (contentPlayer is ErrorContentPlayer) {
            removeViewCallbacks(aspectRatioView)

            // Clean up internal surface and show a black view instead.
            this.surface = null
            this.contentPlayer = contentPlayer
            val black = FrameLayout(context)
            black.setBackgroundColor(Color.BLACK)
            swapViews(aspectRatioView.view, black)
            errorView = black
            return
        }
        // After the error player, a new view of the current target with its callbacks takes the
        // black view's place, and on API 29+ the SurfaceControl gives a surface again.
        if (errorView != null) {
            removeView(errorView!!)
            errorView = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && surfaceControl != null) {
                surface = SurfaceFactory.createSurface(surfaceControl!!)
            }
            applyRenderingTarget(currentRenderingTarget)
        }
        this.contentPlayer = contentPlayer
        contentPlayer?.setSurface(surface)
        contentPlayer?.setAspectRatio(aspectRatioView.aspectRatio)
        // On API 29+, any SurfaceControl is attached to the current SurfaceView, or hidden when
        // the view is not one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            reparentSurfaceControl(if (aspectRatioView is AspectRatioSurfaceView) aspectRatioView as AspectRatioSurfaceView else null)
        }
    }

    /**
     * A custom surface, e.g. from a `SurfaceView` provided by the client.
     *
     * @param customSurface Surface used to render the video frames in.
     * @param customWidth   Physical width of the surface.
     * @param customHeight  Physical height of the surface.
     */
    fun setCustomSurface(customSurface: Surface?, customWidth: Int, customHeight: Int) {
        // This runs even when the target is already CUSTOM, so each call recreates the custom
        // view. CUSTOM always yields AspectRatioCustomView, which the cast relies on.
        applyRenderingTarget(RenderingTarget.CUSTOM)
        (aspectRatioView as AspectRatioCustomView).setViewSize(customWidth, customHeight)
        // currentRenderingTarget is CUSTOM after the call above, so on API 29+ any SurfaceControl
        // is released here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && currentRenderingTarget != RenderingTarget.SURFACE_CONTROL) {
            if (surfaceControl != null) {
                surfaceControl!!.release()
            }
            surfaceControl = null
        }
        surface = customSurface
        contentPlayer?.setSurface(surface)
    }

    fun setRenderingTarget(renderingTarget: RenderingTarget) {
        // An unchanged target returns early, so no SurfaceControl is created or released.
        if (currentRenderingTarget == renderingTarget) {
            // nothing to update
            return
        }
        if (renderingTarget == RenderingTarget.CUSTOM) {
            // CUSTOM can only be set through setCustomSurface().
            Log.w(
                TAG,
                "IGNORE: Setting RenderingTarget to CUSTOM can only be done by calling `Player#setCustomSurface(Surface surface, int width, int height)`."
            )
            return
        }

        // Below API 29, SURFACE_CONTROL still switches to a SurfaceView, just without a
        // SurfaceControl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (renderingTarget == RenderingTarget.SURFACE_CONTROL) {
                // This is created before applyRenderingTarget so the new SurfaceView's
                // surfaceCreated finds surfaceControl set and reparents it instead of using the
                // holder's surface.
                this.createSurfaceControl()
            } else {
                if (surfaceControl != null) {
                    // The player lets go of the control's surface before both are released.
                    releaseSurface()
                    surfaceControl!!.release()
                }
                this.surfaceControl = null
            }
        }
        applyRenderingTarget(renderingTarget)
    }

    /**
     * Sets the size of the content being rendered.
     *
     * @param width  the content width.
     * @param height the content height.
     */
    fun setSize(width: Int, height: Int) {
        if (aspectRatioView.contentWidth == width && aspectRatioView.contentHeight == height) {
            // nothing to update
            return
        }
        ThreadUtil.createMainThreadUtil().runOrPost({
            aspectRatioView.setContentSize(width, height)
        })
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.d(TAG, "SurfaceView - surfaceChanged: $width x $height")
        }
        // Reparenting on every change keeps the buffer size equal to the view size. For example, a
        // 1920x1080 view gives a 1920x1080 buffer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this.surfaceControl != null) {
            reparentSurfaceControl(if (aspectRatioView is AspectRatioSurfaceView) aspectRatioView as AspectRatioSurfaceView else null)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.d(TAG, "SurfaceView - surfaceCreated")
        }
        // With a SurfaceControl, the holder's surface is never handed to the player, which keeps
        // rendering into the SurfaceControl's surface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this.surfaceControl != null) {
            reparentSurfaceControl(if (aspectRatioView is AspectRatioSurfaceView) aspectRatioView as AspectRatioSurfaceView else null)
        } else {
            surface = holder.surface
            contentPlayer?.setSurface(surface)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.d(TAG, "SurfaceView - surfaceDestroyed")
        }
        // The SurfaceControl is detached and hidden rather than dropped, so the player's surface
        // outlives the SurfaceView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this.surfaceControl != null) {
            reparentSurfaceControl(null)
        } else {
            surface = null
            contentPlayer?.setSurface(surface)
        }
    }

    /**
     * This keeps a swapped-out view's callbacks from changing surface or the player's surface.
     */
    private fun removeViewCallbacks(view: AspectRatioView) {
        // Clean up callback set-up.
        if (view is AspectRatioTextureView) {
            view.setSurfaceTextureListener(null)
        } else if (view is AspectRatioSurfaceView) {
            view.holder.removeCallback(this)
        }
    }

    /**
     * A null target reparents to no parent with a 0x0 buffer, hidden. A 1280x720 target gives a
     * visible 1280x720 buffer.
     */
    private fun reparentSurfaceControl(target: AspectRatioSurfaceView?) {
        if (surfaceControl == null) {
            return
        }

        // If target is == null, then that will make the SurfaceControl invisible
        val targetSurfaceControl = target?.surfaceControl
        val bufferWidth = target?.viewWidth ?: 0
        val bufferHeight = target?.viewHeight ?: 0
        val isVisible = target != null

        SurfaceTransactions.transaction()
            .reparent(surfaceControl!!, targetSurfaceControl)
            .setBufferSize(surfaceControl!!, bufferWidth, bufferHeight)
            .setVisibility(surfaceControl!!, isVisible)
            .apply()
    }

    /**
     * The old view's callbacks are removed before it leaves the container, so its surfaceDestroyed
     * does not reach this class. The player keeps the old surface until the new view reports one,
     * except a released SurfaceControl's surface, which setRenderingTarget takes off it first.
     */
    fun applyRenderingTarget(renderingTarget: RenderingTarget) {
        // Create the new aspect ratio view
        val aspectRatioView = createAspectRatioView(context, renderingTarget)

        // Copy the content size, and remove the current aspect ratio view
        removeViewCallbacks(this.aspectRatioView)
        copyContentSize(this.aspectRatioView, aspectRatioView)
        swapViews(this.aspectRatioView.view, aspectRatioView.view)

        // Update the internal vars for the next swap-time
        this.currentRenderingTarget = renderingTarget
        this.aspectRatioView = aspectRatioView
        // A new view with no View leaves the overlay pointing at the previous one.
        val view: View? = this.aspectRatioView.view
        if (view != null) {
            overlayInstance.update(view)
        }
    }

    private fun swapViews(oldView: View?, newView: View?) {
        if (oldView != null) {
            contentPlayerContainer.removeView(oldView)
        }
        if (newView != null) {
            contentPlayerContainer.addView(newView)
        }
        contentPlayerContainer.requestLayout()
        contentPlayerContainer.invalidate()
    }

    companion object {
        private const val TAG: String = "THEO_RenderingTarget"
    }

    /**
     * Creates the surface view and adds it to the provided content player container,
     * and creates the (not yet added) shutter view.
     */
    init {
        // Always starts as SURFACE_VIEW. The shutter is created here but only added by addShutter.
        currentRenderingTarget = RenderingTarget.SURFACE_VIEW
        aspectRatioView = createAspectRatioView(context, currentRenderingTarget)
        val surfaceView = aspectRatioView.view
        this.contentPlayerContainer.addView(surfaceView)
        shutterView = createShutterView()
    }
}
