package com.tms.android.gcm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.ArrayMap;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tms.android.CredentialChoiceActivity;
import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.carriers.OfferedLoadsListActivity;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.dsp.SignatureCaptureActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.models.RowUsers;
import com.tms.android.ltldrivers.LTLAssignmentActivity;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.mobilemessage.MobileMessageListActivity;
import com.tms.android.rapidalert.RapidAlertListActivity;

import java.lang.reflect.Field;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * This {@link IntentService} does the actual handling of the GCM message.
 * {@link GcmBroadcastReceiver} (a {@link WakefulBroadcastReceiver}) holds a partial wake lock for this service while the
 * service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService
{

    public static final String PUSHTYPE_MOBILEMESSAGE = "mobileMessage";
    public static final String PUSHTYPE_DELIVEREDMOVE = "deliveredTrackedMove";
    public static final String PUSHTYPE_CANCELLOAD = "cancelLoad";

    public static final String TYPE_UPDATED_ASSIGNMENT = "updatedAssignment";
    public static final String TYPE_OFFERED_STOP = "offeredStop";
    public static final String TYPE_DOOR_CHANGE = "doorChange";
    public static final String TYPE_DISPATCHED_STOP = "dispatchedStop";

    public static final String TYPE_MC_MESSAGE = "mcMessage";
    public static final String TYPE_RAPID_ALERT = "rapidAlertMsg";
    public static final String TYPE_ORDER_OFFER = "carrierOffer";

    //  Older single-letter push types:
    public static final String TYPE_MC_MESSAGE_OLD = "M";
    public static final String TYPE_RAPID_ALERT_OLD = "R";


    /**
     * Identifies the Notification (unique per-app)
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Static, so the count lasts only as long as the process. It starts at zero again after a
     * restart and is never decremented here.
     */
    public static int badgeCount;
    private static final String NOTIFICATION_CHANNEL_ID = "mcleod_notification_channel";
    private static final String PREFERENCE_LAST_NOTIF_ID = "PREFERENCE_LAST_NOTIF_ID";

    public GcmIntentService()
    {
        super( "GcmIntentService" );
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {
        Log.d( Util.getTag( getApplicationContext() ), "Received push notification." );

        // Extras are read before the wakeful intent is completed, since the intent is released at
        // the end of this method.
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( this );
        // The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
        String messageType = gcm.getMessageType( intent );

        // Pushes with no extras or no message type post nothing but still fall through to release
        // the wake lock.
        if(
            !extras.isEmpty() &&
            ( messageType != null )
        )
        {
            switch( messageType )
            {
                case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                    sendNotification( "Send error: " + extras.toString() );
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                    sendNotification( "Deleted messages on server: " + extras.toString() );
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                    Log.i( Util.getTag( getApplicationContext() ), "Received: " + extras.toString() );
                    Util.dumpIntent( new Intent().putExtras( extras ) );
                    sendNotification( extras );
                    break;
            }
        }
        // This must run on every path that returns normally. Otherwise the partial wake lock from
        // GcmBroadcastReceiver is held after the work ends.
        GcmBroadcastReceiver.completeWakefulIntent( intent );
    }

    // Put the message into a notification and post it.
    private void sendNotification( String msg )
    {
        // Falls back to the service's application context when the shared context has not been set
        // yet.
        Context ct = ContextWrapper.CONTEXT == null ? this.getApplicationContext() : ContextWrapper.CONTEXT;

        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from( ct );

        // Default message is to simply forward text string to the user via a notification:
        String messageText = msg;
        String messageTitle = getApplicationContext().getString( R.string.app_name ) + " Notification";
        // A null content intent means tapping the notification only dismisses it, because
        // performNotification skips setContentIntent.
        PendingIntent contentIntent = null;

        performNotification( mNotificationManager, contentIntent, messageText, messageTitle );
    }

    // Handle the push by its type and post a notification where one applies.
    private void sendNotification( Bundle extras )
    {
        // A push can start the process before any screen has set the shared context, which
        // PINUtil reads when it loads.
        if( ContextWrapper.CONTEXT == null ) ContextWrapper.CONTEXT = this.getApplicationContext();
        Context ct = ContextWrapper.CONTEXT;

        NotificationManagerCompat mNotificationManager =
            NotificationManagerCompat.from( ct );

        // A missing type or payload becomes an empty string, so the equals checks below never see
        // null.
        String type = extras.getString( "type", "" );

        String msg = extras.getString( "payload", "" );

        String messageText = null;
        String messageTitle = null;
        PendingIntent contentIntent = null;

        //Handle messages that we need to display only the contents:
        if( type.equals( PUSHTYPE_MOBILEMESSAGE ) ) {
            messageTitle = "New Mobile Message";

            if (msg.isEmpty())
                messageText = "(Open to see the new message)";
            else
                messageText = msg;

            Intent newIntent = new Intent(this, MobileMessageListActivity.class);

            // CLEAR_TOP with SINGLE_TOP reuses an existing list activity instead of stacking
            // another copy on top of it.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent = PendingIntent.getActivity(this, 0, newIntent, 0);


            performNotification(mNotificationManager, contentIntent, messageText, messageTitle);
        }else if( type.equals( PUSHTYPE_DELIVEREDMOVE ))
        {
            // The tracked move was delivered, so stop the automatic check calls
            StopAutoCheckCallsWithBroadcast();
        }
        else if( type.equals( PUSHTYPE_CANCELLOAD ))
        {

            // First ensure we actually have one to cancel:

            if( !PINUtil.validatePINExists( PINUtil.getCurrentPIN() ) )
            {
                Log.e( Util.getTag(), "GcmIntentService: PUSHTYPE_CANCELLOAD received but PIN already gone; ignoring." );
            }
            else
            {

                // Broker name and order id are read while the PIN still exists, because both are
                // keyed by or looked up from that PIN.
                SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences( ct );

                String broker = mPrefs.getString(
                    PINUtil.getCurrentPIN() + ".cust_company_name", "your brokerage company" );

                // Read before the PIN is removed below. After removal the move can no longer be
                // found for it.
                String orderId = PINUtil.getMoveForPIN( PINUtil.getCurrentPIN() ).getManifestId();

                messageTitle = "Load Canceled";
                messageText = "Load " + orderId + " has been canceled by your broker at " + broker +
                    " and has been removed from your device. \n\nPlease contact them if this was not expected.";

                // Check calls are stopped before the PIN is removed.
                StopAutoCheckCallsWithBroadcast();

                // Finally clear out the PIN pending cancellation, clearing the current PIN first.
                String pinDestinedToDie = PINUtil.getCurrentPIN();
                // The PIN was captured in pinDestinedToDie first, because clearing makes
                // getCurrentPIN stop returning it. Current is cleared before the PIN itself is
                // removed.
                PINUtil.clearCurrentPIN();
                PINUtil.removePIN( pinDestinedToDie );

                // Notify the user, then send them back to the login screen in a fresh task.
                performNotification( mNotificationManager, null, messageText, messageTitle );

                // NEW_TASK is needed to start an activity from a service. CLEAR_TASK drops the
                // screens that referred to the removed load.
                Intent credentialChoiceIntent = new Intent( this, CredentialChoiceActivity.class );
                credentialChoiceIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                );

                startActivity( credentialChoiceIntent );
            }
        }
        else {
            String curUserType;
            try {
                curUserType = RowUsers.getCurrentUser().getWebUserType();
                // With no user type nothing is posted, so unknown-type messages are dropped as
                // well.
                if (null == curUserType) return;
            } catch( Exception e ) {
                Log.e( Util.getTag(), "Push notification received but no logged-in user. Aborting notification.", e );
                return;
            }

            // Because && binds tighter than ||, an empty type counts as a comm message for every
            // user type except "U".
            if ( type.equals( TYPE_MC_MESSAGE ) || type.equals( TYPE_MC_MESSAGE_OLD ) || type.isEmpty() && !"U".equals(curUserType)) {
                messageTitle = "Mobile Comm Message";
                if (msg.contains("New mobile comm message")) {
                    messageText = "New mobile comm message received.";
                } else {
                    messageText = msg;
                }
                Intent newIntent = new Intent(this, DriverMessageListActivity.class);
                // Request code 0 with no flags: an existing matching PendingIntent is reused as it
                // is.
                contentIntent = PendingIntent.getActivity(this, 0, newIntent, 0);
            } else if ( type.equals( TYPE_RAPID_ALERT ) || type.equals( TYPE_RAPID_ALERT_OLD ) || type.isEmpty() && !"D".equals(curUserType) ) {
                messageText = "New rapid alert notification received.";
                messageTitle = "Rapid Alert";
                Intent newIntent = new Intent(this, RapidAlertListActivity.class);
                contentIntent = PendingIntent.getActivity(this, 0, newIntent, 0);
            } else if ( type.equals( TYPE_OFFERED_STOP ) || type.equals( TYPE_DOOR_CHANGE ) || type.equals( TYPE_DISPATCHED_STOP ) ) {
                messageTitle = getApplicationContext().getString( R.string.app_name );
                messageText = msg;

                Intent newIntent = new Intent( this, LTLAssignmentActivity.class );
                newIntent.putExtra( "refreshData", true );

                newIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                // Without FLAG_UPDATE_CURRENT, an existing matching PendingIntent keeps its old
                // extras.
                newIntent.setAction( "actionToTriggerExtras" ); // We do this to get different intent objects, so the EXTRAS get refreshed
                contentIntent = PendingIntent.getActivity( this, 0, newIntent, 0 );

                // If the LTL assignment activity is in front, flag the movement for refresh.
                if( getRunningActivity() instanceof LTLAssignmentActivity ) {
                    // A visible assignment screen is only flagged here; this does not reload it.
                    Utility.setRefreshMovement( getApplicationContext() );
                }

            } else if ( type.equals( TYPE_UPDATED_ASSIGNMENT ) ) {
                // No notification; just flag the assignment for refresh.
                Log.e( Util.getTag(), "sendNotification: Setting dirty flag for assignment refresh." );
                // No title or text is set, so the null check below posts no notification for this
                // type.
                Utility.setRefreshMovement( getApplicationContext() );
            } else if ( type.equals( TYPE_ORDER_OFFER ) ) {
                // Send the user to the offered loads list.
                messageText = msg;
                messageTitle = "Order Offer";

                Intent newIntent = new Intent( this, OfferedLoadsListActivity.class );

                newIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
                // FLAG_UPDATE_CURRENT replaces the extras of any existing matching PendingIntent
                // with this intent's.
                contentIntent = PendingIntent.getActivity( this, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT );

            } else {

                // Unknown push type: show it anyway rather than ignoring it.
                messageTitle = "New Message of Type [" + type + "]";
                // An empty payload still posts, with a blank body.
                messageText = msg;

            }

            // If we have a message text and title at this point, proceed with notification
            if( ( messageTitle != null ) &&
                ( messageText != null ) ) {
                // throw the push notification into the user notification manager
                performNotification(
                    mNotificationManager,
                    contentIntent,
                    messageText,
                    messageTitle);
            }
        }
    }


    private void StopAutoCheckCallsWithBroadcast() {
        // The receiver must filter on this exact action string and read the boolean extra under
        // this key.
        final Intent broadcastIntent = new Intent( "com.tms.android.action.checkCallBroadcast");
        Bundle extras = new Bundle();
        extras.putBoolean( "kill_because_delivered", true );
        broadcastIntent.putExtras( extras );

        this.sendBroadcast( broadcastIntent );
    }

    private void performNotification(
        NotificationManagerCompat mNotificationManager,
        PendingIntent contentIntent,
        String messageText,
        String messageTitle
    )
    {
        Uri alarmSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
        // Falls back to the ringtone when the device has no default notification sound.
        if( alarmSound == null ) {
            alarmSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_RINGTONE );
        }
        long[] pattern = {500,500,500};

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels are required on Android 8 and later.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
            NotificationChannel mChannel =
                new NotificationChannel (NOTIFICATION_CHANNEL_ID, "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription( "McLeod Channel" );
            mChannel.enableLights( true );
            mChannel.setLightColor( Color.RED );
            mChannel.setVibrationPattern(pattern);
            mChannel.enableVibration( true );
            notificationManager.createNotificationChannel( mChannel );
        }

        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder( this, NOTIFICATION_CHANNEL_ID )
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(messageTitle)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
            .setContentText(messageText)
            .setSound(alarmSound)
            .setAutoCancel(true);
        if(contentIntent!=null)
            mBuilder.setContentIntent(contentIntent);

        Notification notification = mBuilder.build();

        // A new ID each time means each push stays as its own notification instead of replacing
        // the last one.
        mNotificationManager.notify(getNextNotifId(GcmIntentService.this), notification);

        //set the incremented badge count and set the number
        badgeCount += 1;
        // The badge is raised once for every posted notification, whatever its type.
        ShortcutBadger.applyCount( getApplicationContext(), badgeCount );

        // Also show a banner if an LmeDriverActivity (other than signature capture) is in front.
        if(
            ( getRunningActivity() instanceof LmeDriverActivity ) &&
            !( getRunningActivity() instanceof SignatureCaptureActivity )
        )
        {
            ( (LmeDriverActivity)getRunningActivity() ).showPushNotificationBanner( messageTitle + ": " + messageText );
        }
    }

    /**
     * Persists a rolling ID, for example 5 stored gives 6 returned. When the increment reaches
     * Integer.MAX_VALUE it wraps to 0, so IDs stay in 0..MAX_VALUE-1.
     */
    private static int getNextNotifId(Context c)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( c );

        int lastId = prefs.getInt( PREFERENCE_LAST_NOTIF_ID, 0 );

        lastId++;
        if( lastId == Integer.MAX_VALUE ) { lastId = 0; }

        // apply() writes in the background. Two calls close together in the same process still see
        // the updated in-memory value.
        prefs.edit().putInt( PREFERENCE_LAST_NOTIF_ID, lastId ).apply();

        return lastId;
    }


    /**
     * Returns the first activity record whose paused flag is false, in the map's iteration order.
     * Returns null when none is found or reflection fails; callers must accept null.
     */
    @TargetApi( 19 )
    public static Activity getRunningActivity() {
        try {

            /*
                Uses reflection on ActivityThread's mActivities map and returns
                the activity of the first record that is not paused.
             */
            Class activityThread = Class.forName( "android.app.ActivityThread" );
            Object currentActivityThread = activityThread.getMethod( "currentActivityThread" ).invoke( null );
            Field activitiesField = activityThread.getDeclaredField( "mActivities" );
            activitiesField.setAccessible( true );
            ArrayMap activities = ( ArrayMap ) activitiesField.get( currentActivityThread );
            for ( Object activityRecord : activities.values() ) {

                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField( "paused" );
                pausedField.setAccessible( true );
                if ( !pausedField.getBoolean( activityRecord ) ) {
                    Field activityField = activityRecordClass.getDeclaredField( "activity" );
                    activityField.setAccessible( true );
                    Activity activity = ( Activity ) activityField.get( activityRecord );

                    return activity;
                }       // end of if not paused
            }           // end of for records loop
        }               // end of try block

        catch ( Exception e ) {
            Log.e( Util.getTag(), "getRunningActivity: failed to get the running activity", e );
        }

        // Also reached after an exception, so a failed lookup logs twice.
        Log.e( Util.getTag(), "getRunningActivity: failed to get the running activity, but no exception was thrown." );
        return null; // No resumed activity was found.
    }
}
