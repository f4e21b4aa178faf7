/*
 * Stand-in for Flutter's FlutterEngine. It holds only the DartExecutor, whose messenger carries the
 * method channels; there is no Dart VM and no renderer.
 */
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
