/*
 * Handles Firebase Cloud Messaging callbacks for push messages and new registration tokens. For a
 * message that carries a data map, it reads the banner id, title and detail keys and builds an
 * intent for BannerDetailActivity with the banner id and a marker extra. It then posts a system
 * notification whose tap opens that activity. A new token is stored locally under "FCM_TOKEN"
 * through SharePreferenceManager.
 */
package fenvolix.com.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fenvolix.com.android.BaseObject.SharePreferenceManager;
import fenvolix.com.android.activity.BannerDetailActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";
    private Handler mUIHandler = null;
    public static final String KEY_FIREBASE = "from_firebase";
    public static final String VALUE_FIREBASE = "from_firebase";
    /**
     * The same key names are used to read the incoming data map and, for the banner id, to write
     * the intent extra, so sender and receiver must agree on them.
     */
    public static final String KEY_BANNER_ID = "banner_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DETAIL = "detail";

    public MyFirebaseMessagingService() {
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.e(TAG, "onMessageReceived: remote =>" + message);
        Log.e(TAG, "onMessageReceived: data noti =>" + message.getData());
        Log.e(TAG, "onMessageReceived: getNotification =>" + message.getNotification());
        if (message == null) return;
        if (message.getData() == null) return;
        // With CLEAR_TOP, if BannerDetailActivity is already in the task, the activities above it
        // are cleared and it is brought forward instead of a new copy being stacked.
        final Intent intent = new Intent(this, BannerDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (message != null && message.getData() != null) {
            // A key missing from the data map gives null, so the notification can receive a null
            // title or text and the extra can hold a null banner id.
            String bannerId = (String) message.getData().get(KEY_BANNER_ID);
            String title = (String) message.getData().get(KEY_TITLE);
            String detail = (String) message.getData().get(KEY_DETAIL);
            intent.putExtra(KEY_BANNER_ID, bannerId);
            intent.putExtra(KEY_FIREBASE, VALUE_FIREBASE);
            intent.putExtra(KEY_BANNER_ID, bannerId);
            showNotification(this, title, detail, intent);
        }
        message.getData();


    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is only stored here; this method does not pass it anywhere else itself.
        SharePreferenceManager.save("FCM_TOKEN", token);
    }


    private void showNotification(Context context, String title, String message, Intent intent) {
        // The id is fixed, so each new notification replaces the one before it instead of adding
        // another.
        int notifyID = 1;
        String CHANNEL_ID = "channel-5";
        String CHANEL_NAME = "Channel Name";
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one PendingIntent
        // whose extras are overwritten by the latest intent. Android 12 and later require a
        // mutability flag, which FLAG_IMMUTABLE provides.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Android 8 and later need a channel, and there the id switches to "channel-55".
        // Re-creating an existing channel does not change its importance or vibration, so edits
        // here only take effect where the channel does not yet exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID55 = "channel-55";
            CHANNEL_ID = CHANNEL_ID55;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID55, CHANEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            long[] pattern = {0, 1000, 500, 1000};
            notificationChannel.setVibrationPattern(pattern);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);

        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.logo)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent);
        // The pattern means wait 0 ms, vibrate 1000 ms, pause 500 ms, vibrate 1000 ms; on Android
        // 8 and later the channel's pattern is used instead.
        builder.setVibrate(new long[]{0, 1000, 500, 1000});
        notificationManager.notify(notifyID, builder.build());
    }
}
