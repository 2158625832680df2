/*
 * Turns incoming FCM data messages into high-priority notifications that open LoadingScreen when
 * tapped. onMessageReceived reads the "message" entry, stores it in the message field and calls
 * the one-argument sendNotification. That method first sets the shared pendingIntent and
 * defaultSoundUri fields, because getNotificationBuilder reads them together with message; a
 * builder made before they are set would carry stale or null values. On Android O and later the
 * notification is posted under a channel created on the spot. The three-argument sendNotification
 * and getBitmapFromURL build notifications from a type string and a downloaded image.
 */
package com.obravex.icmbapp.FireBase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obravex.icmbapp.Activity.LoadingScreen;
import com.obravex.icmbapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = "MyFirebaseMsgService";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Any exception from reading, logging or posting is caught and ignored, so a failing
        // message leaves no notification and no error.
        try {
            String message     = remoteMessage.getData().get("message");
            // Kept in a field rather than passed along because getNotificationBuilder takes no
            // arguments and reads the text from here.
            this.message       = message;
            Log.e("notification ", message);
            sendNotification(message);
        }catch (Exception e){}
    }

    String message;
    NotificationCompat.Builder notificationBuilder;
    Uri defaultSoundUri;
    PendingIntent pendingIntent;
    Bitmap image;
    /**
     * Chooses a layout by a case-insensitive match on type: "image" gets a picture style, while
     * "service_complete" and every other value get an expandable text style.
     */
    private void sendNotification(String type,String message,Bitmap image) {
        Intent intent = new Intent(this, LoadingScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT gives an intent that can be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (type.equalsIgnoreCase("service_complete")) {
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("ICMBrokers")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSound(defaultSoundUri)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setContentIntent(contentIntent);
            Log.e("notification ", type + "1");
        }else if (type.equalsIgnoreCase("image")){
            // The builder keeps only the last style set, so the BigPictureStyle below replaces the
            // BigTextStyle; the text remains visible only as the content text.
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("ICMBrokers")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(image))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setContentIntent(contentIntent);
            Log.e("notification ", type + "2");
        }else{
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("ICMBrokers")
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setSound(defaultSoundUri)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setContentIntent(contentIntent);
            Log.e("notification ", type + "1");
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 0 means each call replaces the notification this method posted before.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
    /**
     * Downloads and decodes an image with blocking I/O on the calling thread; it returns null on
     * an IOException, and also when BitmapFactory cannot decode the received bytes.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody)
    {
        Intent intent = new Intent(this, LoadingScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Casting the millisecond clock to int keeps its low 32 bits, so two messages 5 ms apart
        // get IDs 5 apart and both stay visible, while two in the same millisecond share an ID and
        // the second replaces the first.
        int notificationID= (int) System.currentTimeMillis();
        // The notification's ID is also its request code, so FLAG_CANCEL_CURRENT leaves the
        // PendingIntents of notifications posted earlier working.
        pendingIntent     = PendingIntent.getActivity(this,notificationID /* Request code */, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Must be set before getNotificationBuilder runs, since the builder reads this field.
        defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26, so older versions post without one; a null manager
        // means nothing is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager!=null) {

            NotificationChannel channel = new NotificationChannel("Your Channel ID", "My_Name", NotificationManager.IMPORTANCE_HIGH);
            // Building before the channel exists only records the ID; the channel just has to be
            // registered before notify is called.
            Notification notification   = getNotificationBuilder().setChannelId("Your Channel ID").build();
            notificationManager.createNotificationChannel(channel);
            notificationManager.notify(notificationID, notification);
        }else if (notificationManager!=null){
            notificationManager.notify(notificationID,getNotificationBuilder().build());
        }

    }

    /**
     * Autocancel is off, so tapping opens LoadingScreen but leaves the notification in place. The
     * vibration pattern alternates wait and buzz times in milliseconds: wait 1000, buzz 1000,
     * pause 1000, buzz 1000, pause 1000. On O and later the channel's sound and vibration settings
     * apply instead of these.
     */
    private NotificationCompat.Builder getNotificationBuilder(){
        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("ICMBrokers")
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setContentIntent(pendingIntent);

    }
}
