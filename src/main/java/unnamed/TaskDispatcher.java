/*
 * Packs many small tasks into one Runnable. The integer kind picks which action run performs, and
 * target and argument carry the two objects that action needs, cast to the types its branch
 * expects. Callers build a task with the three-value constructor, or with the writer-and-bytes
 * constructor, which fixes the kind at 24, and then hand it to whatever executes Runnables. Most
 * branches forward to a single call. The longer ones diff version maps, map the active connection
 * to a numeric network type, and handle one RTSP message: either a response matched to its pending
 * request by CSeq, or a request that is answered with 405. Kind 26 also decrements a shared
 * running counter and releases a handle under a lock.
 */
package unnamed;

import android.app.Activity;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.cloudwebrtc.webrtc.record.MediaRecorderImpl;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;

/**
 * All three fields are final, so a dispatcher's action is fixed when it is built, and running it
 * again repeats the same action on the same objects.
 */
public final class TaskDispatcher implements Runnable {
    /**
     * Selects the branch of run. Values 0 to 28 pick specific actions, and any other value goes to
     * the default branch, which publishes a connection event.
     */
    public final int kind;
    /**
     * Main object of the action; its expected type depends on kind, and a mismatch fails with
     * ClassCastException only when run executes.
     */
    public final Object target;
    /**
     * Second object of the action, such as a result value, event, context, latch or map, cast per
     * branch in the same way as target.
     */
    public final Object argument;

    public TaskDispatcher(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Fixes kind at 24, so run writes the byte array to the writer's output stream.
     */
    public TaskDispatcher(StreamWriter target, byte[] argument, List list) {
        this.kind = 24;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each case casts target and argument for its own action and returns, so no case falls
        // through into another.
        switch (kind) {
            case 0:
                FlutterFirebaseMessagingBackgroundService.x.n((Intent) target, (CountDownLatch) argument);
                return;
            // Delivers argument unchanged as the wrapped result's success value.
            case 1:
                ((ResultWrapper) target).result.success(argument);
                return;
            case 2: {
                PlaylistTracker tracker = (PlaylistTracker) target;
                PlaylistRequest request = (PlaylistRequest) argument;
                OwnerRef owner = tracker.owner;
                Uri uri = request.uri;
                ((PlaylistBundle) ((MediaSourceState) owner.source).tracker.bundles.get(uri)).loadPlaylist(true);
                return;
            }
            case 3: {
                CallableTask task = (CallableTask) target;
                ResultSink sink = (ResultSink) argument;
                // Any Exception from the task goes to the sink as an error instead of escaping
                // run; Errors still propagate.
                try {
                    sink.setResult(task.execute());
                } catch (Exception e) {
                    sink.setError(e);
                }
                return;
            }
            case 4: {
                JobService service = (JobInfoSchedulerService) target;
                JobParameters parameters = (JobParameters) argument;
                // Passing false as wantsReschedule tells the job scheduler the job is finished and
                // should not be rescheduled.
                service.jobFinished(parameters, false);
                return;
            }
            case 5: {
                ListenerHolder holder = (ListenerHolder) target;
                EventWrapper wrapper = (EventWrapper) argument;
                ResultListener listener = holder.listener;
                // Without a listener the event is dropped.
                if (listener != null) {
                    listener.onEvent(wrapper.event);
                }
                return;
            }
            case 6: {
                VersionWatcher watcher = (VersionWatcher) target;
                Map map = (Map) argument;
                // The current versions come from the lazily obtained source, while the passed map
                // holds the previous key-to-version snapshot.
                VersionSource source = (VersionSource) ((LazyValue) watcher.snapshotProvider).get();
                CallbackDispatcher callback = new CallbackDispatcher(3, watcher);
                Map current = source.versions();
                ItemList changes = ListUtils.newBuilder();
                // A key missing from the previous map is ADDED; a key that is present but whose
                // stored version differs or is null is UPDATED. Example: previous {a=1, b=2} and
                // current {a=1, b=3, c=1} give UPDATED b and ADDED c.
                for (Map.Entry entry : (Set<Map.Entry>) current.entrySet()) {
                    String key = (String) entry.getKey();
                    int version = ((Number) entry.getValue()).intValue();
                    if (!map.containsKey(key)) {
                        changes.add(new VersionChange(ChangeType.ADDED, key));
                        continue;
                    }
                    Integer previous = (Integer) map.get(key);
                    if (previous == null || previous.intValue() != version) {
                        changes.add(new VersionChange(ChangeType.UPDATED, key));
                    }
                }
                // Removals are collected in a second pass over the previous keys and appended
                // after all additions and updates, so a previous key d that is now absent yields
                // REMOVED d last.
                ArrayList removed = new ArrayList<>();
                for (Object key : map.keySet()) {
                    if (!current.containsKey((String) key)) {
                        removed.add(key);
                    }
                }
                for (Object key : removed) {
                    changes.add(new VersionChange(ChangeType.REMOVED, (String) key));
                }
                ItemList built = ListUtils.build(changes);
                // The callback fires only when something changed, but the snapshot below is
                // replaced on every run.
                if (!built.isEmpty()) {
                    callback.invoke(built);
                }
                // The current map becomes the baseline for the next comparison.
                watcher.lastVersions = current;
                return;
            }
            case 7: {
                VersionWatcher watcher = (VersionWatcher) target;
                ValueSink sink = (ValueSink) watcher.eventSink;
                // Without an event sink the string is dropped.
                if (sink != null) {
                    sink.success((String) argument);
                }
                return;
            }
            // Reports the throwable's message as an error with the code stopLocalRecording and no
            // details.
            case 8:
                ((MethodResult) target).error("stopLocalRecording", ((Throwable) argument).getMessage(), null);
                return;
            case 9: {
                TaskQueue queue = (TaskQueue) target;
                QueuedTask task = (QueuedTask) argument;
                // The task is always queued, but it is drained right away only when the queue
                // position is zero or more; otherwise it waits in pending.
                queue.pending.add(task);
                if (queue.position >= 0) {
                    queue.drain();
                }
                return;
            }
            case 10: {
                SelectionState state = (SelectionState) target;
                SelectionInput input = (SelectionInput) argument;
                // Replaces the stored selection with one computed from the input and the state's
                // config.
                state.selection.set(state.computeSelection(input, state.config, 0));
                return;
            }
            // Kinds 11 to 15 each forward one media metrics event type to the matching static
            // reporter method.
            case 11:
                MediaMetricsReporter.reportTrackChange((MediaMetricsReporter) target, (TrackChangeEvent) argument);
                return;
            case 12:
                MediaMetricsReporter.reportNetworkEvent((MediaMetricsReporter) target, (NetworkEvent) argument);
                return;
            case 13:
                MediaMetricsReporter.reportPlaybackError((MediaMetricsReporter) target, (PlaybackErrorEvent) argument);
                return;
            case 14:
                MediaMetricsReporter.reportPlaybackMetrics((MediaMetricsReporter) target, (PlaybackMetrics) argument);
                return;
            case 15:
                MediaMetricsReporter.reportPlaybackState((MediaMetricsReporter) target, (PlaybackStateEvent) argument);
                return;
            case 16:
                MediaRecorderImpl.a((MediaRecorderImpl) target, (Runnable) argument);
                return;
            case 17:
                ((UpdateConsumer) target).accept((UpdateEvent) argument);
                return;
            case 18: {
                MethodResult result = ((ResultWrapper) target).result;
                // If delivering the value throws OutOfMemoryError, the caller receives an
                // out_of_memory error reply instead.
                try {
                    result.success(argument);
                } catch (OutOfMemoryError e) {
                    result.error("out_of_memory", "Selected files are too large to load into memory.", null);
                }
                return;
            }
            case 19: {
                NetworkTypeMonitor monitor = (NetworkTypeMonitor) target;
                Context context = (Context) argument;
                // Listens for CONNECTIVITY_ACTION broadcasts with a receiver built around the
                // monitor.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(new DispatchingReceiver(2, monitor), intentFilter);
                return;
            }
            case 20: {
                DispatchingReceiver receiver = (DispatchingReceiver) target;
                Context context = (Context) argument;
                // The receiver's owner must be the NetworkTypeMonitor that will receive the
                // resulting code.
                NetworkTypeMonitor monitor = (NetworkTypeMonitor) receiver.owner;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Maps the active connection to a network type code; 0 when it cannot be determined.
                int networkType = 0;
                // The labelled block lets each decided case jump straight to the reporting step
                // below, keeping the code set so far.
                resolve:
                if (connectivityManager != null) {
                    NetworkInfo networkInfo;
                    try {
                        networkInfo = connectivityManager.getActiveNetworkInfo();
                    } catch (SecurityException e) {
                        // Without permission to read network state, the code stays 0.
                        break resolve;
                    }
                    // No active network, or one that is not connected, gives 1.
                    if (networkInfo == null || !networkInfo.isConnected()) {
                        networkType = 1;
                        break resolve;
                    }
                    int type = networkInfo.getType();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        networkType = 2;
                        break resolve;
                    }
                    if (type == ConnectivityManager.TYPE_WIMAX) {
                        networkType = 5;
                        break resolve;
                    }
                    if (type == ConnectivityManager.TYPE_ETHERNET) {
                        networkType = 7;
                        break resolve;
                    }
                    // Only the mobile connection types reach the subtype mapping. Any other type not
                    // matched above gives 8.
                    if (type != ConnectivityManager.TYPE_MOBILE
                        && type != ConnectivityManager.TYPE_MOBILE_DUN
                        && type != ConnectivityManager.TYPE_MOBILE_HIPRI) {
                        networkType = 8;
                        break resolve;
                    }
                    // Mobile subtypes are grouped: GPRS and EDGE give 3, the thirteen types listed
                    // next give 4, LTE gives 5, IWLAN gives 2, and any unlisted subtype gives 6.
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            networkType = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            networkType = 4;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = 5;
                            break;
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            networkType = 2;
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            // Below API 29, NR leaves the code at 0.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                networkType = 9;
                            }
                            break;
                        default:
                            networkType = 6;
                            break;
                    }
                }
                // On API 31 and up, a code of 5, which both WiMAX and LTE produce, is not stored
                // directly; the monitor is handed to TelephonyHelper.requestDisplayInfo instead.
                // Every other code updates the monitor here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && networkType == 5) {
                    TelephonyHelper.requestDisplayInfo(context, monitor);
                } else {
                    monitor.updateNetworkType(networkType);
                }
                return;
            }
            case 21:
                ((SessionState) target).update((StateSnapshot) argument);
                return;
            case 22:
                ((TypefaceCallback) target).onTypefaceLoaded((Typeface) argument);
                return;
            case 23: {
                // Handles one received RTSP message given as its lines: a status or request line,
                // then header lines, an empty line, and the body lines.
                RtspResponseHandler handler = (RtspResponseHandler) target;
                FixedList lines = (FixedList) argument;
                RtspSession client = (RtspSession) handler.client;
                RequestSender sender = client.sender;
                // pendingRequests maps CSeq numbers to requests that were sent and not yet
                // answered.
                SparseArray pendingRequests = client.pendingRequests;
                Pattern statusPattern = RtspParsing.STATUS_LINE_PATTERN;
                // A first line matching the status pattern marks a response; anything else is
                // handled as an incoming request in the last part of this case.
                if (statusPattern.matcher((CharSequence) lines.get(0)).matches()) {
                    Matcher matcher = statusPattern.matcher((CharSequence) lines.get(0));
                    // Matches again on a fresh matcher so group 1 can be read; the check cannot
                    // fail after the match above.
                    Checks.checkArgument(matcher.matches());
                    String statusText = matcher.group(1);
                    int statusCode = Integer.parseInt(statusText);
                    // The first empty line ends the headers and must come after the first line.
                    // For lines [status, "CSeq: 3", "", body], the headers span index 1 up to 2
                    // and the body starts at index 3.
                    int blankLineIndex = lines.indexOf("");
                    Checks.checkArgument(blankLineIndex > 0);
                    List headerLines = lines.subList(1, blankLineIndex);
                    HeadersBuilder builder = new HeadersBuilder(10);
                    builder.addAllLines(headerLines);
                    HeaderMap headers = new HeaderMap(builder);
                    LineJoiner joiner = new LineJoiner(RtspParsing.LINE_SEPARATOR);
                    // Body lines after the blank line are rejoined with the protocol line
                    // separator.
                    String body = joiner.join(lines.subList(blankLineIndex + 1, lines.size()));
                    String cseqText = headers.get("CSeq");
                    int cseq = Integer.parseInt(cseqText);
                    SessionListener sessionListener = client.sessionListener;
                    // A response whose CSeq matches no pending request is ignored.
                    PendingRequest pendingRequest = (PendingRequest) pendingRequests.get(cseq);
                    if (pendingRequest == null) {
                        return;
                    }
                    // Removing the entry before handling means a second response with the same
                    // CSeq is ignored.
                    pendingRequests.remove(cseq);
                    int method = pendingRequest.method;
                    try {
                        // For a 200 response the action depends on the matched request's method
                        // code. Codes 1, 3, 7, 8, 9, 11 and 12 need no follow-up, and any code
                        // outside 1 to 12 throws IllegalStateException, which the catches below do
                        // not handle.
                        if (statusCode == 200) {
                            switch (method) {
                                case 1:
                                case 3:
                                case 7:
                                case 8:
                                case 9:
                                case 11:
                                case 12:
                                    return;
                                case 2:
                                    // Parses the body as SDP and passes it, with the headers, to
                                    // onDescribeResponse.
                                    handler.onDescribeResponse(new RtspResponseHandler(4, headers, SdpParser.parse(body)));
                                    return;
                                case 4: {
                                    FixedList methods = FixedList.copyOf(RtspParsing.parsePublicHeader(headers.get("Public")));
                                    // Once a keep-alive task exists, replies of this method are
                                    // ignored.
                                    if (client.keepAlive != null) {
                                        return;
                                    }
                                    // An empty Public list is taken as allowing every method; only
                                    // a non-empty list without method code 2 ends the session with
                                    // an error.
                                    if (!methods.isEmpty() && !methods.contains(2)) {
                                        sessionListener.onSessionError("DESCRIBE not supported.", null);
                                        return;
                                    }
                                    Uri uri = client.uri;
                                    String sessionId = client.sessionId;
                                    // Otherwise sends a method 2 request for the current URI and
                                    // session id, asking for an application/sdp body.
                                    sender.send(sender.buildRequest(2, sessionId, FixedMap.create(1, new Object[]{"Accept", "application/sdp"}, null), uri));
                                    return;
                                }
                                case 5:
                                    handler.onPauseResponse();
                                    return;
                                case 6: {
                                    String range = headers.get("Range");
                                    // A missing Range header falls back to TimingRange.DEFAULT.
                                    TimingRange timing = range == null ? TimingRange.DEFAULT : TimingRange.parse(range);
                                    ArrayBackedList trackInfos;
                                    // A malformed RTP-Info header does not fail playback; it only
                                    // leaves the track info list empty.
                                    try {
                                        String rtpInfo = headers.get("RTP-Info");
                                        if (rtpInfo == null) {
                                            trackInfos = ArrayBackedList.EMPTY;
                                        } else {
                                            trackInfos = RtpInfoParser.parse(client.uri, rtpInfo);
                                        }
                                    } catch (MalformedContentException e) {
                                        trackInfos = ArrayBackedList.EMPTY;
                                    }
                                    FixedList trackInfoList = FixedList.copyOf(trackInfos);
                                    int state = client.state;
                                    // The state must be 1 or 2 on entry, and it becomes 2.
                                    Checks.checkState(state == 1 || state == 2);
                                    client.state = 2;
                                    // The keep-alive task is created once and posted after half
                                    // the session timeout; for example, a 60000 ms timeout gives a
                                    // 30000 ms interval. The started flag keeps the task from
                                    // being posted twice.
                                    if (client.keepAlive == null) {
                                        long interval = client.sessionTimeoutMs / 2L;
                                        KeepAliveTask keepAlive = new KeepAliveTask(client, interval);
                                        client.keepAlive = keepAlive;
                                        if (!keepAlive.started) {
                                            keepAlive.started = true;
                                            keepAlive.handler.postDelayed(keepAlive, interval);
                                        }
                                    }
                                    // Clears the pending seek position, then reports the start
                                    // time converted to microseconds along with the track infos.
                                    client.pendingSeekPositionUs = -9223372036854775807L;
                                    client.listener.onPlaybackStarted(Utils.toMicros(timing.startTimeMs), trackInfoList);
                                    return;
                                }
                                case 10: {
                                    String session = headers.get("Session");
                                    String transport = headers.get("Transport");
                                    // Both Session and Transport are required; if either is
                                    // missing, the exception becomes a PlaybackFailure through the
                                    // catch below.
                                    if (session == null || transport == null) {
                                        throw MalformedContentException.create("Missing mandatory session or transport header", null);
                                    }
                                    SessionHeader sessionHeader = RtspParsing.parseSessionHeader(session);
                                    // Moves to state 1 from any state except -1, and records the
                                    // session id and the timeout that later sets the keep-alive
                                    // interval before setting up the next track.
                                    Checks.checkState(client.state != -1);
                                    client.state = 1;
                                    client.sessionId = (String) sessionHeader.id;
                                    client.sessionTimeoutMs = sessionHeader.timeoutMs;
                                    client.setupNextTrack();
                                    return;
                                }
                                default:
                                    throw new IllegalStateException();
                            }
                        }
                        // The first 401 that arrives while credentials are stored is answered by
                        // retrying the last request after parsing the challenges. A later 401, or
                        // one without credentials, fails with the method name and status code.
                        if (statusCode == 401) {
                            if (client.credentials != null && !client.receivedAuthChallenge) {
                                FixedList authHeaders = headers.values.getAll(HeaderMap.canonicalName("WWW-Authenticate"));
                                if (authHeaders.isEmpty()) {
                                    throw MalformedContentException.create("Missing WWW-Authenticate header in a 401 response.", null);
                                }
                                // Parses each WWW-Authenticate header in order and stops at the
                                // first whose scheme is 2; if none is, the last one parsed is
                                // kept. Example: schemes [1, 2, 1] stop at the second header.
                                for (int i = 0; i < authHeaders.size(); i++) {
                                    client.authInfo = RtspParsing.parseAuthHeader((String) authHeaders.get(i));
                                    if (client.authInfo.scheme == 2) {
                                        break;
                                    }
                                }
                                sender.retryLastRequest();
                                // Setting the flag after the retry makes any further 401 fall
                                // through to the failure below.
                                client.receivedAuthChallenge = true;
                                return;
                            }
                            RtspSession.dispatchError(client, new PlaybackFailure(RtspParsing.methodName(method) + " " + statusCode));
                            return;
                        }
                        if (statusCode == 461) {
                            String message = RtspParsing.methodName(method) + " " + statusCode;
                            String transport = pendingRequest.headers.get("Transport");
                            // A 461 for method 10 whose Transport header lacks "TCP" becomes
                            // UnsupportedTransportError; every other 461 becomes a plain
                            // PlaybackFailure.
                            RtspSession.dispatchError(client, method == 10 && !transport.contains("TCP") ? new UnsupportedTransportError(message) : new PlaybackFailure(message));
                            return;
                        }
                        // Any status other than 200, 401, 461, 301 and 302 fails playback with the
                        // method name and the code.
                        if (statusCode != 301 && statusCode != 302) {
                            RtspSession.dispatchError(client, new PlaybackFailure(RtspParsing.methodName(method) + " " + statusCode));
                            return;
                        }
                        // A redirect resets the state to 0, unless the state is -1, which stays.
                        if (client.state != -1) {
                            client.state = 0;
                        }
                        String location = headers.get("Location");
                        if (location == null) {
                            sessionListener.onSessionError("Redirection without new location.", null);
                            return;
                        }
                        // The Location URI replaces the current one. Credentials embedded in it
                        // replace the stored ones only when present, and the method 2 request is
                        // then sent again to the new URI.
                        client.uri = Uri.parse(location);
                        UserCredentials credentials = RtspParsing.parseUserInfo(client.uri);
                        if (credentials != null) {
                            client.credentials = credentials;
                        }
                        Uri uri = client.uri;
                        String sessionId = client.sessionId;
                        sender.send(sender.buildRequest(2, sessionId, FixedMap.create(1, new Object[]{"Accept", "application/sdp"}, null), uri));
                        return;
                    } catch (MalformedContentException e) {
                        // Parsing failures of either kind inside the handling above end in a
                        // PlaybackFailure instead of escaping run.
                        RtspSession.dispatchError(client, new PlaybackFailure(e));
                    } catch (IllegalArgumentException e) {
                        RtspSession.dispatchError(client, new PlaybackFailure(e));
                    }
                    return;
                }
                // Incoming requests are answered with 405 Method Not Allowed.
                Matcher matcher = RtspParsing.REQUEST_LINE_PATTERN.matcher((CharSequence) lines.get(0));
                Checks.checkArgument(matcher.matches());
                String methodText = matcher.group(1);
                // The parsed method, URI and body are not kept; only the CSeq is needed to build
                // the reply.
                RtspParsing.parseMethod(methodText);
                String uriText = matcher.group(2);
                Uri.parse(uriText);
                int blankLineIndex = lines.indexOf("");
                Checks.checkArgument(blankLineIndex > 0);
                List headerLines = lines.subList(1, blankLineIndex);
                HeadersBuilder builder = new HeadersBuilder(10);
                builder.addAllLines(headerLines);
                HeaderMap headers = new HeaderMap(builder);
                new LineJoiner(RtspParsing.LINE_SEPARATOR).join(lines.subList(blankLineIndex + 1, lines.size()));
                String cseqText = headers.get("CSeq");
                // The request's CSeq is echoed back in the reply.
                int cseq = Integer.parseInt(cseqText);
                RtspSession requestClient = (RtspSession) sender.payload;
                // The reply headers carry that CSeq together with the client's user agent and
                // session id.
                HeadersBuilder responseBuilder = new HeadersBuilder(cseq, requestClient.userAgent, requestClient.sessionId);
                HeaderMap responseHeaders = new HeaderMap(responseBuilder);
                RequestSender response = new RequestSender();
                response.number = 405;
                response.headers = responseHeaders;
                response.payload = "";
                HeaderMap outHeaders = (HeaderMap) response.headers;
                int responseCode = response.number;
                // A reply without a CSeq header is rejected before it is formatted.
                Checks.checkArgument(outHeaders.get("CSeq") != null);
                ListAccumulator accumulator = new ListAccumulator(4);
                String reason = null;
                // Maps the status code to its reason phrase; an unlisted code calls Failures.fail
                // and leaves reason null, so no reply lines are built.
                switch (responseCode) {
                    case 200:
                        reason = "OK";
                        break;
                    case 461:
                        reason = "Unsupported Transport";
                        break;
                    case 500:
                        reason = "Internal Server Error";
                        break;
                    case 505:
                        reason = "RTSP Version Not Supported";
                        break;
                    case 301:
                        reason = "Move Permanently";
                        break;
                    case 302:
                        reason = "Move Temporarily";
                        break;
                    case 400:
                        reason = "Bad Request";
                        break;
                    case 401:
                        reason = "Unauthorized";
                        break;
                    case 404:
                        reason = "Not Found";
                        break;
                    case 405:
                        reason = "Method Not Allowed";
                        break;
                    case 454:
                        reason = "Session Not Found";
                        break;
                    case 455:
                        reason = "Method Not Valid In This State";
                        break;
                    case 456:
                        reason = "Header Field Not Valid";
                        break;
                    case 457:
                        reason = "Invalid Range";
                        break;
                    default:
                        Failures.fail();
                        break;
                }
                ArrayBackedList responseLines = null;
                if (reason != null) {
                    accumulator.add("RTSP/1.0 " + responseCode + " " + reason);
                    MultiValueMap values = outHeaders.values;
                    // Each header value becomes its own "name: value" line, formatted with
                    // Locale.US, so a header with two values produces two lines.
                    Iterator iterator = values.entries.keySet().iterateKeys();
                    while (iterator.hasNext()) {
                        String name = (String) iterator.next();
                        FixedList headerValues = values.getAll(name);
                        for (int i = 0; i < headerValues.size(); i++) {
                            accumulator.add(String.format(Locale.US, "%s: %s", name, headerValues.get(i)));
                        }
                    }
                    // An empty line separates the headers from the payload, which is empty for
                    // this 405 reply.
                    accumulator.add("");
                    accumulator.add((String) response.payload);
                    responseLines = accumulator.build();
                }
                // Sends the formatted reply over the client's message channel.
                requestClient.messageChannel.send(responseLines);
                int lastSequence = sender.number;
                // Keeps the next outgoing sequence number above the incoming CSeq: number 5 with
                // CSeq 7 becomes 8, while number 9 stays 9.
                sender.number = Math.max(lastSequence, cseq + 1);
                return;
            }
            case 24: {
                StreamWriter writer = (StreamWriter) target;
                byte[] bytes = (byte[]) argument;
                try {
                    writer.output.write(bytes);
                } catch (Exception e) {
                    // Write failures are ignored.
                }
                return;
            }
            case 25: {
                Activity activity = (Activity) target;
                ContactPickerDelegate delegate = (ContactPickerDelegate) argument;
                // Opens the system contact picker; its result returns to the activity's
                // onActivityResult with the delegate's request code.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                activity.startActivityForResult(intent, delegate.requestCode);
                return;
            }
            case 26:
                // Runs the wrapped runnable, then updates the shared task registry.
                runAndRelease();
                return;
            case 27:
                VideoFileRenderer.a((VideoFileRenderer) target, (VideoFrame) argument);
                return;
            case 28:
                VideoFileRenderer.c((VideoFileRenderer) target, (CountDownLatch) argument);
                return;
            // Any kind not listed above publishes the connection event to the listeners held in
            // the connection owner's state.
            default: {
                ConnectionHandle connection = (ConnectionHandle) target;
                ConnectionEvent event = (ConnectionEvent) argument;
                ConnectionOwner owner = connection.owner;
                EventPublisher.publish(owner.state.listeners, event);
                return;
            }
        }
    }

    /**
     * Used by kind 26, where target is the Runnable to execute and argument is its TaskHandle.
     */
    private final void runAndRelease() {
        Runnable runnable = (Runnable) this.target;
        TaskHandle handle = (TaskHandle) this.argument;
        try {
            runnable.run();
        } finally {
            synchronized (TaskRegistry.lock) {
                TaskRegistry.runningCount--;
                TaskRegistry.release(handle);
            }
        }
    }
}
