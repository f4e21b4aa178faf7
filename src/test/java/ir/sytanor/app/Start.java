package ir.sytanor.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Starts the app as Android would, then plays Dart and prints what the app hands it at launch.
 * With no input it starts from the launcher; -Dshare=PATH (and -Dtext=...) shares that file to it,
 * and -Dlink=URI opens that link with it. Run it with: mvn -q test -Dtest=Start -Dshare=...
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent intent;
        String share = System.getProperty("share");
        String link = System.getProperty("link");
        if (share != null) {
            SharingApp.install();
            intent = new Intent(Intent.ACTION_SEND).setType("*/*")
                .putExtra(Intent.EXTRA_STREAM, SharingApp.uriOf(new File(share)))
                .putExtra(Intent.EXTRA_TEXT, System.getProperty("text"));
        } else if (link != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        MainActivity app = launch(intent).get();
        DartExecutor dart = app.getFlutterEngine().getDartExecutor();
        System.out.println("getInitialShare: " + dart.call("parmes/share", "getInitialShare", null));
        System.out.println("getInitialLink: " + dart.call("parmes/links", "getInitialLink", null));
    }

    /**
     * Starts the activity whose intent filters in the manifest match the intent, as Android does;
     * the intent is given that activity as its component.
     */
    static ActivityController<MainActivity> launch(Intent intent) {
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
            .resolveActivity(intent, 0).activityInfo;
        intent.setClassName(target.packageName, target.name);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
