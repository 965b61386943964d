package eu.ralvara.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.activity.LoginActivity;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.stubs.proxy.ProxyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * The host's part of a run under Robolectric: Robolectric creates no service for bindService, so
 * the proxy stand-in is created here and its binder registered for the app's START_PROXY intent.
 * Then the app is started as a user would start it.
 */
public final class AppHost
{
    private AppHost()
    {
    }

    public static ProxyService bindStandIn()
    {
        clearEventBus();
        clearFileProviderRoots();
        // the device's storage is mounted (Robolectric's is "removed"); its PDF backend is ShadowPdfDocument
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.zendazo.action.START_PROXY").setPackage(app.getPackageName());
        ProxyService service = Robolectric.setupService(ProxyService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ProxyService.class), service.onBind(intent));
        return service;
    }

    /**
     * Robolectric keeps static state between tests: the subscribers that earlier tests' screens
     * left on the bus would still answer and poll. Only this test's Application stays.
     */
    private static void clearEventBus()
    {
        try
        {
            Field field = EventBus.class.getDeclaredField("typesBySubscriber");
            field.setAccessible(true);
            Map<?, ?> subscribers = (Map<?, ?>) field.get(EventBus.getDefault());
            for (Object subscriber : new ArrayList<>(subscribers.keySet()))
            {
                if (subscriber != RuntimeEnvironment.getApplication())
                {
                    EventBus.getDefault().unregister(subscriber);
                }
            }
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * androidx's FileProvider keeps the roots it read for an authority in a static cache, which
     * would still point into an earlier test's external storage.
     */
    private static void clearFileProviderRoots()
    {
        try
        {
            Field field = FileProvider.class.getDeclaredField("sCache");
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the messages between app and stand-in arrive. */
    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<LoginActivity> sLogin;

    public static LoginActivity startApp()
    {
        sLogin = Robolectric.buildActivity(LoginActivity.class).setup();
        idle();
        return sLogin.get();
    }

    /** Types the login and presses the login button; the started MainActivity, or null. */
    public static MainActivity login(LoginActivity login, String user)
    {
        ((TextView) login.findViewById(R.id.user)).setText(user);
        login.findViewById(R.id.login).performClick();
        idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null)
        {
            return null;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the user accepts what the main screen asks for (the storage permission)
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        if (asked != null)
        {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }
        if (login.isFinishing() && sLogin != null && sLogin.get() == login)
        {
            // the finished login screen goes, as on a device (it unregisters from the proxy)
            sLogin.pause().stop().destroy();
        }
        idle();
        return main;
    }

    /** Logs a driver of the stand-in's data in and returns the dashboard's activity. */
    public static MainActivity loginAs(String user)
    {
        bindStandIn();
        return login(startApp(), user);
    }

    /** The texts of the visible TextViews below the view, one per line. */
    public static String texts(View view)
    {
        StringBuilder sb = new StringBuilder();
        collectTexts(view, sb);
        return sb.toString();
    }

    private static void collectTexts(View view, StringBuilder sb)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup)
        {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collectTexts(group.getChildAt(i), sb);
            }
        }
    }
}
