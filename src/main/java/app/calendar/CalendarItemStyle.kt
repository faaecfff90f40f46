package app.calendar

import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.util.Size

import androidx.camera.core.impl.n0_2
import androidx.camera.core.impl.u_2
import androidx.camera.core.internal.compat.quirk.ImageCaptureRotationOptionQuirk
import androidx.lifecycle.u0
import androidx.lifecycle.w0_2

import app.barcode.Encoder
import encoding.EncoderContext
import app.camera.CaptureException
import app.datalogic.ImageBlock
import app.capture.CaptureInput
import app.cf.PageFactory
import app.cf.PageFragment
import app.components.ComponentFactory
import app.config.HostConfig
import app.crash.StackTraceTrimmer
import app.errors.FailureHandler
import app.errors.HandledFailure
import app.events.EventListener
import app.http.FormQueryFragment
import app.http.NoContent
import app.http.OAuthScope
import app.http.RequestInterceptor
import app.http.RequestSetup
import app.http.WebRequest
import app.imageinfo.CaptureResultInfo
import app.imaging.ExifData
import app.imaging.TransformMath
import app.logs.LogStore
import app.material.Styleable
import app.menu.MenuCallback
import app.menu.MenuModel
import app.metadata.ExifTags
import app.modules.ModuleVersions
import app.modules.VersionLookup
import app.processing.ImagePacket
import app.quirks.DeviceQuirks
import app.results.EmptyCaptureResult
import app.scan.datawedge.EncodationRules
import app.scan.datawedge.ImageFormats
import app.scan.datawedge.StyledResources
import app.scan.datawedge.ViewModelSupport
import app.scan2.LocationTracker
import app.scan4.Dispatcher
import app.scan4.ProviderHolder
import app.shape.ShapeModels
import app.transport.ConnectionTransport
import app.util.ClassReferenceUtils
import app.util.PreconditionChecks
import app.viewmodel.CreationArgs
import app.wizard.WizardSettingsFragment

import java.io.ByteArrayInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.HashMap
import java.util.Objects

class CalendarItemStyle : w0_2, VersionLookup, ComponentFactory, Encoder, StackTraceTrimmer, PageFactory, EventListener, LogStore, MenuCallback, FailureHandler, RequestSetup, RequestInterceptor {
    override fun createPage(): PageFragment? {
        return WizardSettingsFragment()
    }

    override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {

    }

    override fun closeLogFile() {

    }

    override fun getLocalVersion(context: Context, moduleId: String): Int {
        return ModuleVersions.localVersion(context, moduleId)
    }

    override fun onEvent(event: Any?) {
        event as LocationTracker
    }

    override fun initialize(request: WebRequest) {
        request.interceptor = this
    }

    override fun g(modelClass: Class<*>?): u0? {
        return ViewModelSupport.create(modelClass)
    }

    /**
     * Collapses a block of frames that repeats back to back, keeping at most ten copies; other
     * frames keep their order. Example: A B repeated 15 times, then C, gives 10 copies of A B and
     * then C, so 21 frames instead of 31.
     */
    override fun getTrimmedStackTrace(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        var recordSize = 0
        // how often the current repeated run of frames has been kept; at most 10 copies are recorded
        var guard = 1
        var startPointer = 0
        val map = HashMap<StackTraceElement, Int>()

        // This cannot overflow, since at most one slot is filled per input frame consumed.
        val recordCache = arrayOfNulls<StackTraceElement>(elements.size)

        while (startPointer < elements.size) {
            val currentIndex = startPointer
            val toBeCompressed: StackTraceElement = elements[startPointer]

            // The map keeps the latest index of each frame, so length is the distance back to its
            // last occurrence.
            val foundPtr = map[toBeCompressed]

            var compressed = false

            if (foundPtr != null) {
                // frame seen before: check whether the frames since then repeat as a whole
                val length = startPointer - foundPtr
                // A repeat must fit fully before the end; a partial tail is copied frame by frame.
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
                        // This is one less than length because the increment at the end of the
                        // loop covers the block's last frame.
                        startPointer += length - 1
                        compressed = true
                    }
                }
            }

            if (!compressed) {
                recordCache[recordSize] = elements[startPointer]
                ++recordSize
                // A frame copied normally ends the run, so the next repetition counts from one
                // again.
                guard = 1
            }

            map[toBeCompressed] = currentIndex

            ++startPointer
        }

        val result = arrayOfNulls<StackTraceElement>(recordSize)

        System.arraycopy(recordCache, 0, result, 0, recordSize)

        // If nothing was dropped, the input array itself is returned. requireNoNulls cannot fail,
        // since exactly recordSize slots were filled.
        if (recordSize < elements.size)
            return result.requireNoNulls()
        else return elements
    }

    override fun getLogAsString(): String? {
        return null
    }

    override fun onFailure(failure: HandledFailure): Any? {
        throw failure
    }

    override fun writeToLog(timestamp: Long, message: String?) {

    }

    override fun l(modelClass: Class<*>, extras: CreationArgs): u0? {
        return g(modelClass)
    }

    override fun createComponent(container: HostConfig): Any? {
        return Dispatcher(container.setOf(ProviderHolder::class.java))
    }

    /**
     * A GET whose built URL exceeds 2048 characters, or any method not found in
     * ConnectionTransport.SUPPORTED_METHODS, is resent as POST with the original method kept in
     * the headers. POST is never rewritten. Arrays.binarySearch needs that array sorted.
     */
    override fun intercept(request: WebRequest) {
        var needResovle = false

        if (request.requestMethod != "POST") {
            // A 2049-character URL is rewritten; one of 2048 is sent as it is.
            if (request.requestMethod == "GET"
                && request.url.build().length > 2048) {
                needResovle = true
            } else {
                // methods the transport cannot send are tunnelled through POST
                needResovle = Arrays.binarySearch(ConnectionTransport.SUPPORTED_METHODS, request.requestMethod) < 0
            }
        }

        if (needResovle) {
            val originalMethod = request.requestMethod
            request.setRequestMethod("POST")
            request.headers.put(originalMethod, "X-HTTP-Method-Override")

            if (originalMethod == "GET") {
                // Move the query parameters of the URL into a form-encoded body.
                val newUrl = request.url.clone()
                // newUrl is a clone, so it still holds the parameters after request.url is cleared
                // below.
                val queryParams = OAuthScope(FormQueryFragment.CONTENT_TYPE)
                queryParams.data = newUrl
                request.content = queryParams
                request.url.clear()
            } else if (request.content == null) {
                request.content = NoContent()
            }
        }
    }

    override fun onOpenSubMenu(subMenu: MenuModel?): Boolean {
        return false
    }

    override fun p(modelClass: kotlin.jvm.internal.d_2?, extras: CreationArgs): u0? {
        return l(ClassReferenceUtils.javaClassOf(modelClass), extras)
    }

    override fun getRemoteVersion(context: Context, moduleId: String, forceStaging: Boolean): Int {
        return ModuleVersions.remoteVersion(context, moduleId, forceStaging)
    }

    /**
     * Any value that is not a CaptureInput throws ClassCastException.
     */
    fun processImage(inputPacket: Any?): Any {
        val input = inputPacket as CaptureInput
        val image: ImageBlock = input.imageProxy
        val request = input.request

        var exif: ExifData? = null

        if (ImageFormats.isJpeg(image.format())) {
            try {
                val buffer: ByteBuffer = image.planes()[0].buffer()
                // Rewinding makes the copy start at byte 0 whatever the position; capacity, not
                // remaining, sets the length.
                buffer.rewind()
                val data = ByteArray(buffer.capacity())
                buffer.get(data)
                exif = ExifData(ExifTags(ByteArrayInputStream(data)))
                // This rewind lets later readers of the plane start at byte 0 too.
                image.planes()[0].buffer().rewind()
            } catch (e: IOException) {
                throw CaptureException("Failed to extract EXIF data.", e)
            }
        }

        val jpegQuirk = DeviceQuirks.quirks.get(ImageCaptureRotationOptionQuirk::class.java)

        // With the quirk present, the rotation branch is skipped and the request's crop, rotation
        // and transform are used unchanged below.
        if (jpegQuirk != null) {
            val option: androidx.camera.core.impl.c_2 = n0_2.i
        } else if (ImageFormats.isJpeg(image.format())) {
            PreconditionChecks.checkNotNull(exif, "JPEG image must have exif.")

            val rawDstSize = Size(image.width(), image.height())
            // rotation still to be applied on top of the one stored in the EXIF data
            val rotation = request.rotationDegrees - exif!!.rotation()

            // A quarter turn swaps width and height: a 4000×3000 JPEG with 90 degrees left gives
            // 4000 high by 3000 wide.
            val needSwap = TransformMath.isQuarterTurn(TransformMath.normalizeDegrees(rotation))
            val resultSize = if (needSwap) {
                Size(rawDstSize.height, rawDstSize.width)
            } else {
                rawDstSize
            }

            val bufferRect = RectF(0f, 0f, rawDstSize.width.toFloat(), rawDstSize.height.toFloat())
            val cropRect = RectF(0f, 0f, resultSize.width.toFloat(), resultSize.height.toFloat())

            val matrix = TransformMath.rectToRect(bufferRect, cropRect, rotation, false)

            // The crop is copied as a RectF, then mapped into result coordinates; the request's
            // rectangle is untouched.
            val cropRectF = RectF(request.cropRect)
            matrix.mapRect(cropRectF)
            // Rotation can leave left > right or top > bottom; sort fixes that before rounding.
            cropRectF.sort()

            val prevCropRect = Rect()
            cropRectF.round(prevCropRect)

            // The packet reports the EXIF rotation, because the remaining rotation is already in
            // the matrix.
            val exifRotation = exif.rotation()

            // Points go sensor to buffer first, then buffer to result; the request's matrix is
            // copied, not changed.
            val rotationMatrix = Matrix(request.sensorToBufferTransform)
            rotationMatrix.postConcat(matrix)

            val captureResult: u_2 = if (image.imageInfo() is CaptureResultInfo) {
                (image.imageInfo() as CaptureResultInfo).captureResult
            } else {
                EmptyCaptureResult(2)
            }

            image.format()
            return ImagePacket(image, exif, image.format(), resultSize,
                prevCropRect, exifRotation, rotationMatrix, captureResult)
        }

        // Non-JPEG images, and every image under the quirk, keep their own size and the request's
        // values.
        val cropRect = request.cropRect
        val captureResult: u_2 = if (image.imageInfo() is CaptureResultInfo) {
            (image.imageInfo() as CaptureResultInfo).captureResult
        } else {
            EmptyCaptureResult(2)
        }
        val rotationDegrees = request.rotationDegrees
        val transform = request.sensorToBufferTransform
        val size = Size(image.width(), image.height())
        if (ImageFormats.isJpeg(image.format())) {
            PreconditionChecks.checkNotNull(exif, "JPEG image must have Exif.")
        }
        return ImagePacket(image, exif, image.format(), size,
            cropRect, rotationDegrees, transform, captureResult)
    }

    fun getScaleFactor(value: Float): Float {
        return 1.0f
    }

    override fun encode(encoderContext: EncoderContext) {
        var pos = encoderContext.position
        val msg = encoderContext.message
        val length = msg.length

        // count consecutive digits at the current position
        var n: Int
        if (pos < length) {
            var c = msg[pos]
            n = 0
            // c is reloaded only while pos is in range, so a run reaching the end stops on the pos
            // check.
            while (EncodationRules.isDigit(c) && pos < length) {
                n++
                if (++pos < length) {
                    c = msg[pos]
                }
            }
        } else {
            n = 0
        }

        if (n >= 2) {
            // two digits are packed into a single codeword
            var digit1 = msg[encoderContext.position].code
            var digit2 = msg[encoderContext.position + 1].code
            if (!EncodationRules.isDigit(digit1.toChar()) || !EncodationRules.isDigit(digit2.toChar())) {
                throw IllegalArgumentException("not digits: " + digit1.toChar() + digit2.toChar())
            }
            digit1 -= 48
            digit2 -= 48

            // "47" gives 4 × 10 + 7 + 130 = 177; pairs 00 to 99 map to 130 to 229.
            encoderContext.writeChar((digit2 + digit1 * 10 + 130).toChar())
            encoderContext.position += 2
        } else {
            var c = encoderContext.currentChar().code

            // Mode 0 keeps this encoding; 1 to 5 select another.
            val mode = EncodationRules.lookAheadTest(msg, encoderContext.position, 0)

            when (mode) {
                0 -> {
                    // 200 is written as 235 and then 73.
                    if (EncodationRules.isExtendedAscii(c.toChar())) {
                        encoderContext.writeChar('\u00eb')
                        c -= 127
                        encoderContext.writeChar(c.toChar())
                        encoderContext.position++
                    } else {
                        // 'A' (65) is written as 66.
                        encoderContext.writeChar((c + 1).toChar())
                        encoderContext.position++
                    }
                }
                // The switch cases leave position unchanged, so the current character is encoded
                // under the new encoding; returning or falling through ends the call the same way.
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
            val styledAttributes = context.obtainStyledAttributes(styleResId, Styleable.MaterialCalendarItem)

            val firstDayOfWeekNumber =
                styledAttributes.getDimensionPixelOffset(0, 0)
            val paddingStart = styledAttributes.getDimensionPixelOffset(
                2, 0)
            val paddingEnd = styledAttributes.getDimensionPixelOffset(1, 0)
            val paddingBottom = styledAttributes.getDimensionPixelOffset(3, 0)
            // Rect takes left, top, right, bottom, so attributes 0, 2, 1 and 3 fill those sides; a
            // missing attribute gives 0.
            val paddings = Rect(
                firstDayOfWeekNumber, paddingStart, paddingEnd, paddingBottom)

            StyledResources.getColorStateList(context, styledAttributes, 4)
            StyledResources.getColorStateList(context, styledAttributes, 9)
            StyledResources.getColorStateList(context, styledAttributes, 7)

            styledAttributes.getDimensionPixelSize(8, 0)

            ShapeModels.builder(
                context, styledAttributes.getResourceId(5, 0), styledAttributes.getResourceId(6, 0)
            ).build()

            // A typed array must not be read after recycle, so every attribute is fetched above.
            styledAttributes.recycle()
            val calendarItemStyle = CalendarItemStyle()
            // A negative side throws before the instance is returned.
            PreconditionChecks.checkArgumentNonnegative(paddings.left)
            PreconditionChecks.checkArgumentNonnegative(paddings.top)
            PreconditionChecks.checkArgumentNonnegative(paddings.right)
            PreconditionChecks.checkArgumentNonnegative(paddings.bottom)
            return calendarItemStyle
        }

        /**
         * Null throws NullPointerException; a CharSequence is returned as it is, anything else as
         * its toString().
         */
        @JvmStatic
        fun toCharSequence(value: Any?): CharSequence {
            return Objects.requireNonNull(value) as? CharSequence ?: value.toString()
        }
    }

}
