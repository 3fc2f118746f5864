/*
 * Checks the plug-in's notification and WeChat paths under Robolectric. Before each test the
 * ForegroundService statics are reset and a fresh game activity is created, since statics outlive
 * a test. Sent notifications must share one id. The foreground service must start only after the
 * main looper idles, only once while it is live, and only while a non-finishing game activity
 * exists. The WeChat entry activity must finish whether or not an API object is registered.
 */
package dhb.cn.fun.cash.q19.slive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.belvonix.sdk.notification.ForegroundService;
import com.belvonix.sdk.notification.Notification;
import com.belvonix.sdk.notification.R;
import com.tencent.mm.opensdk.unity.WXAPIFactoryBridge;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import dhb.cn.fun.cash.q19.slive.wxapi.WXEntryActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    /**
     * The activity set up before each test; the foreground test expects ForegroundService.activity
     * to be this instance.
     */
    private Activity game;

    @Before
    public void startGame() {
        ForegroundService.serviceIsLive = false;
        ForegroundService.activity = null;
        // Creating it makes it UnityPlayer.currentActivity, which the plug-in reads.
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @Test
    public void sentNotificationsShareOneId() {
        Notification.startSentNotification();
        android.app.Notification shown = onlyNotification();
        // Sent notifications use default importance; after the foreground service runs, the same
        // channel reports high importance.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel(Notification.CHANNEL_ID).getImportance());
        // The ongoing flag is a bit in flags, so it is tested with a mask.
        assertTrue((shown.flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.layout.custom_notification_expand, shown.contentView.getLayoutId());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // The second kind replaces the first: still one notification with the same id, but the
        // big-picture layout.
        Notification.startSentNotification_2();
        assertEquals(R.layout.custom_notification_bigpic, onlyNotification().contentView.getLayoutId());
    }

    @Test
    public void foregroundServiceStartsOnIdleAndStopsClean() {
        Notification.startForegroundNotification();
        assertSame(game, ForegroundService.activity);
        // The start request exists only after the looper idles.
        Intent started = HostsExample.idle(app);
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());
        ServiceController<ForegroundService> service =
                Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1);
        assertTrue(ForegroundService.serviceIsLive);
        assertEquals(Notification.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(Notification.CHANNEL_ID).getImportance());
        assertEquals(R.layout.custom_notification_expand, onlyNotification().contentView.getLayoutId());

        Notification.startForegroundNotification();
        // serviceIsLive is now true, so a second request starts nothing.
        assertNull(HostsExample.idle(app));

        service.destroy();
        assertFalse(ForegroundService.serviceIsLive);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // Destroying removes the foreground notification as well.
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void foregroundServiceNeedsALiveGameActivity() {
        Notification.startForegroundNotification();
        // A finishing game activity is not enough for the plug-in, so idling starts no service.
        game.finish();
        assertNull(HostsExample.idle(app));

        // With both references cleared, the call records no activity and starts nothing.
        UnityPlayer.currentActivity = null;
        ForegroundService.activity = null;
        Notification.startForegroundNotification();
        assertNull(ForegroundService.activity);
        assertNull(HostsExample.idle(app));
    }

    @Test
    public void weChatReplyClosesTheEntryActivity() throws Exception {
        // Clears the private static through reflection so the first case runs with no registered
        // API, whatever earlier tests left there.
        Field registered = WXAPIFactoryBridge.class.getDeclaredField("leakedIWXAPI");
        registered.setAccessible(true);
        registered.set(null, null);
        // Even without an API object, the entry activity closes itself on create.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());

        WXAPIFactoryBridge.createWXAPI(app, "wx0123456789");
        Intent reply = HostsExample.sendWeChatReply(app);
        // With a registered API and a real reply, it also finishes.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, reply).create().get().isFinishing());
    }

    /**
     * Fails unless exactly one notification is active and it has NOTIFICATION_ID, then returns it.
     */
    private android.app.Notification onlyNotification() {
        StatusBarNotification[] shown = manager.getActiveNotifications();
        assertEquals(1, shown.length);
        assertEquals(Notification.NOTIFICATION_ID, shown[0].getId());
        return shown[0].getNotification();
    }
}
