/*
 * Stand-in for Android starting the app and for the app's React Native screens (the JavaScript is
 * not in the repo and React Native can't run it on this JVM): the start. Robolectric hosts the app
 * as Android would: MainApplication, the permissions the user grants, Bluetooth on, MainActivity
 * launched, services created and bound when the app binds them (robolectric.bindRealServices) or
 * started when it starts them (ServiceStarter), app activities it starts shown and their results
 * returned. Then standard input plays the JS side and the world around the phone, one line each:
 *   PlBleApi.<method> <JSON array of arguments>   calls that @ReactMethod on the module the app
 *                                                registered (arrays become ReadableArray, objects
 *                                                ReadableMap, numbers int, double or float, as
 *                                                React Native passes them); a synchronous
 *                                                method's value prints as "return <value>"
 *   allow                                        the user allows the permissions the JS side asks for
 *   wait <ms>                                    lets that much time pass
 *   device <mac> <name> <scan record hex>        a device advertises (see BleDevices)
 *   send <mac> <hex>                             the device sends the bytes to the app
 *   bluetooth off|on                             the phone's Bluetooth is turned off or on
 *   tag <uid hex>                                the ST25DV-PWM tag is held to the phone
 *   qr <text>                                    a code with that text is shown to the open scanner
 * Blank lines and lines starting with # are skipped. After each line the main looper runs what is
 * due. Output: "event <name> <data>" for every event sent to JS, "device <mac> got <hex>" for every
 * packet to a device, "toast", "activity" (screens of other apps), "service" lines, "error" lines.
 * An exception that escapes the app's code (a JS call, work due on the main looper) goes to the
 * default uncaught-exception handler, as on Android, is printed as an "error" line, and the next
 * line follows.
 */
package standin;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.huawei.hms.hmsscankit.RemoteView;
import com.st.st25sdk.type5.st25dvpwm.ST25DVPwmTag;
import com.talrelor.oversea.MainApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = MainApplication.class,
    shadows = {ServiceStarter.class, DeviceGattShadow.class, PhoneGattServerShadow.class, PhoneAdvertiserShadow.class})
public class AppHost {
    /** The phone's own Bluetooth address, as Android shows it to apps. */
    private static final String PHONE_ADDRESS = "02:00:00:00:00:00";
    private static final long WAIT_STEP_MS = 10;

    public static void main(String[] args) {
        System.setProperty("robolectric.bindRealServices", "true");
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("error " + failure.getMessage());
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> screens = new ArrayDeque<>();
    /** AsyncTask work: run when the main looper is idle, as if a background thread had done it meanwhile. */
    private final PausedExecutorService backgroundTasks = new PausedExecutorService();
    private Application app;
    private int toastsSeen;

    @Test
    public void start() throws Exception {
        boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            run(line);
        }
    }

    /**
     * The phone with the app launched. What the launch started (the services' connections) arrives
     * with the first line, as the JS side comes up while MainActivity starts.
     */
    public void boot() throws Exception {
        BleDevices.reset();
        ServiceStarter.clearRunning();
        app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowPausedAsyncTask.overrideExecutor(backgroundTasks);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setAddress(PHONE_ADDRESS);
        shadowOf(adapter).setEnabled(true);

        show(pm.getLaunchIntentForPackage(app.getPackageName()), -1);
    }

    /** One console line, then what is due. */
    public void run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        try {
            command(line);
        } catch (InvocationTargetException e) {
            uncaught(line, e.getCause());
        } catch (Exception e) {
            System.out.println("error " + line + ": " + e);
        }
        settle(line);
    }

    /** What the app's code threw and didn't catch: Android hands it to the default handler. */
    private static void uncaught(String line, Throwable e) {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler != null) {
            handler.uncaughtException(Thread.currentThread(), e);
        }
        System.out.println("error " + line + ": " + e);
        e.printStackTrace();
    }

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "wait":
                for (long left = Long.parseLong(rest); left > 0; left -= WAIT_STEP_MS) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(WAIT_STEP_MS, left)));
                    settle(line);
                }
                break;
            case "device": {
                String[] d = rest.split("\\s+", 3);
                BleDevices.add(d[0], d[1], BleDevices.bytes(d.length > 2 ? d[2] : ""));
                break;
            }
            case "send": {
                String[] d = rest.split("\\s+", 2);
                BleDevices.send(d[0], BleDevices.bytes(d.length > 1 ? d[1] : ""));
                break;
            }
            case "allow": {
                // The JS side asked for the app's permissions and the user allows them all.
                String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                shadowOf(app).grantPermissions(asked);
                int[] granted = new int[asked.length];
                screens.peek().controller.get().onRequestPermissionsResult(0, asked, granted);
                break;
            }
            case "bluetooth":
                BleDevices.bluetooth(rest.equals("on"));
                break;
            case "tag":
                // Android's NFC service hands the tag's intent to the activity in front
                screens.peek().controller.pause().newIntent(ST25DVPwmTag.tap(rest)).resume();
                break;
            case "qr":
                if (!RemoteView.showCode(rest)) {
                    System.out.println("error qr: no scanner is open");
                }
                break;
            default:
                if (words[0].indexOf('.') < 0) {
                    throw new IllegalArgumentException("unknown command");
                }
                callJs(words[0], rest);
        }
    }

    /** JS calls Module.method(args...). */
    private void callJs(String target, String json) throws Exception {
        String moduleName = target.substring(0, target.indexOf('.'));
        String methodName = target.substring(target.indexOf('.') + 1);
        NativeModule module = ((ReactApplication) app).getReactNativeHost().getReactContext().getNativeModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + moduleName);
        }
        Method method = null;
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(ReactMethod.class)) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException(moduleName + " has no @ReactMethod " + methodName);
        }
        JsonArray args = json.isEmpty() ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
        Class<?>[] types = method.getParameterTypes();
        if (args.size() != types.length) {
            throw new IllegalArgumentException(target + " takes " + types.length + " arguments, got " + args.size());
        }
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = toJava(args.get(i), types[i]);
        }
        Object value = method.invoke(module, values);
        if (method.getAnnotation(ReactMethod.class).isBlockingSynchronousMethod() && method.getReturnType() != void.class) {
            System.out.println("return " + value);
        }
    }

    private static Object toJava(JsonElement arg, Class<?> type) {
        if (arg.isJsonNull()) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("null for a " + type + " argument");
            }
            return null;
        }
        if (type == ReadableArray.class || type == ReadableMap.class) {
            return fromJs(arg);
        }
        if (!arg.isJsonPrimitive()) {
            throw new IllegalArgumentException(arg + " for a " + type.getSimpleName() + " argument");
        }
        if (type == String.class && arg.getAsJsonPrimitive().isString()) {
            return arg.getAsString();
        }
        if ((type == boolean.class || type == Boolean.class) && arg.getAsJsonPrimitive().isBoolean()) {
            return arg.getAsBoolean();
        }
        if (!arg.getAsJsonPrimitive().isNumber()) {
            throw new IllegalArgumentException(arg + " for a " + type.getSimpleName() + " argument");
        }
        double number = arg.getAsDouble();
        if (type == int.class || type == Integer.class) {
            return (int) number;
        } else if (type == double.class || type == Double.class) {
            return number;
        } else if (type == float.class || type == Float.class) {
            return (float) number;
        }
        throw new IllegalArgumentException("unknown argument class " + type.getName());
    }

    /** A JSON value as React Native hands JS values to Java. */
    private static Object fromJs(JsonElement value) {
        if (value.isJsonArray()) {
            JavaOnlyArray array = new JavaOnlyArray();
            for (JsonElement e : value.getAsJsonArray()) {
                array.add(fromJs(e));
            }
            return array;
        }
        if (value.isJsonObject()) {
            JavaOnlyMap map = new JavaOnlyMap();
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                map.put(e.getKey(), fromJs(e.getValue()));
            }
            return map;
        }
        if (value.isJsonNull()) {
            return null;
        }
        if (value.getAsJsonPrimitive().isNumber()) {
            return value.getAsDouble();
        }
        if (value.getAsJsonPrimitive().isBoolean()) {
            return value.getAsBoolean();
        }
        return value.getAsString();
    }

    /** Runs what is due on the main looper, and what Android and the devices do in turn, until all is quiet. */
    private void settle(String line) {
        try {
            settleRounds();
        } catch (RuntimeException e) {
            uncaught(line, e);
        }
    }

    private void settleRounds() {
        for (int round = 0; round < 1000; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean did = backgroundTasks.runAll() > 0 | activities() | ServiceStarter.reapStoppedBySelf() | BleDevices.step();
            for (List<Toast> shown = shadowOf(app).getShownToasts(); toastsSeen < shown.size(); toastsSeen++) {
                System.out.println("toast " + ReflectionHelpers.getField(Shadow.extract(shown.get(toastsSeen)), "text"));
            }
            if (!did && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /** Shows the app's activities that were started, returns the results of those that finished. */
    private boolean activities() {
        ShadowActivity.IntentForResult started = screens.isEmpty() ? null : shadowOf(screens.peek().controller.get()).getNextStartedActivityForResult();
        if (started != null) {
            show(started.intent, started.requestCode);
            return true;
        }
        if (screens.size() > 1 && screens.peek().controller.get().isFinishing()) {
            Screen done = screens.pop();
            done.controller.pause();
            Screen back = screens.peek();
            if (done.requestCode >= 0) {
                ShadowActivity result = shadowOf(done.controller.get());
                shadowOf(back.controller.get()).receiveResult(done.intent, result.getResultCode(), result.getResultIntent());
            }
            back.controller.resume();
            done.controller.stop().destroy();
            return true;
        }
        return false;
    }

    private void show(Intent intent, int requestCode) {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
            System.out.println("activity " + intent.toUri(0));
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Screen top = screens.peek();
        if (top != null && top.controller.get().getClass() == type
            && ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.activityInfo.launchMode != ActivityInfo.LAUNCH_MULTIPLE)) {
            top.controller.pause().newIntent(intent).resume();
            return;
        }
        if (top != null) {
            top.controller.pause();
        }
        screens.push(new Screen(Robolectric.buildActivity(type, intent).setup(), intent, requestCode));
    }
}
