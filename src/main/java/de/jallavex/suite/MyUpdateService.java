/*
 * Started service that posts a notification of elapsed time. onStartCommand takes a Unix start
 * time from the "start_time" extra, falling back to the current time, and shows the elapsed period
 * through DateHelper.periodToHms. Tapping the notification opens LoadingActivity. The notification
 * is built once per start command, so it shows the period at that moment, and repeated starts
 * replace it because id 1 is reused.
 */
package de.jallavex.suite;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import de.jallavex.suite.ui.DateHelper;

public class MyUpdateService extends Service {

  final String LOG_TAG = "myService";

  private Service me = null;
  private long start_time = 0;
  private Thread thr = null;
  private boolean go = true;

  public void onCreate() {
    super.onCreate();
  }

  public int onStartCommand(Intent intent, int flags, int startId) {
    // A restarted service may be handed a null intent
    start_time = intent != null
        ? intent.getLongExtra("start_time", DateHelper.getCurrentUnixTime())
        : DateHelper.getCurrentUnixTime();
    me = this;
    showNotification();
    return super.onStartCommand(intent, flags, startId);
  }

  public void onDestroy() {
    go = false;
    super.onDestroy();
  }

  /**
   * Binding is not supported; the service is only started.
   */
  public IBinder onBind(Intent intent) {
    return null;
  }

  void showNotification() {
        // Both values come from DateHelper's Unix time, so their difference is the span since the
        // start.
        long period = DateHelper.getCurrentUnixTime() - start_time;

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(me)
                .setSmallIcon(R.drawable.ic1_1)
                .setContentTitle(me.getString(R.string.main_tab_live))
                .setContentText(DateHelper.periodToHms(period));
        
        Intent resultIntent = new Intent(me, LoadingActivity.class);

        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for request code 0 and updates it
        // with this intent's extras.
        PendingIntent resultPendingIntent =
            PendingIntent.getActivity(me, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        int mId = 1;
        NotificationManager mNotifyMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(mId, mBuilder.build());
  }
}
