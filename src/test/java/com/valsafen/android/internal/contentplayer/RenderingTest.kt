/*
 * Tests how the switching player manages where video is drawn: the view in the container, a custom
 * surface, and the aspect ratio passed to the view. The rendering-target manager owns the views in
 * the container and the surface handed to the current content player. The later tests invalidate
 * the player and check that the error player takes over with a black view and no surface. They
 * also check that replacing the error player restores the video view and hands its surface to the
 * new player.
 */
package com.valsafen.android.internal.contentplayer

import android.app.Activity
import android.graphics.SurfaceTexture
import android.view.Surface
import android.widget.FrameLayout
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.surface.RenderingTargetManager
import com.valsafen.android.internal.view.AspectRatioView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RenderingTest {
    private lateinit var container: FrameLayout
    private lateinit var views: RenderingTargetManager
    private lateinit var player: SwitchingPlayer

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.setContentView(container)
        views = RenderingTargetManager(activity, container)
        // An empty registry is enough here, since no source is set and no factory is asked.
        player = SwitchingPlayer(
            activity, views, ValsaFenConfig.Builder().build(), LifecycleManager(), NetworkClient(), ContentPlayerRegistry()
        )
    }

    /**
     * The video view is the container's first child while no other view covers it.
     */
    private fun videoView(): AspectRatioView = container.getChildAt(0) as AspectRatioView

    @Test
    fun renderingTargetCustomSurfaceAndAspectRatio() {
        // A new player draws to a SurfaceView by default.
        assertEquals(RenderingTarget.SURFACE_VIEW, player.renderingTarget)

        player.setRenderingTarget(RenderingTarget.TEXTURE_VIEW)
        assertEquals(RenderingTarget.TEXTURE_VIEW, player.renderingTarget)
        // Switching the target replaces the view instead of adding one, so the container still
        // holds one child.
        assertEquals(1, container.childCount)
        assertTrue(container.getChildAt(0) is android.view.TextureView)

        player.setAspectRatio(AspectRatio.ASPECT_FILL)
        assertEquals(AspectRatio.ASPECT_FILL, videoView().aspectRatio)

        // CUSTOM is only reached through a custom surface.
        player.setRenderingTarget(RenderingTarget.CUSTOM)
        assertEquals(RenderingTarget.TEXTURE_VIEW, player.renderingTarget)

        // A surface built on a SurfaceTexture serves as the app's own target.
        val surface = Surface(SurfaceTexture(0))
        // Passing a custom surface with its size switches the target to CUSTOM, stores 640x360 in
        // the manager and removes the video view from the container.
        player.setCustomSurface(surface, 640, 360)
        assertEquals(RenderingTarget.CUSTOM, player.renderingTarget)
        assertSame(surface, player.surface)
        assertEquals(640, views.width)
        assertEquals(360, views.height)
        assertEquals(0, container.childCount)
    }

    @Test
    fun invalidationSwapsInTheErrorPlayer() {
        val errors = mutableListOf<ErrorEvent>()
        player.addEventListener(PlayerEventTypes.ERROR) { errors.add(it) }

        val exception = ValsaFenException(ErrorCode.MEDIA_LOAD_ERROR, "no licence")
        // Invalidation replaces the content player with the error player, which fires one error
        // event carrying this exception and reports its message as the error text.
        player.invalidatePlayer(exception)

        assertTrue(player.player is ErrorContentPlayer)
        assertEquals("no licence", player.error)
        assertEquals(1, errors.size)
        assertSame(exception, errors[0].errorObject)
        // The video view gives way to a black view and the player gets no surface.
        assertTrue(container.getChildAt(container.childCount - 1) !is AspectRatioView)
        assertNull(views.surface)

        // Once invalid, the player stays so: no second error, and the views are left alone.
        assertTrue(player.isInvalid)
        // Both the second invalidation and the rendering-target change are ignored, so there is
        // still one error and the target stays SURFACE_VIEW.
        player.invalidatePlayer(ValsaFenException(ErrorCode.MEDIA_LOAD_ERROR, "again"))
        assertEquals(1, errors.size)
        player.setRenderingTarget(RenderingTarget.TEXTURE_VIEW)
        assertEquals(RenderingTarget.SURFACE_VIEW, player.renderingTarget)
    }

    @Test
    fun aPlayerAfterTheErrorPlayerGetsAVideoViewAndItsSurfaceAgain() {
        player.setRenderingTarget(RenderingTarget.TEXTURE_VIEW)
        player.invalidatePlayer(ValsaFenException(ErrorCode.MEDIA_LOAD_ERROR, "no licence"))
        var nextSurface: Surface? = null
        // A player that replaces the error player is given a surface again; this stub only records
        // what it receives.
        player.replaceContentPlayer(object : DummyContentPlayer() {
            override fun setSurface(surface: Surface?) { nextSurface = surface }
        })

        // The black view gives way to a texture view again, whose surface reaches the new player.
        assertEquals(1, container.childCount)
        val texture = container.getChildAt(0)
        assertTrue(texture is android.view.TextureView)
        (texture as android.view.TextureView).surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 640, 360)
        assertTrue(nextSurface != null)
        assertSame(views.surface, nextSurface)
    }
}
