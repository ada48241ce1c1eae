/*
 * Clears an Android Surface to transparent black through a one-off EGL10 setup. It gets and
 * initializes the default display, picks an 8-bit RGBA config, wraps the surface in a window
 * surface, creates a context and makes it current, then clears, swaps buffers and detaches. Each
 * step's return value and the EGL error state are checked, and on a failure the objects created so
 * far are destroyed and the display terminated before returning false. A thrown exception gets the
 * same cleanup and is then rethrown.
 */
package com.valsafen.android.internal.surface

import android.opengl.EGL14
import android.opengl.GLES20
import android.view.Surface
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay
import javax.microedition.khronos.egl.EGLSurface

internal class EglSurfaceUtil {

    /**
     * Attribute list of key-value pairs asking for 8 bits per red, green, blue and alpha channel,
     * terminated by EGL_NONE; the trailing comments give each entry's index.
     */
    private val ATTRIB_LIST = intArrayOf(
        EGL10.EGL_RED_SIZE, 8, // 0
        EGL10.EGL_GREEN_SIZE, 8, // 2
        EGL10.EGL_BLUE_SIZE, 8, // 4
        EGL10.EGL_ALPHA_SIZE, 8, // 6
        EGL10.EGL_NONE // 8
    )

    /**
     * eglGetError also resets the error to EGL_SUCCESS, so each check only sees errors raised
     * since the previous check.
     */
    fun isEglOk(): Boolean = EGL14.eglGetError() == EGL14.EGL_SUCCESS

    /**
     * glGetError returns the recorded error flag and resets it, so this reflects GL calls since
     * the last check.
     */
    fun isGlOk(): Boolean = GLES20.glGetError() == GLES20.GL_NO_ERROR

    /**
     * Display, surface and context are nullable vars declared outside the try, so the catch block
     * can tell which of them were created and must be destroyed.
     */
    fun clear(dest: Surface): Boolean {
        val egl = EGLContext.getEGL() as EGL10
        var eglDisplay: EGLDisplay? = null
        var eglSurface: EGLSurface? = null
        var eglContext: EGLContext? = null
        return try {
            eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
            if (eglDisplay == null) {
                return false
            }
            if (!isEglOk()) {
                egl.eglTerminate(eglDisplay)
                return false
            }

            // initialize
            val version = IntArray(2)
            // version receives the EGL major and minor numbers; nothing else reads them.
            if (!egl.eglInitialize(eglDisplay, version)) {
                egl.eglTerminate(eglDisplay)
                return false
            }
            if (!isEglOk()) {
                egl.eglTerminate(eglDisplay)
                return false
            }

            // find config
            val eglConfigs = arrayOfNulls<EGLConfig>(1)
            val configsNum = IntArray(1)
            // At most one matching config is requested, and only eglConfigs[0] is used afterwards.
            if (!egl.eglChooseConfig(eglDisplay, ATTRIB_LIST, eglConfigs, 1, configsNum)) {
                egl.eglTerminate(eglDisplay)
                return false
            }
            if (!isEglOk()) {
                egl.eglTerminate(eglDisplay)
                return false
            }

            // dest surface
            if (!dest.isValid) {
                egl.eglTerminate(eglDisplay)
                return false
            }
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfigs[0], dest, null)
            if (eglSurface == null) {
                egl.eglTerminate(eglDisplay)
                return false
            }

            // context
            eglContext = egl.eglCreateContext(
                eglDisplay,
                eglConfigs[0],
                EGL10.EGL_NO_CONTEXT,
                null
            )
            if (eglContext == null) {
                egl.eglDestroySurface(eglDisplay, eglSurface)
                egl.eglTerminate(eglDisplay)
                return false
            }
            if (!isEglOk()) {
                egl.eglDestroyContext(eglDisplay, eglContext)
                egl.eglDestroySurface(eglDisplay, eglSurface)
                egl.eglTerminate(eglDisplay)
                return false
            }

            // make current
            if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
                egl.eglDestroyContext(eglDisplay, eglContext)
                egl.eglDestroySurface(eglDisplay, eglSurface)
                egl.eglTerminate(eglDisplay)
                return false
            }
            if (!isEglOk()) {
                egl.eglDestroyContext(eglDisplay, eglContext)
                egl.eglDestroySurface(eglDisplay, eglSurface)
                egl.eglTerminate(eglDisplay)
                return false
            }

            // clear screen
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            if (!isGlOk()) {
                egl.eglDestroyContext(eglDisplay, eglContext)
                egl.eglDestroySurface(eglDisplay, eglSurface)
                egl.eglTerminate(eglDisplay)
                return false
            }

            // swap buffers
            if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
                egl.eglDestroyContext(eglDisplay, eglContext)
                egl.eglDestroySurface(eglDisplay, eglSurface)
                egl.eglTerminate(eglDisplay)
                return false
            }

            // unset as current
            if (!egl.eglMakeCurrent(
                    eglDisplay,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT
                )
            ) {
                egl.eglDestroyContext(eglDisplay, eglContext)
                egl.eglDestroySurface(eglDisplay, eglSurface)
                egl.eglTerminate(eglDisplay)
                return false
            }

            // done
            val success = isEglOk()
            egl.eglDestroyContext(eglDisplay, eglContext)
            egl.eglDestroySurface(eglDisplay, eglSurface)
            egl.eglTerminate(eglDisplay)
            success
        } catch (e: Throwable) {
            // A null display means nothing was acquired yet, so there is nothing to release before
            // rethrowing.
            if (eglDisplay != null) {
                if (eglContext != null) {
                    egl.eglDestroyContext(eglDisplay, eglContext)
                }
                if (eglSurface != null) {
                    egl.eglDestroySurface(eglDisplay, eglSurface)
                }
                egl.eglTerminate(eglDisplay)
            }
            throw e
        }
    }


}
