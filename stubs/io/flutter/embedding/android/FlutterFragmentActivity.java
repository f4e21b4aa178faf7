/*
 * Stand-in for Flutter's FlutterFragmentActivity, the activity that hosts the Flutter engine. It is
 * a plain android.app.Activity that, as the real embedding does, creates the engine in onCreate and
 * hands it to configureFlutterEngine so that the app can set up its channels. It shows nothing and
 * runs no Dart.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
