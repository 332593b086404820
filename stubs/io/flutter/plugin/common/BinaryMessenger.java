// Stand-in for Flutter's BinaryMessenger: carries method calls in-process, without encoding,
// between the native channels and a Dart side that the host plays.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** The Dart side's end: it receives each call that the native side sends it. */
    public interface DartReceiver {
        void receive(String channel, MethodCall call);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartReceiver dartReceiver = (channel, call) -> { };

    public void setDartReceiver(DartReceiver dartReceiver) {
        this.dartReceiver = dartReceiver;
    }

    /** A call from the Dart side; with no handler on that channel it is not implemented. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    void sendToDart(String channel, MethodCall call) {
        dartReceiver.receive(channel, call);
    }
}
