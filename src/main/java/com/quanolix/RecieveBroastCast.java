/*
 * Handles the app's broadcasts by action. For the daily "AlarmRepeat" alarm it picks the day's
 * quote, loading quotes from the database when the list is empty, and posts a notification that
 * opens the app's launch screen. For "Clicked" it opens the store page or DailyActivity depending
 * on a boolean extra, and any other action makes MyApplication schedule the daily alarm again. All
 * work runs inside one try, so a failure is only printed.
 */
package com.quanolix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.quanolix.database.ItemDatabase;

public class RecieveBroastCast extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context ctx ,Intent intent) {
		try {
			final MyApplication app = MyApplication.getInstance();
			// An Intent with no action falls through to the last branch and reschedules the alarm.
			if(intent.getAction() != null && intent.getAction().equals("AlarmRepeat")){
			
				String content= "";

				try{
					// The DailyActivity object is created here only to call buildDayList and read
					// its diffDays field, which both index expressions below use.
					DailyActivity dailyActivity = new DailyActivity();
					dailyActivity.buildDayList(ctx, false);
                	if(MyApplication.quotes.size() ==0) {
						 final ItemDatabase	dataBase = ItemDatabase.getInstance(ctx);
						dataBase.openDatabase();
						Log.e("onReceive","  onReceive opendatabase: ");
						// Index example: day 1 gives 0, and day 366 with 365 quotes gives 0. If
						// quotes is still empty after openDatabase, get throws and content stays empty.
						content = MyApplication.quotes.get((dailyActivity.diffDays-1)%MyApplication.quoteCount);
						Log.d("onReceive", "item_details==0: " + content);
					}
				else {
						// Same index rule as above, used when quotes are already loaded.
						content = MyApplication.quotes.get((dailyActivity.diffDays-1)%MyApplication.quoteCount);
						Log.d("onReceive", "item_details>0: " + content);
				}
			}catch(Exception e){
				   // Any failure while picking the quote is toasted and logged, and the
				   // notification is still posted with the fallback text.
				   Toast.makeText(ctx, "onReceive: " + e, Toast.LENGTH_LONG).show();
				   Log.e("onReceive","Exception onReceive(): "+e);
					e.printStackTrace();}
					PackageManager pm = ctx.getApplicationContext().getPackageManager();
					Intent launchIntent = pm.getLaunchIntentForPackage(ctx.getApplicationContext().getPackageName());
					// Tapping the notification starts the app's launch activity.
					PendingIntent pi = PendingIntent.getActivity(ctx, 0, launchIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

					NotificationManager notificationManager= (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
					Resources res = ctx.getResources();
					NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

					// The title and ticker turn the label's underscores back into spaces; empty
					// content falls back to a line built from the stored master name.
					builder.setContentIntent(pi)
							.setSmallIcon(R.drawable.notification_icon)
							.setLargeIcon(BitmapFactory.decodeResource(res, app.getAppIcon()))
							.setTicker(app.getApplicationName().replace("_"," "))
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContentTitle(app.getApplicationName().replace("_"," "))
							.setContentText(content.length()==0 ? "Master "+MyApplication.getInstance().getMasterName()+"'s words of wisdom for today are...": content);
					final Notification notification = builder.build();
					// Adds the default sound, vibration and lights to the notification.
					notification.defaults |= Notification.DEFAULT_ALL;

					// The notification is built every time but posted only when enabled; id 0
					// makes each day's notification replace the previous one.
					if(app.isNotificationEnabled() && notificationManager != null)
						notificationManager.notify(0, notification);	
	        }
			else if(intent.getAction() != null && intent.getAction().equals("Clicked")){
				// An Intent with no extras makes getExtras return null; the resulting exception
				// reaches the outer catch and nothing opens.
				if(intent.getExtras().getBoolean("launchplaystore")){
					Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
					playStoreIntent.setData(Uri.parse("market://details?id="+ctx.getPackageName()));                                
					playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(playStoreIntent);
				}
				else
				{
					Intent dailyIntent = new Intent(ctx.getApplicationContext(), DailyActivity.class);
					// NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
					// reuses an existing DailyActivity and removes the screens above it.
					dailyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ctx.startActivity(dailyIntent);
				}
			}
			else
			{
				// Any other action, including a missing one, schedules the daily alarm again from
				// the stored time.
				app.setAlarm(ctx);	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
