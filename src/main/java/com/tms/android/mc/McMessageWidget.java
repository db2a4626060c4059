/*
 * Shows a home-screen widget with the count of MC messages the server returns and the time of the
 * last refresh. Each widget update starts UpdateService, which fetches and parses the message list
 * on a new thread. It then builds the widget views with a tap target that opens
 * McMessageListActivity and pushes them to this provider's widgets through AppWidgetManager.
 */
package com.tms.android.mc;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.io.TmsHttpRequest;
import com.tms.android.lib.models.RowMcMessage;
import com.tms.android.lib.parsers.McMessageParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class McMessageWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		context.startService(new Intent(context, UpdateService.class));
	}

	  public static class UpdateService extends Service {
		@SuppressLint("SimpleDateFormat")
		private static SimpleDateFormat DATETIME_OUT_FORMATTER = new SimpleDateFormat("MM/dd/yyyy hh:mma");
		/**
		 * Reset to null at the start of each update, written by the fetch thread and read by
		 * updateUI.
		 */
		private RemoteViews mRemoteViews;
	    
	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	      // The fetch runs on its own thread, so this returns without waiting for the network.
	      buildUpdate(this);
	      return super.onStartCommand(intent, flags, startId);
	    }
	 
	    public void buildUpdate(final Context context) {
	    	// The timestamp is taken when the update starts, not when the response arrives.
	    	final Date now = new Date();
	    	mRemoteViews = null;

	    	// fetch the message count off the main thread
	    	Thread t = new Thread() {
	    		@Override
	    		public void run() {
	    			try {
	    				HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/mcmessages", null);
	    				if (!request.isBodyEmpty()) {							
	    					McMessageParser messageParser = new McMessageParser(McMessageParser.MCMESSAGE_LIST);
	    					List<RowMcMessage> messages = messageParser.parseDataSet(request.body());
							if (messages != null) {
								// The count is the size of the parsed list, so three rows give "3
								// unconfirmed messages".
								String messageText = messages.size() + " unconfirmed messages"; 
								String lastUpdated = "Last updated " + DATETIME_OUT_FORMATTER.format(now);
		    	    			mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.mc_message_widget);
		    	    			mRemoteViews.setTextViewText(R.id.word_title, messageText);
		    	    			mRemoteViews.setTextViewText(R.id.word_text, lastUpdated);
		    	    			
		    	    			// onclick
		    	    			Intent messageViewActivity = new Intent();
		    	    			messageViewActivity.setClass(getApplicationContext(), McMessageListActivity.class);
		    	    	        // Tapping the widget's root view launches McMessageListActivity
		    	    	        // through this PendingIntent with request code 0 and no flags.
		    	    	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, messageViewActivity, 0);
		    	    			mRemoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
		    	    			
		    	    			updateUI();
							}
	    				}
	    				else {
	    					// With an empty body, updateUI pushes whatever mRemoteViews holds,
	    					// which is the null set at the start of buildUpdate; a null parse
	    					// result skips updateUI.
	    					updateUI();
	    				}
	    			} catch (HttpRequest.HttpRequestException e) {
	    				Log.e(Util.getTag(), "McMessageWidget: Unable to connect!", e);
	    			}
	    		}
	    	};			
	    	t.start();
	    }

	    @Override
	    public IBinder onBind(Intent intent) {
	      // Returning null means clients cannot bind; the service is only started.
	      return null;
	    }

	    public void updateUI() {
	    	ComponentName thisWidget = new ComponentName(this, McMessageWidget.class);
	    	AppWidgetManager manager = AppWidgetManager.getInstance(this);
	    	// Updating by ComponentName applies the same views to every widget of this provider.
	    	manager.updateAppWidget(thisWidget, mRemoteViews);
	    }
	  }
	}
