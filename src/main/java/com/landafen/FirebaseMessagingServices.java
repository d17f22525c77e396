/*
 * Receives Firebase push messages and turns their data payload into a status-bar notification that
 * opens SplashActivity. onMessageReceived parses the payload, copies id, title, body, type and
 * status into instance fields, then calls sendNotification. Those fields persist between messages,
 * so a payload without a usable "message" reuses the previous values. sendNotification reads
 * status from its field rather than from a parameter. The notification id and the PendingIntent
 * request code both come from the message id.
 */
package com.landafen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.landafen.Activities.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingServices extends FirebaseMessagingService {

    /**
     * Sent to SplashActivity as the "status" extra; read by sendNotification from this field.
     */
    int status;
    private static final String TAG = "FirebaseMsgServices";

    long id;
    String title,body,type;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            String jsonStr = remoteMessage.getData().toString() ;

            try {
                JSONObject msg = new JSONObject(jsonStr);
                JSONObject jsonObject = msg.optJSONObject("message");
                // The fields are read only when a "message" with "title" is present; otherwise the
                // notification uses whatever the fields already hold.
                if (jsonObject != null && jsonObject.has("title")) {
                    // A missing id becomes 0, so all such messages share notification slot 0.
                    id = jsonObject.optLong("id",0);
                   title = jsonObject.optString("title");
                   body = jsonObject.optString("body");
                    type= jsonObject.optString("type");
                   status= jsonObject.optInt("status");

                }
                sendNotification(title,body,type,id);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            Log.d(TAG, "Message data payload: " + remoteMessage.getData());



        }

        // Notification is not null then reach this block.
        if (remoteMessage.getNotification() != null) {
            remoteMessage.getNotification().getBody().toString();
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

    // Builds and shows a notification on the status bar.

    private void sendNotification(String title, String messageBody, String type,long id) {
        Intent intent = new Intent(this, SplashActivity.class).putExtra("type",type)
                .putExtra("id",id).putExtra("status",status);
        // If SplashActivity is already in the task, the activities above it are closed instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The id must fit in an int for parseInt to succeed. Distinct ids give distinct request
        // codes, so each notification keeps its own extras. FLAG_ONE_SHOT lets the intent fire
        // only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(String.valueOf(id)) /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.noti).setTicker("Groups Joiner Wtsapp")

                .setContentTitle(title)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.noti))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setPriority(Notification.PRIORITY_HIGH)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Reusing an id replaces the notification already shown under it instead of adding a
        // second one.
        notificationManager.notify(Integer.parseInt(String.valueOf(id)) /* ID of notification */, builder.build());






    }
}
