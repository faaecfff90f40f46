/*
 * Gathers unrelated callbacks on one class: it builds a settings page, creates view models and a
 * Firebase-built dispatcher, rewrites Google HTTP client requests before they are sent, trims
 * repeated runs out of stack traces, turns captured CameraX images into packets and encodes
 * message text one step at a time. The instance methods keep no fields and work from their
 * arguments. initialize registers the same object as the request's interceptor, so intercept later
 * runs on that request. The companion reads a calendar item style resource, checks its paddings
 * and returns a new instance.
 */
package app.calendar

import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.impl.CameraCaptureResult
import androidx.camera.core.impl.CaptureConfig
import androidx.camera.core.impl.Config
import androidx.camera.core.impl.utils.Exif
import androidx.camera.core.impl.utils.TransformUtils
import androidx.camera.core.internal.CameraCaptureResultImageInfo
import androidx.camera.core.internal.compat.quirk.DeviceQuirks
import androidx.camera.core.internal.compat.quirk.ImageCaptureRotationOptionQuirk
import androidx.camera.core.internal.utils.ImageUtil
import androidx.camera.core.processing.Packet
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.dynamite.DynamiteModule
import com.google.android.material.resources.MaterialResources
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.api.client.http.EmptyContent
import com.google.api.client.http.HttpExecuteInterceptor
import com.google.api.client.http.HttpRequest
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.UrlEncodedContent
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory

import encoding.ContextEncoder
import encoding.EncoderContext
import app.cf.PageFactory
import app.cf.PageFragment
import app.scan2.LocationTracker
import app.scan4.Dispatcher
import app.scan4.ProviderHolder
import app.util.PreconditionChecks
import app.wizard.WizardSettingsFragment

import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.HashMap
import java.util.Objects

class CalendarItemStyle : ViewModelProvider.Factory, ComponentFactory<Any?>, ContextEncoder, PageFactory, MenuPresenter.Callback, HttpRequestInitializer, HttpExecuteInterceptor {
    override fun createPage(): PageFragment? {
        return WizardSettingsFragment()
    }

    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {

    }

    fun closeLogFile() {

    }

    fun getLocalVersion(context: Context, moduleId: String): Int {
        return DynamiteModule.getLocalVersion(context, moduleId)
    }

    fun onEvent(event: Any?) {
        event as LocationTracker
    }

    override fun initialize(request: HttpRequest) {
        // Registering this object lets intercept below rewrite the request just before it
        // executes.
        request.setInterceptor(this)
    }

    /**
     * The model is made by its no-argument constructor.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.getDeclaredConstructor().newInstance()
    }

    /**
     * Copies the frames into recordCache and collapses a run that repeats the frames since the
     * last sighting of its first frame; once the allowed copies are used up, further repetitions
     * are skipped whole. For A B A B A B each repeat of A B is still within the limit, so all six
     * frames are kept, recordSize equals the input length and the original array comes back.
     */
    fun getTrimmedStackTrace(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        var recordSize = 0
        // how often the current repeated run of frames has been kept; at most 10 copies are recorded
        var guard = 1
        var startPointer = 0
        // Maps a frame to the index where it last started a step; only the first frame of each
        // step is updated, so the other frames of a skipped run keep older indexes.
        val map = HashMap<StackTraceElement, Int>()

        // Sized to the input because the output can never be longer than it.
        val recordCache = arrayOfNulls<StackTraceElement>(elements.size)

        while (startPointer < elements.size) {
            val currentIndex = startPointer
            val toBeCompressed: StackTraceElement = elements[startPointer]

            val foundPtr = map[toBeCompressed]

            var compressed = false

            if (foundPtr != null) {
                // frame seen before: check whether the frames since then repeat as a whole
                val length = startPointer - foundPtr
                // The candidate repeat must fit entirely in the remaining frames; a shorter tail
                // is recorded frame by frame.
                if (startPointer + length <= elements.size) {
                    var matchFound = true

                    for (i in 0 until length) {
                        if (elements[foundPtr + i] != elements[startPointer + i]) {
                            matchFound = false
                            break
                        }
                    }

                    if (matchFound) {
                        if (guard < 10) {
                            System.arraycopy(elements, startPointer, recordCache, recordSize, length)
                            recordSize += length
                            ++guard
                        }
                        // Together with the increment at the end of the loop this advances by the
                        // full run length, whether or not the run was copied.
                        startPointer += length - 1
                        compressed = true
                    }
                }
            }

            if (!compressed) {
                recordCache[recordSize] = elements[startPointer]
                ++recordSize
                // Any frame that does not close a repeat resets the copy count, so a later,
                // separate repeating run gets its own allowance.
                guard = 1
            }

            map[toBeCompressed] = currentIndex

            ++startPointer
        }

        val result = arrayOfNulls<StackTraceElement>(recordSize)

        System.arraycopy(recordCache, 0, result, 0, recordSize)

        // Returns the input itself when nothing was dropped; requireNoNulls holds because only the
        // first recordSize slots were filled and copied.
        if (recordSize < elements.size)
            return result.requireNoNulls()
        else return elements
    }

    fun getLogAsString(): String? {
        return null
    }

    fun onFailure(failure: Throwable): Any? {
        throw failure
    }

    fun writeToLog(timestamp: Long, message: String?) {

    }

    override fun create(container: ComponentContainer): Any? {
        // Builds a Dispatcher from the set of every ProviderHolder the container provides.
        return Dispatcher(container.setOf(ProviderHolder::class.java))
    }

    /**
     * A GET whose built URL exceeds 2048 characters, or any method the request's transport does
     * not support, is resent as POST with the original method kept in the headers. POST is never
     * rewritten.
     */
    override fun intercept(request: HttpRequest) {
        var needResovle = false

        if (request.requestMethod != "POST") {
            if (request.requestMethod == "GET"
                && request.url.build().length > 2048) {
                needResovle = true
            } else {
                // methods the transport cannot send are tunnelled through POST
                needResovle = !request.transport.supportsMethod(request.requestMethod)
            }
        }

        if (needResovle) {
            val originalMethod = request.requestMethod
            request.setRequestMethod("POST")
            request.headers.set("X-HTTP-Method-Override", originalMethod)

            if (originalMethod == "GET") {
                // Move the query parameters of the URL into a form-encoded body.
                val newUrl = request.url.clone()
                // UrlEncodedContent takes the cloned URL's query parameters as its form fields, so
                // the clone is made before the request's own URL is cleared.
                request.setContent(UrlEncodedContent(newUrl))
                // Removes the parameters from the request's own URL, so they are sent only in the
                // body.
                request.url.clear()
            } else if (request.content == null) {
                // A non-GET request without content gets an empty body, so the POST still carries
                // one.
                request.setContent(EmptyContent())
            }
        }
    }

    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        return false
    }

    /**
     * The served Play services take no forceStaging flag here, so it is not passed on.
     */
    fun getRemoteVersion(context: Context, moduleId: String, forceStaging: Boolean): Int {
        return DynamiteModule.getRemoteVersion(context, moduleId)
    }

    /**
     * Turns a captured image and its request's crop, rotation and sensor-to-buffer transform into
     * a packet. CameraX's own input packet and request types are internal to the library, so the
     * request's three values come as arguments.
     */
    fun processImage(image: ImageProxy, requestCropRect: Rect, requestRotation: Int, requestTransform: Matrix): Packet<ImageProxy> {
        var exif: Exif? = null

        if (ImageUtil.isJpegFormats(image.format)) {
            try {
                // Only JPEG buffers hold EXIF; the whole first plane is read from position 0 and
                // rewound afterwards, so later readers of the image start at the beginning.
                val buffer: ByteBuffer = image.planes[0].buffer
                buffer.rewind()
                val data = ByteArray(buffer.capacity())
                buffer.get(data)
                exif = Exif.createFromInputStream(ByteArrayInputStream(data))
                image.planes[0].buffer.rewind()
            } catch (e: IOException) {
                // A buffer whose EXIF cannot be parsed fails the capture with ERROR_FILE_IO.
                throw ImageCaptureException(ImageCapture.ERROR_FILE_IO, "Failed to extract EXIF data.", e)
            }
        }

        // When the quirk is listed, or the image is not JPEG, control falls through to the end and
        // the request's crop, rotation and transform pass on unchanged.
        val jpegQuirk = DeviceQuirks.get(ImageCaptureRotationOptionQuirk::class.java)

        if (jpegQuirk != null) {
            val option: Config.Option<Int> = CaptureConfig.OPTION_ROTATION
        } else if (ImageUtil.isJpegFormats(image.format)) {
            PreconditionChecks.checkNotNull(exif, "JPEG image must have exif.")

            val rawDstSize = Size(image.width, image.height)
            // rotation still to be applied on top of the one stored in the EXIF data
            val rotation = requestRotation - exif!!.rotation

            // Example: request rotation 90 with EXIF rotation 0 leaves 90, so a 640x480 buffer
            // gives a 480x640 result; with EXIF rotation 90 the difference is 0 and the size is
            // kept. within360 first brings negative differences into range, so -90 becomes 270.
            val needSwap = TransformUtils.is90or270(TransformUtils.within360(rotation))
            val resultSize = if (needSwap) {
                Size(rawDstSize.height, rawDstSize.width)
            } else {
                rawDstSize
            }

            val bufferRect = RectF(0f, 0f, rawDstSize.width.toFloat(), rawDstSize.height.toFloat())
            val cropRect = RectF(0f, 0f, resultSize.width.toFloat(), resultSize.height.toFloat())

            // Maps the buffer rectangle onto the result rectangle turned by the remaining
            // rotation, so crop coordinates can be carried into the result's space.
            val matrix = TransformUtils.getRectToRect(bufferRect, cropRect, rotation, false)

            val cropRectF = RectF(requestCropRect)
            matrix.mapRect(cropRectF)
            // Rotation can swap the edges and leave left greater than right; sort restores a valid
            // rectangle before rounding.
            cropRectF.sort()

            val prevCropRect = Rect()
            cropRectF.round(prevCropRect)

            // The packet carries the EXIF rotation rather than the request's, because the
            // difference between them has been folded into the matrix.
            val exifRotation = exif.rotation

            val rotationMatrix = Matrix(requestTransform)
            // postConcat applies the request's sensor-to-buffer transform first and the rotation
            // matrix after it.
            rotationMatrix.postConcat(matrix)

            return Packet.of(image, exif, resultSize, prevCropRect, exifRotation, rotationMatrix, captureResultOf(image))
        }

        val size = Size(image.width, image.height)
        if (ImageUtil.isJpegFormats(image.format)) {
            PreconditionChecks.checkNotNull(exif, "JPEG image must have Exif.")
        }
        return Packet.of(image, exif, size, requestCropRect, requestRotation, requestTransform, captureResultOf(image))
    }

    /**
     * Falls back to an empty capture result when the image info does not wrap a camera capture
     * result, so the packet always gets one.
     */
    private fun captureResultOf(image: ImageProxy): CameraCaptureResult {
        val info = image.imageInfo
        return if (info is CameraCaptureResultImageInfo) {
            info.cameraCaptureResult
        } else {
            CameraCaptureResult.EmptyCameraCaptureResult.create()
        }
    }

    fun getScaleFactor(value: Float): Float {
        return 1.0f
    }

    /**
     * Writes codewords for the text at encoderContext.position. A pair of digits becomes one
     * codeword. Any other character becomes one codeword, or two when its code is 128 to 255.
     * position advances by the characters consumed.
     */
    override fun encode(encoderContext: EncoderContext) {
        var pos = encoderContext.position
        val msg = encoderContext.message
        val length = msg.length

        // count consecutive digits at the current position
        var n: Int
        // The loop stops at the first non-digit or at the end; for "123a" it counts 3, and for
        // "12" at the end of the message it counts 2.
        if (pos < length) {
            var c = msg[pos]
            n = 0
            while (isDigit(c) && pos < length) {
                n++
                if (++pos < length) {
                    c = msg[pos]
                }
            }
        } else {
            n = 0
        }

        // Only the first two digits are consumed per call; a run of three leaves one digit for the
        // next call.
        if (n >= 2) {
            // two digits are packed into a single codeword
            var digit1 = msg[encoderContext.position].code
            var digit2 = msg[encoderContext.position + 1].code
            if (!isDigit(digit1.toChar()) || !isDigit(digit2.toChar())) {
                throw IllegalArgumentException("not digits: " + digit1.toChar() + digit2.toChar())
            }
            // Subtracting 48, the code of '0', turns each character into its digit value.
            digit1 -= 48
            digit2 -= 48

            // Example: "42" gives 2 + 4 * 10 + 130 = 172.
            encoderContext.writeChar((digit2 + digit1 * 10 + 130).toChar())
            encoderContext.position += 2
        } else {
            var c = encoderContext.currentChar().code

            // Mode 0 keeps this encoding; 1 to 5 select another. The library's look-ahead that
            // picks a denser encoding is not public, so the text stays in this one, which can
            // write every character.
            val mode = 0

            when (mode) {
                0 -> {
                    if (c in 128..255) {
                        encoderContext.writeChar('\u00eb')
                        c -= 127
                        encoderContext.writeChar(c.toChar())
                        encoderContext.position++
                    } else {
                        // Any other character is written as its code plus one, so 'A' (65) becomes
                        // 66.
                        encoderContext.writeChar((c + 1).toChar())
                        encoderContext.position++
                    }
                }
                1 -> {
                    encoderContext.writeChar('\u00e6')
                    encoderContext.newEncoding = 1
                    return
                }
                2 -> {
                    encoderContext.writeChar('\u00ef')
                    encoderContext.newEncoding = 2
                }
                3 -> {
                    encoderContext.writeChar('\u00ee')
                    encoderContext.newEncoding = 3
                }
                4 -> {
                    encoderContext.writeChar('\u00f0')
                    encoderContext.newEncoding = 4
                }
                5 -> {
                    encoderContext.writeChar('\u00e7')
                    encoderContext.newEncoding = 5
                    return
                }
                else -> throw IllegalStateException("Illegal mode: $mode")
            }
        }
    }

    companion object {
        @JvmField
        var instance: CalendarItemStyle? = null

        @JvmStatic
        fun create(context: Context, styleResId: Int): CalendarItemStyle {
            PreconditionChecks.checkArgument(
                "Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0
            )
            // The numbers passed below are indexes into the MaterialCalendarItem styleable; a
            // missing attribute reads as 0.
            val styledAttributes = context.obtainStyledAttributes(styleResId, com.google.android.material.R.styleable.MaterialCalendarItem)

            val firstDayOfWeekNumber =
                styledAttributes.getDimensionPixelOffset(0, 0)
            val paddingStart = styledAttributes.getDimensionPixelOffset(
                2, 0)
            val paddingEnd = styledAttributes.getDimensionPixelOffset(1, 0)
            val paddingBottom = styledAttributes.getDimensionPixelOffset(3, 0)
            // Rect takes left, top, right, bottom, so index 0 goes to left, 2 to top, 1 to right
            // and 3 to bottom.
            val paddings = Rect(
                firstDayOfWeekNumber, paddingStart, paddingEnd, paddingBottom)

            MaterialResources.getColorStateList(context, styledAttributes, 4)
            MaterialResources.getColorStateList(context, styledAttributes, 9)
            MaterialResources.getColorStateList(context, styledAttributes, 7)

            styledAttributes.getDimensionPixelSize(8, 0)

            ShapeAppearanceModel.builder(
                context, styledAttributes.getResourceId(5, 0), styledAttributes.getResourceId(6, 0)
            ).build()

            // The typed array is recycled before the padding checks, so a failing check cannot
            // leave it unrecycled.
            styledAttributes.recycle()
            val calendarItemStyle = CalendarItemStyle()
            // Any negative padding makes these checks fail, and the instance built above is not
            // returned.
            PreconditionChecks.checkArgumentNonnegative(paddings.left)
            PreconditionChecks.checkArgumentNonnegative(paddings.top)
            PreconditionChecks.checkArgumentNonnegative(paddings.right)
            PreconditionChecks.checkArgumentNonnegative(paddings.bottom)
            return calendarItemStyle
        }

        @JvmStatic
        fun toCharSequence(value: Any?): CharSequence {
            // A null value fails in requireNonNull; a CharSequence is returned as it is, anything
            // else as its toString().
            return Objects.requireNonNull(value) as? CharSequence ?: value.toString()
        }

        private fun isDigit(c: Char): Boolean {
            // Only ASCII digits count; other Unicode digits do not.
            return c in '0'..'9'
        }
    }

}
