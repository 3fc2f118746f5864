/*
 * Plays the hosts around the plug-in under Robolectric and prints what each step leaves behind. It
 * sets up the game activity first, then posts both kinds of sent notification, then asks for the
 * foreground service and destroys it, then sends a WeChat login reply to WXEntryActivity. The
 * helpers idle and sendWeChatReply are static because JobsTest reuses them, and each one consumes
 * what the application shadow recorded.
 */
package dhb.cn.fun.cash.q19.slive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.belvonix.sdk.notification.ForegroundService;
import com.belvonix.sdk.notification.Notification;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.unity.WXAPIFactoryBridge;
import com.unity3d.player.UnityPlayerActivity;

import dhb.cn.fun.cash.q19.slive.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Plays the hosts' part: Android starts the game, the game's scripts call the plug-in, WeChat replies. */
@RunWith(RobolectricTestRunner.class)
public class HostsExample {

    /**
     * The Robolectric application; its shadow records every started activity and service, which
     * the helpers read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @Test
    public void run() {
        // setup runs onCreate, which sets UnityPlayer.currentActivity; the notification calls
        // below read it.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        // Printing after each call shows whether the second notification replaces the first;
        // JobsTest asserts one notification under one id.
        Notification.startSentNotification();
        printNotifications("startSentNotification");
        Notification.startSentNotification_2();
        printNotifications("startSentNotification_2");

        // No service exists yet; idle(app) runs the main looper so the start request shows up, and
        // its intent builds the service (flags 0, startId 1).
        Notification.startForegroundNotification();
        ServiceController<ForegroundService> service = Robolectric.buildService(ForegroundService.class,
                idle(app)).create().startCommand(0, 1);
        printNotifications("ForegroundService started, in the foreground under id "
                + shadowOf(service.get()).getLastForegroundNotificationId() + " (serviceIsLive " + ForegroundService.serviceIsLive + ")");
        // JobsTest expects destroy to clear serviceIsLive, leave the foreground and remove the
        // notification.
        service.destroy();
        printNotifications("ForegroundService destroyed (serviceIsLive " + ForegroundService.serviceIsLive + ")");

        // Registers the API object before the reply arrives, as the game would at login.
        WXAPIFactoryBridge.createWXAPI(app, "wx0123456789");
        Intent reply = sendWeChatReply(app);
        // Decodes the reply's extras back into a response to print what the entry activity
        // received.
        SendAuth.Resp received = new SendAuth.Resp(reply.getExtras());
        // Building the activity with the reply intent delivers it through onCreate; isFinishing
        // reports whether it closed itself.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        System.out.println("WeChat reply to " + reply.getComponent().getClassName() + ": type " + received.getType()
                + ", errCode " + received.errCode + ", code " + received.code + "; activity finished: " + entry.isFinishing());
    }

    /** Sends a login reply as WeChat does, with the SDK's own MMessageActV2; returns the intent Android received. */
    static Intent sendWeChatReply(Application app) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "example-code";
        resp.errCode = 0;
        // The args name this app's package and WXEntryActivity so that Android routes the reply
        // there.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=wx0123456789";
        args.bundle = new Bundle();
        // toBundle writes the response fields; the token pair is added beside them in the same
        // bundle.
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // Robolectric launches nothing; the started intent is only recorded, and the next line
        // takes it, so a second read returns null.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Lets the main looper go idle, as Android does between messages; returns the service it started, if any. */
    static Intent idle(Application app) {
        new Handler(Looper.getMainLooper()).post(() -> { });
        // idle runs every task queued on the main looper, including anything the plug-in posted to
        // start the service.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing was started, which JobsTest uses to prove a call started no
        // service.
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Lists each active notification's id, channel, importance, layout name, ongoing flag and the
     * class its tap opens; each must have a channel, content view and content intent, or this
     * throws.
     */
    private void printNotifications(String after) {
        StatusBarNotification[] shown = manager.getActiveNotifications();
        System.out.println("After " + after + ": " + shown.length + " notification(s)");
        for (StatusBarNotification posted : shown) {
            android.app.Notification notification = posted.getNotification();
            android.app.NotificationChannel channel = manager.getNotificationChannel(notification.getChannelId());
            // The PendingIntent shadow exposes the intent it wraps.
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            System.out.println("  id " + posted.getId() + ", channel " + channel.getId() + " \"" + channel.getName()
                    + "\" importance " + channel.getImportance()
                    + ", layout " + app.getResources().getResourceEntryName(notification.contentView.getLayoutId())
                    + ", ongoing " + posted.isOngoing() + ", tap opens " + tap.getComponent().getClassName());
        }
    }
}
