/*
 * Posts a single auto-cancelling notification whose text is the given ticker string. On Android O
 * and later it first registers a channel with the given id and name and builds against that
 * channel; older versions build without a channel.
 */
package sdk.nextgenvpn.sdpaccess;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationUtil {

    public static void showCompileNotify(Context context,String channelId,String channelName,String ticker) {
        NotificationManager manager;
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The ticker is reused three times: as the channel description, the expanded title and
            // the collapsed content text.
            NotificationChannel channel = new NotificationChannel(channelId,channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(ticker);
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context,channelId);
        } else {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(context);
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(ticker);

        builder.setContentText(ticker)
                .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                .setStyle(bigTextStyle)
                .setAutoCancel(true);
        Notification notification = builder.build();
        // The constant id means each call replaces the previously posted notification instead of
        // adding another one.
        manager.notify(0x1010,notification);
    }
}
