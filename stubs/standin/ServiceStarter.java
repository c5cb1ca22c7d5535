/*
 * Stand-in for Android starting and stopping the app's services (part of the start, see AppHost):
 * Robolectric's ContextImpl shadow records startService / startForegroundService / stopService but
 * runs no service, so this extension does what Android does after the call returns: the first start
 * creates the service, every start delivers onStartCommand, a stop destroys it. Bound services are
 * Robolectric's (robolectric.bindRealServices, set by AppHost).
 */
package standin;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@Implements(className = "android.app.ContextImpl")
public class ServiceStarter extends ShadowContextImpl {
    private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
    private static int startId;

    static void clearRunning() {
        running.clear();
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        start(service);
        return name;
    }

    // startForegroundService: Robolectric's goes through startService above.

    @Implementation
    @Override
    protected boolean stopService(Intent service) {
        super.stopService(service);
        final ComponentName name = resolve(service);
        boolean wasRunning = name != null && running.containsKey(name);
        if (wasRunning) {
            post(new Runnable() {
                @Override
                public void run() {
                    stop(name);
                }
            });
        }
        return wasRunning;
    }

    /** Destroys the started services that stopped themselves; true when one did. */
    static boolean reapStoppedBySelf() {
        for (Map.Entry<ComponentName, ServiceController<? extends Service>> entry : running.entrySet()) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                stop(entry.getKey());
                return true;
            }
        }
        return false;
    }

    private static void start(final Intent service) {
        final ComponentName name = resolve(service);
        if (name == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                ServiceController<? extends Service> controller = running.get(name);
                if (controller == null) {
                    try {
                        controller = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), service);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    // kept before create(), which runs what is due on the main looper: a start posted meanwhile finds it
                    running.put(name, controller);
                    controller.create();
                    System.out.println("service " + name.getShortClassName() + " started");
                }
                controller.withIntent(service).startCommand(0, ++startId);
            }
        });
    }

    private static void stop(ComponentName name) {
        ServiceController<? extends Service> controller = running.remove(name);
        if (controller != null) {
            controller.destroy();
            System.out.println("service " + name.getShortClassName() + " stopped");
        }
    }

    private static ComponentName resolve(Intent service) {
        android.content.pm.ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(service, 0);
        return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    private static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
