/*
 * Bridges Android intents and device services to Dart over four method channels. Share intents
 * (SEND or SEND_MULTIPLE) are copied into cache files and turned into a text-and-files map. VIEW
 * intents with the parmes scheme become link strings. Both are held in fields until Dart asks for
 * the initial value, or are pushed straight to Dart when they arrive later through onNewIntent.
 * The camera channel answers at once when permission is already held; otherwise it keeps the reply
 * until onRequestPermissionsResult. The save channel copies a file into MediaStore.
 */
package ir.sytanor.app;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

public final class MainActivity extends FlutterFragmentActivity {

    /**
     * Kept in a field so onNewIntent can push later shares to Dart; it is null only before
     * configureFlutterEngine has run.
     */
    public MethodChannel shareChannel;
    public MethodChannel linksChannel;
    /**
     * One-shot buffer for the share that launched the activity. getInitialShare hands it out once
     * and clears it, so a second call gets null.
     */
    public Map<String, Object> pendingSharedData;
    /**
     * One-shot buffer for the launch link, cleared by getInitialLink just as pendingSharedData is
     * cleared.
     */
    public String pendingLink;
    /**
     * Reply held open while the system permission dialog is shown; onRequestPermissionsResult
     * completes it and resets it to null.
     */
    public MethodChannel.Result pendingCameraResult;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();

        shareChannel = new MethodChannel(messenger, "parmes/share");
        // The launch intent is read while the channel is being created, so the data is ready
        // before Dart first calls getInitialShare.
        Map<String, Object> intentData = getSharedDataFromIntent(getIntent());
        if (intentData != null) {
            pendingSharedData = intentData;
        }
        shareChannel.setMethodCallHandler((call, result) -> {
            if (Objects.equals(call.method, "getInitialShare")) {
                Map<String, Object> data = pendingSharedData;
                // Clearing before replying makes the hand-off one-shot, so the same share is never
                // delivered twice.
                pendingSharedData = null;
                result.success(data);
            } else {
                result.notImplemented();
            }
        });

        linksChannel = new MethodChannel(messenger, "parmes/links");
        String initialLink = getLinkFromIntent(getIntent());
        if (initialLink != null) {
            pendingLink = initialLink;
        }
        linksChannel.setMethodCallHandler((call, result) -> {
            if (Objects.equals(call.method, "getInitialLink")) {
                String link = pendingLink;
                pendingLink = null;
                result.success(link);
            } else {
                result.notImplemented();
            }
        });

        new MethodChannel(messenger, "parmes/camera").setMethodCallHandler((call, result) -> {
            if (!Objects.equals("request", call.method)) {
                result.notImplemented();
                return;
            }
            // When CAMERA is already granted, the call returns true at once and no dialog is
            // shown.
            boolean hasPermission = ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                result.success(true);
                return;
            }
            // While a dialog is open Android cancels a second request, so this call is answered
            // false at once and the earlier reply keeps waiting for the dialog.
            if (pendingCameraResult != null) {
                result.success(false);
                return;
            }
            pendingCameraResult = result;
            // 4711 is the request code that onRequestPermissionsResult checks, so results for
            // other requests are ignored.
            ActivityCompat.requestPermissions(
                this, new String[]{Manifest.permission.CAMERA}, 4711);
        });

        new MethodChannel(messenger, "parmes/save").setMethodCallHandler((call, result) -> {
            if (!Objects.equals("publish", call.method)) {
                result.notImplemented();
                return;
            }
            // The expected arguments are a map with a String "path" and an optional String
            // "category". A missing map or path replies false without touching storage.
            Object arg = call.arguments;
            Map<?, ?> args = arg instanceof Map ? (Map<?, ?>) arg : null;
            Object pathValue = args != null ? args.get("path") : null;
            String filePath = pathValue instanceof String ? (String) pathValue : null;
            if (filePath == null) {
                result.success(false);
                return;
            }
            Object categoryValue = args.get("category");
            String category = categoryValue instanceof String ? (String) categoryValue : null;
            File file = new File(filePath);
            // Only the exact category "public" sends images and videos to the public media
            // folders; any other value, or none, saves to Downloads.
            boolean saved = saveToMediaStore(file, Objects.equals(category, "public"));
            result.success(saved);
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Links are checked first. An intent that yields a link is never also parsed as a share,
        // because the method returns early.
        String link = getLinkFromIntent(intent);
        if (link != null) {
            // A null channel means the engine is not configured yet, so the value is buffered for
            // the getInitial call instead of being sent.
            if (linksChannel == null) {
                pendingLink = link;
            } else {
                linksChannel.invokeMethod("link", link);
            }
            return;
        }
        Map<String, Object> data = getSharedDataFromIntent(intent);
        if (data == null) return;
        if (shareChannel == null) {
            pendingSharedData = data;
        } else {
            shareChannel.invokeMethod("shared", data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 4711) {
            return;
        }
        int cameraIndex = ArraysKt.indexOf(permissions, Manifest.permission.CAMERA);
        MethodChannel.Result result = pendingCameraResult;
        if (result != null) {
            // The reply is false when CAMERA is absent from the permissions array, as in an
            // interrupted request. Otherwise it is true only if the grant entry at that index
            // equals PERMISSION_GRANTED; getOrNull gives null for a too-short grantResults, which
            // compares false.
            boolean granted = cameraIndex >= 0
                && Objects.equals(
                ArraysKt.getOrNull(grantResults, cameraIndex),
                PackageManager.PERMISSION_GRANTED);
            result.success(granted);
        }
        // Reset even when no reply was waiting, so a stale reply is never completed twice.
        pendingCameraResult = null;
    }

    /** Parses an ACTION_SEND(_MULTIPLE) intent into {text, files:[{path,name,mime}]}. */
    public final Map<String, Object> getSharedDataFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String action = intent.getAction();
        if (!Objects.equals(action, Intent.ACTION_SEND)
            && !Objects.equals(action, Intent.ACTION_SEND_MULTIPLE)) {
            return null;
        }
        List<Uri> uris = new ArrayList<>();
        if (Objects.equals(action, Intent.ACTION_SEND)) {
            Uri single;
            // From API 33 the typed getParcelableExtra overload is used; older devices fall back
            // to the untyped call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                single = intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
            } else {
                single = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            if (single != null) {
                uris.add(single);
            }
        } else {
            ArrayList<Uri> multiple;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                multiple = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri.class);
            } else {
                multiple = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }
            // A missing stream list counts as no files, not as an error.
            uris.addAll(multiple != null ? multiple : CollectionsKt.emptyList());
        }

        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        CharSequence textExtra = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        String text = textExtra != null ? textExtra.toString() : null;
        // The subject and text are combined, blank parts are dropped and duplicates removed, then
        // joined by newlines. For example, subject "Hi" with text "Hi" gives "Hi", and subject "A"
        // with text "B" gives "A\nB". A limit of -1 means no truncation.
        Iterable<String> parts = CollectionsKt.listOfNotNull(subject, text);
        List<String> nonBlank = new ArrayList<>();
        for (String part : parts) {
            if (!StringsKt.isBlank(part)) nonBlank.add(part);
        }
        String sharedText = CollectionsKt.joinToString(
            CollectionsKt.distinct(nonBlank), "\n", "", "", -1, "...", null);

        File dir = new File(getCacheDir(), "shared");
        dir.mkdirs();

        List<Map<String, String>> files = new ArrayList<>();
        // At most the first 20 URIs are copied; the rest are ignored.
        for (Uri uri : CollectionsKt.take(uris, 20)) {
            Map<String, String> entry = null;
            // Any failure while naming, copying or typing one URI skips only that file; the other
            // files are still processed.
            try {
                // A URI into this app's own data folder or its own provider is skipped, so another
                // app cannot have this app copy its private files with this app's rights.
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
                    String path = new File(uri.getPath()).getCanonicalPath();
                    if (path.startsWith(dataDir + File.separator)) continue;
                } else {
                    ProviderInfo provider =
                        getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
                    if (provider != null && getPackageName().equals(provider.packageName)) continue;
                }
                // "file" is used when the provider has no display-name row or returns null.
                String name = "file";
                try (Cursor nameCursor = getContentResolver().query(
                    uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                    if (nameCursor != null && nameCursor.moveToFirst()) {
                        String n = nameCursor.getString(0);
                        if (n != null) name = n;
                    }
                }
                // Slashes and backslashes become underscores so the name cannot leave the cache
                // folder, e.g. "a/b.jpg" becomes "a_b.jpg". The millisecond prefix separates
                // repeated shares of the same name.
                String safeName = Pattern.compile("[/\\\\]").matcher(name).replaceAll("_");
                File target = new File(dir, System.currentTimeMillis() + "-" + safeName);
                try (InputStream input = getContentResolver().openInputStream(uri)) {
                    // A null stream throws here and lands in the catch, so that URI is skipped.
                    Objects.requireNonNull(input);
                    try (FileOutputStream output = new FileOutputStream(target)) {
                        ByteStreamsKt.copyTo(input, output, 8192);
                    }
                }
                String mime = getContentResolver().getType(uri);
                entry = MapsKt.mapOf(
                    new Pair<>("path", target.getPath()),
                    new Pair<>("name", safeName),
                    new Pair<>("mime", mime != null ? mime : ""));
            } catch (Exception ignore) {
            }
            if (entry != null) files.add(entry);
        }

        // A share with neither usable text nor any copied file returns null, and Dart is not
        // notified.
        if (sharedText.length() == 0 && files.isEmpty()) return null;
        // Replacing the activity intent keeps a later getIntent call from parsing the same share
        // again.
        setIntent(new Intent(Intent.ACTION_MAIN));
        return MapsKt.mapOf(new Pair<>("text", sharedText), new Pair<>("files", files));
    }

    public final boolean saveToMediaStore(File file, boolean isPublic) {
        // RELATIVE_PATH and IS_PENDING need API 29, so older devices, and paths that do not exist,
        // return false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !file.exists()) {
            return false;
        }
        String name = file.getName();
        // The MIME type comes from the lower-cased text after the last dot, so "clip.MP4" is
        // looked up as "mp4". A name with no dot gives "", and any extension the map does not know
        // falls back to application/octet-stream.
        String extension = StringsKt.substringAfterLast(name, '.', "").toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mime == null) {
            mime = "application/octet-stream";
        }

        boolean isVideo = mime.startsWith("video/");
        boolean isImage = mime.startsWith("image/");
        Pair<Uri, String> location;
        // Videos and images go to Movies or Pictures only when public; everything else, including
        // non-public media, goes to Downloads.
        if (isPublic && isVideo) {
            location = new Pair<>(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES);
        } else if (isPublic && isImage) {
            location = new Pair<>(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES);
        } else {
            location = new Pair<>(MediaStore.Downloads.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_DOWNLOADS);
        }
        Uri collection = location.getFirst();
        String folder = location.getSecond();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // The file lands in a Parmes subfolder of the chosen standard directory, e.g.
        // Pictures/Parmes.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder + "/Parmes");
        // IS_PENDING=1 keeps the new entry hidden from other apps while its bytes are written; the
        // update below clears it.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri uri = getContentResolver().insert(collection, values);
        if (uri == null) {
            return false;
        }
        try {
            try (OutputStream output = getContentResolver().openOutputStream(uri)) {
                Objects.requireNonNull(output);
                try (FileInputStream input = new FileInputStream(file)) {
                    ByteStreamsKt.copyTo(input, output, 8192);
                }
            }
            // The values are cleared so the update changes only IS_PENDING and leaves the name,
            // type and path as inserted.
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            getContentResolver().update(uri, values, null, null);
            return true;
        } catch (Exception ignore) {
            // On any copy failure the pending row is deleted so no empty entry is left behind, and
            // false is returned.
            getContentResolver().delete(uri, null, null);
            return false;
        }
    }

    public static String getLinkFromIntent(Intent intent) {
        // A null intent, or any action other than VIEW, gives null.
        if (!Objects.equals(intent != null ? intent.getAction() : null, Intent.ACTION_VIEW)) {
            return null;
        }
        Uri uri = intent.getData();
        if (uri == null || !Objects.equals(uri.getScheme(), "parmes")) {
            return null;
        }
        // The whole URI string is returned, including the parmes scheme, so Dart parses the host,
        // path and query itself.
        return uri.toString();
    }
}
