package ir.sytanor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Gives each test a fresh folder, which file() and the publish test write their input files
     * into.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by start(); dart() reads the engine through it, so every test must call start() before
     * talking to Dart.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void installSharingApp() {
        SharingApp.install();
    }

    private MainActivity start(Intent intent) {
        controller = Start.launch(intent);
        // Start.launch sets the component chosen by the manifest's intent filters, so this checks
        // that the manifest routes the intent to MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return controller.get();
    }

    private DartExecutor dart() {
        return controller.get().getFlutterEngine().getDartExecutor();
    }

    private Uri file(String name, byte[] bytes) throws IOException {
        File file = folder.newFile(name);
        Files.write(file.toPath(), bytes);
        return SharingApp.uriOf(file);
    }

    private static Intent send(Uri stream, String subject, String text) {
        return new Intent(Intent.ACTION_SEND).setType("*/*")
            .putExtra(Intent.EXTRA_STREAM, stream)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text);
    }

    private static Intent sendMultiple(ArrayList<Uri> streams) {
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /**
     * Each entry of the share's "files" list is a map; these tests read its "name", "mime" and
     * "path" keys.
     */
    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> files(Object share) {
        return (List<Map<String, String>>) ((Map<String, Object>) share).get("files");
    }

    @SuppressWarnings("unchecked")
    private static String text(Object share) {
        return (String) ((Map<String, Object>) share).get("text");
    }

    @Test
    public void shareAtLaunchIsCopiedAndHandedToDartOnce() throws IOException {
        byte[] bytes = {1, 2, 3, 4};
        MainActivity app = start(send(file("photo.png", bytes), "Trip", "Look"));

        Object share = dart().call("parmes/share", "getInitialShare", null).value;
        // Subject and text are joined with a newline: "Trip" and "Look" give "Trip\nLook".
        assertEquals("Trip\nLook", text(share));
        Map<String, String> entry = files(share).get(0);
        assertEquals(1, files(share).size());
        assertEquals("photo.png", entry.get("name"));
        assertEquals("image/png", entry.get("mime"));
        File copy = new File(entry.get("path"));
        // The stream is copied into cacheDir/shared rather than passed on as a URI, and the copy
        // holds the same bytes.
        assertEquals(new File(app.getCacheDir(), "shared"), copy.getParentFile());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        // The second call still completes, but with null, because the launch share is consumed by
        // the first read.
        DartExecutor.Reply second = dart().call("parmes/share", "getInitialShare", null);
        assertTrue(second.done);
        assertNull(second.value);
    }

    @Test
    public void sendMultipleGivesOneEntryPerFile() throws IOException {
        ArrayList<Uri> streams = new ArrayList<>();
        streams.add(file("a.txt", new byte[]{1}));
        streams.add(file("b.txt", new byte[]{2}));
        start(sendMultiple(streams));

        Object share = dart().call("parmes/share", "getInitialShare", null).value;
        assertEquals("a.txt", files(share).get(0).get("name"));
        assertEquals("b.txt", files(share).get(1).get("name"));
        assertEquals(2, files(share).size());
    }

    @Test
    public void shareWhileRunningIsPushedToDart() throws IOException {
        start(new Intent(Intent.ACTION_MAIN));
        // The launch intent carries nothing, so this share comes only through newIntent and is
        // pushed as "shared"; with a null subject the text is just "later".
        controller.newIntent(send(file("note.txt", new byte[]{7}), null, "later"));

        List<MethodCall> sent = dart().sentTo("parmes/share");
        assertEquals(1, sent.size());
        assertEquals("shared", sent.get(0).method);
        assertEquals("later", text(sent.get(0).arguments));
        assertEquals("note.txt", files(sent.get(0).arguments).get(0).get("name"));
    }

    @Test
    public void linkAtLaunchIsHandedToDartOnce() {
        start(view("parmes://chat/42?x=1"));
        assertEquals("parmes://chat/42?x=1", dart().call("parmes/links", "getInitialLink", null).value);
        assertNull(dart().call("parmes/links", "getInitialLink", null).value);
        // getLinkFromIntent is static; an https link yields null while the parmes link above is
        // kept.
        assertNull(MainActivity.getLinkFromIntent(view("https://example.org/chat")));
    }

    @Test
    public void linkWhileRunningIsPushedToDart() {
        start(new Intent(Intent.ACTION_MAIN));
        controller.newIntent(view("parmes://chat/7"));

        List<MethodCall> sent = dart().sentTo("parmes/links");
        assertEquals(1, sent.size());
        assertEquals("link", sent.get(0).method);
        assertEquals("parmes://chat/7", sent.get(0).arguments);
        // A link intent pushes nothing on the share channel.
        assertTrue(dart().sentTo("parmes/share").isEmpty());
    }

    /** Answers the permission dialog for CAMERA as the system does when the user taps. */
    private static void answerDialog(ShadowActivity shadow, int grant) {
        // Consumes the next activity started for a result, so it must be called once for each
        // pending permission request.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
            new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                    new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant}));
    }

    @Test
    public void cameraRepliesAtOnceWhenGrantedElseAfterTheDialog() {
        MainActivity app = start(new Intent(Intent.ACTION_MAIN));
        ShadowActivity shadow = shadowOf(app);
        String[] camera = {Manifest.permission.CAMERA};

        // With CAMERA not granted, the handler keeps the Result and replies only when the dialog's
        // result arrives.
        DartExecutor.Reply asked = dart().call("parmes/camera", "request", null);
        assertFalse(asked.done);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The test expects this exact request code, so changing it in MainActivity breaks this
        // assertion.
        assertEquals(4711, request.requestCode);
        assertArrayEquals(camera, request.requestedPermissions);
        answerDialog(shadow, PackageManager.PERMISSION_GRANTED);
        assertEquals(true, asked.value);

        // A denied answer completes the reply with false, and the next request shows the dialog
        // again.
        DartExecutor.Reply denied = dart().call("parmes/camera", "request", null);
        assertFalse(denied.done);
        answerDialog(shadow, PackageManager.PERMISSION_DENIED);
        assertEquals(false, denied.value);

        // Once the permission is held, the reply is true without any dialog being answered.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DartExecutor.Reply granted = dart().call("parmes/camera", "request", null);
        assertEquals(true, granted.value);
    }

    /**
     * Builds the arguments of "publish"; a null category is stored as a null value under
     * "category".
     */
    private static Map<String, Object> publish(String path, String category) {
        Map<String, Object> args = new HashMap<>();
        args.put("path", path);
        args.put("category", category);
        return args;
    }

    /** Reads back the bytes that MediaStore holds under the folder, or null when it has none. */
    private static byte[] savedBytes(ContentResolver resolver, Uri collection, String folder)
        throws IOException {
        // Scans every row and compares RELATIVE_PATH exactly, so the folder must match character
        // for character; the first matching row's bytes are returned.
        try (Cursor cursor = resolver.query(collection,
            new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH},
            null, null, null)) {
            while (cursor.moveToNext()) {
                if (folder.equals(cursor.getString(1))) {
                    Uri item = ContentUris.withAppendedId(collection, cursor.getLong(0));
                    try (InputStream input = resolver.openInputStream(item)) {
                        return input.readAllBytes();
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void publishCopiesTheFileIntoMediaStore() throws IOException {
        MainActivity app = start(new Intent(Intent.ACTION_MAIN));
        ContentResolver resolver = app.getContentResolver();
        byte[] bytes = {9, 8, 7};
        File picture = folder.newFile("shot.png");
        Files.write(picture.toPath(), bytes);

        // Category "public" puts the .png among Images under Pictures/Parmes, while a null
        // category sends it to Downloads under Download/Parmes.
        assertEquals(true, dart().call("parmes/save", "publish",
            publish(picture.getPath(), "public")).value);
        assertArrayEquals(bytes,
            savedBytes(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Pictures/Parmes"));

        assertEquals(true, dart().call("parmes/save", "publish",
            publish(picture.getPath(), null)).value);
        assertArrayEquals(bytes,
            savedBytes(resolver, MediaStore.Downloads.EXTERNAL_CONTENT_URI, "Download/Parmes"));

        // A map with no path replies false rather than an error.
        assertEquals(false, dart().call("parmes/save", "publish", new HashMap<>()).value);
    }

    @Test
    public void shareRules() throws IOException {
        MainActivity app = start(new Intent(Intent.ACTION_MAIN));
        Uri stream = file("one.txt", new byte[]{1});

        // A subject equal to the text is not repeated, so "Hi" and "Hi" give "Hi".
        assertEquals("Hi", text(app.getSharedDataFromIntent(send(null, "Hi", "Hi"))));
        // A blank subject is dropped, giving "B" instead of " \nB".
        assertEquals("B", text(app.getSharedDataFromIntent(send(null, " ", "B"))));
        // No stream and only blank text gives no share at all.
        assertNull(app.getSharedDataFromIntent(send(null, null, "  ")));

        // SharingApp reports this query parameter as the display name, and the app turns each /
        // and \ into _, so "a/b\c.txt" becomes "a_b_c.txt".
        Uri slashed = stream.buildUpon().appendQueryParameter("name", "a/b\\c.txt").build();
        Object share = app.getSharedDataFromIntent(send(slashed, null, null));
        assertEquals("a_b_c.txt", files(share).get(0).get("name"));
        // A share with a file but no text has "" as its text, not null.
        assertEquals("", text(share));

        ArrayList<Uri> many = new ArrayList<>();
        for (int i = 0; i < 21; i++) many.add(stream);
        // Twenty-one streams give twenty entries, so the list is capped at twenty.
        assertEquals(20, files(app.getSharedDataFromIntent(sendMultiple(many))).size());

        File own = new File(app.getFilesDir(), "secret.txt");
        Files.write(own.toPath(), new byte[]{7});
        assertNull(app.getSharedDataFromIntent(send(Uri.fromFile(own), null, null)));
        // Makes the sharing.app authority resolve to a provider in the app's own package, so the
        // stream that worked above is now refused; this has to stay last in the test.
        shadowOf(app.getPackageManager()).addProviderIfNotPresent(
            new ComponentName(app, SharingApp.class)).authority = SharingApp.AUTHORITY;
        assertNull(app.getSharedDataFromIntent(send(stream, null, null)));
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        start(new Intent(Intent.ACTION_MAIN));
        for (String channel : new String[]{"parmes/share", "parmes/links", "parmes/camera", "parmes/save"}) {
            // The channel name is the failure message, showing which channel answered some other
            // way.
            assertTrue(channel, dart().call(channel, "other", null).notImplemented);
        }
    }
}
