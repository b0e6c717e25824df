/*
 * Turns incoming Firebase messages into system notifications. onMessageReceived logs any data
 * payload. When the message carries a notification payload, it only posts an empty task to the
 * main thread; otherwise it reads title and content from the data map and calls sendNotification.
 * sendNotification creates the channel on Android 8.0 and later and builds a notification that
 * opens AppActivity when tapped. It always posts with ID 0, so each new notification replaces the
 * previous one.
 */
package com.zenmerex.usemap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("1", "onMessageReceived");
        if (remoteMessage.getData().size() > 0) {
            Log.d("1", "FCM Data Message : " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("1", "FCM Notification Message Body : " + remoteMessage.getNotification().getBody());

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }else{
            // Data-only messages land here. A missing title or content key gives null, which is
            // passed on unchanged.
            Map<String, String> data = remoteMessage.getData();
            String title = data.get("title");
            String content = data.get("content");

            sendNotification(title, content);
        }
    }

    private void sendNotification(String title, String body) {
        String channelId = "channel";
        NotificationCompat.Builder mBuilder =null;


        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        //버전오레오 이상일 경우
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not make a second one, so this can
            // run on every notification. On 8.0 and later a notification needs a channel to be
            // shown.
            mNotificationManager.createNotificationChannel(new NotificationChannel(channelId, "Channel Name", NotificationManager.IMPORTANCE_HIGH));
        }

        mBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        Intent intent = new Intent(getApplicationContext(), AppActivity.class); //인텐트 생성.

        // With both flags, an existing AppActivity at the top gets the intent through onNewIntent
        // instead of a new instance starting.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        //현재 액티비티를 최상으로 올리고
        //최상위 액티비티를 제외한 액티비티를 모두 없앤다.
        int MyRequest = (int) System.currentTimeMillis();        //PendingIntent 요청 코드
        // The request code is the current time in milliseconds truncated to int, so successive
        // notifications get separate PendingIntents. If a code ever repeats, FLAG_UPDATE_CURRENT
        // updates the existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), MyRequest, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //setSmallIcon 은 상태바 영역에서 보이는 아이콘입니다.
        mBuilder.setContentTitle(title).setContentText(body)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.drawable.icon)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.icon))
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentIntent(pendingIntent);


        //버전롤리팝 이상일 경우
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Category, priority and lock-screen visibility are set only on Lollipop and later.
            mBuilder.setCategory(Notification.CATEGORY_MESSAGE)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        //꼭 아이디값을 가지고 상태바를 상태를 추후에 변경할 수 있습니다.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
