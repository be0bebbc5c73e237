package com.caldato.inkbirdsmartcontroller;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tuya.smart.android.hardware.service.GwTransferService;
import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.BrokerTls;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: mosquitto (a child process, ended by its pid) and the stand-in
 * server (in-process) on this machine, and the binders of the app's bound services, which
 * Android would hand to bindService.
 */
final class Host {
    static final int PORT = 18080;
    private static Process broker;
    private static StandInServer server;
    private static boolean serverLan;

    private Host() {
    }

    /** Starts the broker once and the stand-in server with the LAN part on or off. */
    static synchronized StandInServer start(boolean lan) throws Exception {
        if (broker == null) {
            // The broker speaks TLS only; its certificate is what the app and the stand-in trust.
            Path tls = Files.createTempDirectory("broker");
            Path conf = BrokerTls.write(tls);
            System.setProperty("javax.net.ssl.trustStore", tls.resolve("broker.p12").toString());
            System.setProperty("javax.net.ssl.trustStorePassword", BrokerTls.PASSWORD);
            broker = new ProcessBuilder("mosquitto", "-c", conf.toString())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                if (server != null) server.stop();
                broker.destroy();
                try {
                    broker.waitFor();
                } catch (InterruptedException ignored) {
                }
            }));
            waitForPort(BrokerTls.PORT);
        }
        if (server != null && serverLan != lan) {
            server.stop();
            server = null;
        }
        if (server == null) {
            server = StandInServer.start(PORT, lan);
            serverLan = lan;
        }
        bindServices();
        return server;
    }

    /** Hands bindService the binders of paho's MqttService and GwTransferService. */
    static void bindServices() {
        // The loading dialog's endless animation would keep the main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        bind(app, Robolectric.setupService(MqttService.class));
        bind(app, Robolectric.setupService(GwTransferService.class));
    }

    private static void bind(Application app, Service service) {
        Intent intent = new Intent(app, service.getClass());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                service.onBind(intent));
    }

    private static void waitForPort(int port) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("mosquitto did not start on " + port);
    }

    /**
     * Runs the main looper, its clock following real time so that the app's delayed posts run,
     * until the condition holds, as the app's results arrive on it.
     */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            idle();
        }
    }

    /** Lets 10 ms pass on the main looper and in real time. */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }

    /** Registers an account through the app's user manager, which signs it in; answers the user. */
    static User register(String email, String password) throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        TuyaSmartUserManager.getInstance().registerAccountWithEmail("", email, password, new IRegisterCallback() {
            @Override
            public void onSuccess(User user) {
                result.set(user);
            }

            @Override
            public void onError(String code, String error) {
                result.set(code + " " + error);
            }
        });
        waitFor("registration", () -> result.get() != null);
        if (!(result.get() instanceof User)) throw new AssertionError("register failed: " + result.get());
        return (User) result.get();
    }

    /** The app's start: the launcher activity, which goes on to the device list when signed in. */
    static MainActivity startApp() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        return startNext(MainActivity.class);
    }

    static Intent peek() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** Builds the activity that the app started last, as Android would. */
    static <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lays the screen out (the tests pause the frame clock, so no frame does it). */
    static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }
}
