/*
 * Routes many unrelated callbacks through one object that picks its behaviour from `kind` and the
 * runtime type stored in `delegate`. The callbacks cover a toolbar menu hook, method-call dispatch
 * for platform views and text processing, and a one-way Parcel transaction. They also cover
 * location forwarding, event-stream listen and cancel, WebView asset and boundary-interface
 * access, MediaCodec input queueing and a time-ordered cue list. Every override casts `delegate`
 * to the one type it needs, so calling a method that belongs to a different kind throws
 * ClassCastException. The only state shared between methods is `delegate`, and the cue methods
 * rely on `o` keeping that list sorted by `b`.
 */
package unnamed

import android.location.Location
import android.media.MediaCodec
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import android.view.MenuItem
import android.webkit.WebResourceResponse
import android.webkit.WebView

import androidx.appcompat.widget.Toolbar

import com.google.android.gms.location.LocationResult

import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationHandler
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.zip.GZIPInputStream

import org.chromium.support_lib_boundary.ProxyControllerBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.TracingControllerBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface
import org.chromium.support_lib_boundary.WebMessageCallbackBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

class ChannelHandler : bc1, na0, fw, pg0, cy, h92, w61, wu0, n91, WebMessageCallbackBoundaryInterface, rn2, co2, dp2, us1, n21, oh1 {
    /**
     * Fixed at construction; `onMethodCall` treats 0 as the platform-view dispatcher and any other
     * value as the text-processing dispatcher.
     */
    @JvmField
    val kind: Int

    /**
     * The single piece of mutable state; `onListen` and `onCancel` overwrite it after
     * construction.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Kind 4 starts with the empty list the cue methods expect, kind 10 gets gy(21), and any other
     * kind gets an xm, which `updateBuffer` casts to.
     */
    constructor(kind: Int) {
        this.kind = kind
        this.delegate = when (kind) {
            4 -> ArrayList<gw>()
            10 -> gy(21)
            else -> xm()
        }
    }

    /**
     * Leaves `delegate` null, so any method that casts it to a non-null type throws until
     * something such as `onListen` assigns it.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Always produces kind 19 regardless of the caller.
     */
    constructor(delegate: vo2) {
        this.kind = 19
        // reading bq2.b makes sure bq2 is initialized
        bq2.b
        this.delegate = delegate
    }

    /**
     * Stores the delegate as given without checking that its type suits `kind`.
     */
    constructor(kind: Int, delegate: Any?) {
        this.kind = kind
        this.delegate = delegate
    }

    override fun i(
        menu: p91,
        item: MenuItem
    ): Boolean = false

    /**
     * Provider notification is skipped only when a presenter exists and its h() returns true; the
     * g0 callback, when set, is called in every case after that step.
     */
    override fun s(
        menu: p91
    ) {
        val toolbar = this.delegate as Toolbar
        val presenter: g3? = toolbar.p.I
        if ((presenter == null) || (!presenter.h())) {
            // Iterating a CopyOnWriteArrayList walks a snapshot, so providers added or removed
            // during the loop do not disturb it.
            for (provider in (toolbar.V.b as CopyOnWriteArrayList<la1>)) {
                (provider as km0).a.t()
            }
        }
        val callback: kn1? = toolbar.g0
        if (callback != null) {
            callback.s(menu)
        }
    }

    /**
     * Wraps the collector in fz(collector, 1) before handing it to the delegate flow, so values
     * reach the caller only through that wrapper.
     */
    override suspend fun C(collector: qg0) {
        (this.delegate as pg0).C(fz(collector, 1))
    }

    /**
     * Both branches read the registry from the ug0 delegate's `r` field; when it is null the call
     * returns without sending anything to `result`.
     */
    override fun onMethodCall(call: sb1, result: cc1) {
        if (this.kind != 0) {
            val reg = (this.delegate as ug0).r as mn1?
            if (reg != null) {
                val key: String = call.a
                val value = call.b

                // Expects a three-element list of String, String and Boolean; `reg.a` receives
                // `result` and is responsible for replying.
                if (key == "ProcessText.processTextAction") {
                    try {
                        val list: ArrayList<*> = value as ArrayList<*>
                        reg.a(
                            list[0] as String,
                            list[1] as String,
                            list[2] as Boolean,
                            result as ac1
                        )
                    } catch (e: IllegalStateException) {
                        (result as ac1).error("error", e.message, null)
                    }

                } else if (key == "ProcessText.queryTextActions") {
                    try {
                        // An IllegalStateException from the query is turned into an "error" reply
                        // carrying only the exception message.
                        val map: Map<*, *> = reg.b()
                        (result as ac1).success(map)
                    } catch (e: IllegalStateException) {
                        (result as ac1).error("error", e.message, null)
                    }

                } else {
                    (result as ac1).notImplemented()
                }
            }
            return
        }
        // The kind 0 branch; from here on, failures reply with the full stack trace rather than
        // just the message.
        val reg = (this.delegate as ug0).r as yk1?
        if (reg != null) {
            val key: String = call.a
            val value = call.b

            when (key) {
                "create" -> {
                    val map = value as Map<*, *>
                    // A missing "hybrid" key counts as false.
                    val hybrid: Boolean = map.containsKey("hybrid") && map["hybrid"] as Boolean
                    val params: ByteBuffer? =
                        if (map.containsKey("params")) ByteBuffer.wrap(map["params"] as ByteArray) else null
                    try {
                        // Path order matters: when reg.y() is true the request goes to `j` with
                        // mode 0 even if "hybrid" is set; otherwise hybrid gives mode 3 via `d`,
                        // and anything else goes to `u`.
                        if (reg.y()) {
                            val request = mk1(
                                map["id"] as Int,
                                map["viewType"] as String,
                                0.0,
                                0.0,
                                0.0,
                                0.0,
                                map["direction"] as Int,
                                0,
                                params
                            )

                            reg.j(request)
                            (result as ac1).success(null)
                        } else if (hybrid) {
                            val request = mk1(
                                map["id"] as Int,
                                map["viewType"] as String,
                                0.0,
                                0.0,
                                0.0,
                                0.0,
                                map["direction"] as Int,
                                3,
                                params
                            )

                            reg.d(request)
                            (result as ac1).success(null)
                        } else {
                            // Chooses between modes 2 and 1 for the sized request below and
                            // decides whether a -2 answer is acceptable.
                            val fallbackHybrid: Boolean =
                                map.containsKey("hybridFallback") && map["hybridFallback"] as Boolean

                            // "top" and "left" default to 0.0 when absent, while "width" and
                            // "height" must be present.
                            val request = mk1(
                                map["id"] as Int,
                                map["viewType"] as String,
                                if (map.containsKey("top")) map["top"] as Double else 0.0,
                                if (map.containsKey("left")) map["left"] as Double else 0.0,
                                map["width"] as Double,
                                map["height"] as Double,
                                map["direction"] as Int,
                                if (fallbackHybrid) 2 else 1,
                                params
                            )

                            val viewId: Long = reg.u(request)
                            // For example, if `u` returns -2 with fallbackHybrid true, the reply
                            // is null; with it false, an AssertionError is thrown, which the
                            // IllegalStateException handler does not catch.
                            if (viewId == -2L) {
                                if (!fallbackHybrid) {
                                    throw AssertionError("Platform view attempted to fall back to hybrid mode when not requested.")
                                }
                                (result as ac1).success(null)
                            } else {
                                (result as ac1).success(viewId)
                            }
                        }
                    } catch (e: IllegalStateException) {
                        (result as ac1).error("error", Log.getStackTraceString(e), null)
                    }
                }
                "offset" -> {
                    val map = value as Map<*, *>
                    try {
                        reg.g(
                            map["id"] as Int,
                            map["top"] as Double,
                            map["left"] as Double
                        )
                        (result as ac1).success(null)
                    } catch (e: IllegalStateException) {
                        (result as ac1).error("error", Log.getStackTraceString(e), null)
                    }
                }
                "resize" -> {
                    val map = value as Map<*, *>
                    // The reply is sent through the hi0(result, 5) wrapper passed to `reg.a`, so
                    // this branch never calls success itself.
                    val resizeRequest =
                        xk1(
                            map["id"] as Int,
                            map["width"] as Double,
                            map["height"] as Double
                        )

                    try {
                        reg.a(resizeRequest, hi0(result as ac1, 5))
                    } catch (e: IllegalStateException) {
                        (result as ac1).error("error", Log.getStackTraceString(e), null)
                    }
                }
                "clearFocus" -> {
                    try {
                        // Unlike the other calls, the argument here is the bare Int id, not a map.
                        reg.p(value as Int)
                        (result as ac1).success(null)
                    } catch (e: IllegalStateException) {
                        (result as ac1).error("error", Log.getStackTraceString(e), null)
                    }
                }
                "synchronizeToNativeViewHierarchy" -> {
                    try {
                        reg.e(value as Boolean)
                        (result as ac1).success(null)
                    } catch (e: IllegalStateException) {
                        (result as ac1).error("error", Log.getStackTraceString(e), null)
                    }
                }
                "touch" -> {
                    // A positional list of 16 entries. Items 5 and 6 are passed through untyped,
                    // items 9 and 10 arrive as Double and are narrowed to Float, and item 15 may
                    // be any Number and is widened to Long.
                    val list = value as List<*>
                    val touchRequest =
                        rk1(
                            list[0] as Int,
                            list[1] as Number,
                            list[2] as Number,
                            list[3] as Int,
                            list[4] as Int,
                            list[5],
                            list[6],
                            list[7] as Int,
                            list[8] as Int,
                            (list[9] as Double).toFloat(),
                            (list[10] as Double).toFloat(),
                            list[11] as Int,
                            list[12] as Int,
                            list[13] as Int,
                            list[14] as Int,
                            (list[15] as Number).toLong()
                        )

                    try {
                        reg.r(touchRequest)
                        (result as ac1).success(null)
                    } catch (e: IllegalStateException) {
                        (result as ac1).error("error", Log.getStackTraceString(e), null)
                    }
                }
                "setDirection" -> {
                    val map = value as Map<*, *>
                    val id: Int = map["id"] as Int
                    val direction: Int = map["direction"] as Int

                    try {
                        reg.h(id, direction)
                        (result as ac1).success(null)
                    } catch (e: IllegalStateException) {
                        (result as ac1).error("error", Log.getStackTraceString(e), null)
                    }
                }
                "dispose" -> {
                    // The id is read from a map, unlike "clearFocus", which receives it directly.
                    val id: Int = (value as Map<*, *>)["id"] as Int

                    try {
                        reg.v(id)
                        (result as ac1).success(null)
                    } catch (e2: IllegalStateException) {
                        (result as ac1).error("error", Log.getStackTraceString(e2), null)
                    }
                }
                else -> (result as ac1).notImplemented()
            }
        }
    }

    /**
     * Sends `delegate` as an optional Parcelable in a binder transaction, then completes
     * `completionSource`; if transact throws, `completionSource.b` is never reached.
     */
    override fun accept(client: Any?, completion: Any?) {
        val completionSource = completion as gb2
        val proxy: uq2 = ((client as cs2).i() as xr2)
        val request: lb2? = (this.delegate as lb2?)
        val parcel: Parcel = Parcel.obtain()
        // The interface token must be the first thing in the parcel, before any payload.
        parcel.writeInterfaceToken(proxy.h)
        // reading gr2.a makes sure gr2 is initialized
        gr2.a
        // A 0 or 1 presence marker precedes the payload so the receiver can tell a null request
        // from a written one.
        if (request == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            request.writeToParcel(parcel, 0)
        }
        try {
            // Flag 1 is IBinder.FLAG_ONEWAY, so the call does not wait for the remote side and no
            // reply parcel is needed.
            proxy.g.transact(1, parcel, null, 1)
        } finally {
            // Recycling in finally returns the parcel to the pool even when transact throws.
            parcel.recycle()
        }
        completionSource.b(null)
    }

    /**
     * Runs entirely under the callback's lock, so concurrent location deliveries to the same
     * callback are serialized.
     */
    override fun p(listener: Any?) {
        val callback = listener as oo0
        val locations = this.delegate as LocationResult

        synchronized(callback) {
            // Locations are delivered only when c.h is set; an empty list or a null last entry
            // makes the method return without logging or reporting an error.
            if (callback.c.h != null) {
                val locationList = locations.p
                // Takes only the last entry of the list; earlier entries in the same result are
                // ignored.
                val location: Location? =
                    if (locationList.size == 0) null else (locationList[locationList.size - 1] as Location?)
                if (location == null) {
                    return
                }
                if (location.extras == null) {
                    location.extras = Bundle.EMPTY
                }
                // The flag is added only when callback.a exists, with its value taken from
                // callback.a.e.
                if (callback.a != null) {
                    location.extras!!.putBoolean(
                        "geolocator_use_mslAltitude", callback.a.e
                    )
                }
                // Each location goes first to c.d and then to c.h, in that order.
                callback.c.d.a(location)
                callback.c.h.a(location)
                return
            }
            Log.e(
                "FlutterGeolocator",
                "LocationCallback was called with empty locationResult or no positionChangedCallback was registered."
            )
            // Before reporting error code 2, service.c.d(service.b) is called on the owning
            // service.
            val service = callback.c
            service.c.d(service.b)
            val errorCallback = callback.c.g
            if (errorCallback != null) {
                errorCallback.onError(2)
            }
        }
    }

    /**
     * Replaces any earlier sink; the cast fails unless the caller passes an ma0.
     */
    override fun onListen(arguments: Any?, events: la0) {
        this.delegate = events as ma0
    }

    /**
     * Clearing the sink means a later cast of `delegate` to a non-null type fails until `onListen`
     * runs again.
     */
    override fun onCancel(arguments: Any?) {
        this.delegate = null
    }

    override fun start() {

    }

    /**
     * Passes `i` to the xm delegate only when `z` is true; a false `z` does nothing.
     */
    fun updateBuffer(i: Int, z: Boolean) {
        val flags = this.delegate as xm
        if (z) {
            flags.b(i)
        }
    }

    override fun l() {
    }

    /**
     * Ignores `timeUs` and always returns the same delegate object.
     */
    override fun n(timeUs: Long): qq1 {
        return this.delegate as qq1
    }

    override fun handle(s: String): WebResourceResponse? {
        try {
            var path = s

            // Removes one leading slash, so "/a/b.png" opens "a/b.png", while a bare "/" is left
            // unchanged.
            if (path.length > 1 && path[0] == '/') {
                path = path.substring(1)
            }

            // Mode 2 is AssetManager.ACCESS_STREAMING.
            val stream: InputStream = (this.delegate as ua).a.assets.open(path, 2)
            // ".svgz" assets are decompressed on the fly, and the MIME type still comes from ua.c
            // on the original path.
            if (path.endsWith(".svgz")) {
                val zip: InputStream = GZIPInputStream(stream)
                return WebResourceResponse(ua.c(s), null, zip)
            } else {
                return WebResourceResponse(ua.c(s), null, stream)
            }
        } catch (io: IOException) {
            Log.e("WebViewAssetLoader", "Error opening asset path: $s", io)
            // Returns a response with all fields null rather than a null response; this also
            // covers IOExceptions thrown while GZIPInputStream reads the gzip header.
            return WebResourceResponse(null, null, null)
        }
    }

    override fun q(): Boolean {
        return true
    }

    override fun createWebView(view: WebView): WebViewProviderBoundaryInterface =
        bl.f(
            WebViewProviderBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).createWebView(view)
        ) as WebViewProviderBoundaryInterface

    override fun d(timeUs: Long, durationUs: Long): Long {
        return 0
    }

    /**
     * Drops cues that are over by `timeUs`. For example, with starts b=[0,10,20] and timeUs=15,
     * the index is 2. If cue 1's end is the sentinel or at least 15, only cue 0 is removed; if it
     * ends at 12, cues 0 and 1 are removed.
     */
    override fun u(timeUs: Long) {
        val cues: ArrayList<gw> = (this.delegate as ArrayList<gw>)
        val index = findCueIndex(timeUs)
        if (index == 0) {
            return
        }
        val previousEndUs = cues[index - 1].d
        cues.subList(0, if (previousEndUs == -9223372036854775807L || previousEndUs >= timeUs) index - 1 else index).clear()
    }

    override fun c(index: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        // The input buffer is always queued from offset 0.
        (this.delegate as MediaCodec).queueInputBuffer(index, 0, size, presentationTimeUs, flags)
    }

    override fun b(
        index: Int,
        cryptoInfo: yv,
        presentationTimeUs: Long,
        flags: Int
    ) {
        (this.delegate as MediaCodec).queueSecureInputBuffer(index, 0, cryptoInfo.i, presentationTimeUs, flags)
    }

    override fun flush() {

    }

    override fun clear() {
        (this.delegate as ArrayList<*>).clear()
    }

    /**
     * The task argument is ignored; each call releases one count of the latch.
     */
    override fun h(task: fb2) {
        (this.delegate as CountDownLatch).countDown()
    }

    override fun shutdown() {

    }

    override fun setParameters(bundle: Bundle) {
        (this.delegate as MediaCodec).setParameters(bundle)
    }

    override fun m(timeUs: Long, durationUs: Long): Long {
        return -9223372036854775807L
    }

    override fun z(seekPositionUs: Long): Long {
        return 1L
    }

    override fun A(timeUs: Long, bufferedDurationUs: Long): Long {
        return 1L
    }

    override fun f(timeUs: Long, otherTimeUs: Long): Long {
        return otherTimeUs
    }

    override fun t(): Long {
        return 0
    }

    /**
     * Returns the latest start or end time at or before `timeUs`. With b=[0,10] and cue 0 ending
     * at 5, timeUs=7 gives 5 and timeUs=3 gives 0; an empty list or a time before the first start
     * gives the sentinel.
     */
    override fun r(timeUs: Long): Long {
        val cues: ArrayList<gw> = (this.delegate as ArrayList<gw>)
        if (!cues.isEmpty() && timeUs >= cues[0].b) {
            for (i in 1 until cues.size) {
                val cueTimeUs = cues[i].b
                if (timeUs == cueTimeUs) {
                    return cueTimeUs
                }
                if (timeUs < cueTimeUs) {
                    val nearestPreviousCue: gw = cues[i - 1]
                    val endUs = nearestPreviousCue.d
                    if (endUs != -9223372036854775807L && endUs <= timeUs) {
                        return endUs
                    }
                    return nearestPreviousCue.b
                }
            }
            // Past the last start, the end of lastCue is used only once `timeUs` has reached it;
            // otherwise its start is returned.
            val lastCue: gw = b00.z(cues) as gw
            val endUs = lastCue.d
            if (endUs != -9223372036854775807L && timeUs >= endUs) {
                return endUs
            }
            return lastCue.b
        }
        return -9223372036854775807L
    }

    /**
     * Returns the next start or end strictly after `timeUs`. With b=[0,10] and cue 0 ending at 5,
     * timeUs=3 gives 5, timeUs=6 gives 10, and timeUs=12 gives Long.MIN_VALUE when lastCue has no
     * later end.
     */
    override fun j(timeUs: Long): Long {
        val cues: ArrayList<gw> = this.delegate as ArrayList<gw>
        if (cues.isEmpty()) {
            return Long.MIN_VALUE
        }
        if (timeUs < cues[0].b) {
            return cues[0].b
        }
        for (i in 1 until cues.size) {
            val nextEventTimeUs = cues[i].b
            if (timeUs < nextEventTimeUs) {
                // an earlier cue may end before the next one starts
                val previousEndUs = cues[i - 1].d
                if (previousEndUs != -9223372036854775807L && previousEndUs > timeUs && previousEndUs < nextEventTimeUs) {
                    return previousEndUs
                }
                return nextEventTimeUs
            }
        }
        val lastEndUs = (b00.z(cues) as gw).d
        if (lastEndUs != -9223372036854775807L && timeUs < lastEndUs) {
            return lastEndUs
        }
        return Long.MIN_VALUE
    }

    override fun k(timeUs: Long, bufferedDurationUs: Long): Long {
        return 0
    }

    /**
     * Lists the delegate factory's own features, unlike the fixed list returned by
     * getSupportedFeatures below.
     */
    override fun g(): Array<String> = (this.delegate as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface =
        bl.f(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).getWebkitToCompatConverter()
        ) as WebkitToCompatConverterBoundaryInterface

    override fun getTracingController(): TracingControllerBoundaryInterface =
        bl.f(
            TracingControllerBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).getTracingController()
        ) as TracingControllerBoundaryInterface

    override fun getProxyController(): ProxyControllerBoundaryInterface =
        bl.f(
            ProxyControllerBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).getProxyController()
        ) as ProxyControllerBoundaryInterface

    override fun getStatics(): StaticsBoundaryInterface =
        bl.f(
            StaticsBoundaryInterface::class.java,
            (delegate as WebViewProviderFactoryBoundaryInterface).getStatics()
        ) as StaticsBoundaryInterface

    /**
     * Advertises exactly one feature, independent of `delegate`.
     */
    override fun getSupportedFeatures(): Array<String> = arrayOf("WEB_MESSAGE_CALLBACK_ON_MESSAGE")

    /**
     * Messages that fn2.a cannot convert (null) are dropped silently; the port is wrapped in
     * kn2 before being forwarded.
     */
    override fun onMessage(port: InvocationHandler, message: InvocationHandler) {
        val frameworkMessage: gn2? =
            fn2.a(bl.f(WebMessageBoundaryInterface::class.java, message) as WebMessageBoundaryInterface)
        if (frameworkMessage != null) {
            (this.delegate as in2).onMessage(kn2(port), frameworkMessage)
        }
    }

    /**
     * Linear scan for the first cue whose `b` is greater than `timeUs`, or the list size when none
     * is. With b=[0,10,20], timeUs=10 gives 2, -1 gives 0 and 25 gives 3; the result is correct
     * only because `o` keeps the list sorted.
     */
    fun findCueIndex(timeUs: Long): Int {
        var index = 0
        while (true) {
            if (index < (this.delegate as ArrayList<gw>).size) {
                if (timeUs < (this.delegate as ArrayList<gw>).get(index).b) {
                    break
                }
                index += 1
            } else {
                index = (this.delegate as ArrayList<gw>).size
                break
            }
        }
        return index
    }

    override fun a(timeUs: Long): Long {
        return 0
    }

    /**
     * Uses the cue just before the found index, which is the one that started last. It returns
     * that cue's `a` only while the cue has not ended; otherwise, or when no cue has started, it
     * returns js1.t.
     */
    override fun e(timeUs: Long): ev0 {
        val cueIndex = findCueIndex(timeUs)
        if (cueIndex == 0) {
            // reading ev0.q makes sure ev0 is initialized
            ev0.q
            return js1.t
        }
        val previousCue: gw = (this.delegate as ArrayList<gw>).get(cueIndex - 1)
        val endUs = previousCue.d
        if (endUs != -9223372036854775807L && timeUs >= endUs) {
            ev0.q
            return js1.t
        }
        return previousCue.a
    }

    /**
     * Inserts `cue` after every cue with an equal or earlier `b`, so equal starts keep arrival
     * order and the list stays sorted for the lookups above.
     */
    override fun o(
        cue: gw,
        presentationTimeUs: Long
    ): Boolean {
        val cues: ArrayList<gw> = this.delegate as ArrayList<gw>
        val cuePtsUs = cue.b
        im1.e(cuePtsUs != -9223372036854775807L)
        var addedCueIsNotSentYet: Boolean
        // Starts as true only if the cue has begun by presentationTimeUs and has not ended, taking
        // a sentinel end as never ending.
        if (cuePtsUs <= presentationTimeUs) {
            val endUs = cue.d
            addedCueIsNotSentYet = endUs == -9223372036854775807L || presentationTimeUs < endUs
        } else {
            addedCueIsNotSentYet = false
        }
        // Any stored cue that starts after the new one but has already started by
        // presentationTimeUs makes the result false. For example, with pts=15 and a new start of
        // 10, existing starts [0,12] give false and [0,20] give true.
        for (i in cues.size - 1 downTo 0) {
            if (cuePtsUs >= cues[i].b) {
                cues.add(i + 1, cue)
                return addedCueIsNotSentYet
            }
            if (cues[i].b <= presentationTimeUs) {
                addedCueIsNotSentYet = false
            }
        }
        cues.add(0, cue)
        return addedCueIsNotSentYet
    }

    companion object {
        @JvmStatic
        fun createVideoEventChannel(messenger: oj, suffix: String): ChannelHandler {
            val events = ug0(29)
            val listener = kn1(13, events)
            val channelName =
                if (suffix.length > 0) "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents." + suffix
                else "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents"
            val streamHandler = ou1(26, listener)
            oa0(messenger, channelName, bb1.a).a(streamHandler)
            return ChannelHandler(15, events)
        }
    }

}
