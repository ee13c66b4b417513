/*
 * Runs in the background as a started service and posts the app's two reminder notifications. A
 * worker thread wakes every 35 seconds, reloads the saved settings through Configuraciones and
 * compares the current "HH:mm" time with the two stored alarm strings. The first alarm also has to
 * match today's weekday. The second alarm only fires when the last stored balance minus the
 * configured consumption is below 1. The volatile runFlag is shared with the thread:
 * onStartCommand sets it and starts the thread, and onDestroy clears it so the loop ends.
 */
package conf;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.Vibrator;

import galtetec.elsaldoescorrecto.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import nfc.reader.Principal;

//Class for the service to keep in background
public class NotificationService  extends Service {
	 private NotificationManager mManager; 
	 /**
	  * With a 35-second period, each 60-second minute gets one or two checks, so a matching alarm
	  * can post twice in the same minute; the fixed notification ids make the second post replace
	  * the first.
	  */
	 static final int DELAY = 35000; // 35 seconds
	    /**
	     * Written by the main thread and read by Updater, so it is volatile to make the stop from
	     * onDestroy visible to the loop.
	     */
	    private volatile boolean runFlag = false;
	    private Updater updater;
	    private Configuraciones conf;
	    Vibrator vibrador;
	    
	    
	    //OnCreate method
	 @Override
	    public void onCreate() {
	        super.onCreate();
	        updater = new Updater();
	    }//End OnCreate
	 
	 //On Start
	 @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	      
	    	// The runFlag guard lets repeated startService calls reach here without calling
	    	// start() twice on the same Thread, which would throw IllegalThreadStateException.
	    	super.onStartCommand(intent, flags, startId);
	    
	        if(!runFlag){
	            runFlag = true;
	            updater.start();
	             
	        }
	        // START_STICKY asks the system to recreate the service after it kills it; onCreate
	        // then builds a fresh Updater.
	        return Service.START_STICKY;
	    }//End OnStart

	 //On destroy method
	@Override
	public void onDestroy() {
		this.runFlag = false;
		super.onDestroy();
	}
	 
	//On Bind method used for the Implementation
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	//Method for looking if the current time match with the alarm
	private void verificarAlarma(){

		// Built anew on every check, so changes saved by ConfigActivity take effect on the next
		// tick without restarting the service.
		conf=new Configuraciones(getApplicationContext());
		String actual=getHoraActual();
		boolean alarm1=false,alarm2=false;

         GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), the same digits ConfigActivity stores
        // in dias1; for example Wednesday is 4, so dias1 "14" enables it.
        int d=cal.get(Calendar.DAY_OF_WEEK);

        if(conf.verificarDia1(""+d)){
            // An inactive alarm is stored as "0", which never equals an "HH:mm" string, so it
            // can't match.
            if(actual.equalsIgnoreCase(conf.getAlarmas()[0])){
                alarm1 = true;
            }
        }

		if(actual.equalsIgnoreCase(conf.getAlarmas()[1])){
			alarm2=true;
		}


		if(alarm1){
			displayNotification(getResources().getString(R.string.notificacion));
		}
		if(alarm2){
            // For example, last balance 2000 and consumption 3000 give -1000, so the alert is
            // shown; 5000 and 3000 give 2000, so nothing is shown.
            if(conf.getUltimoSaldo()-conf.getConsumo()<1){
			displayAlert(getResources().getString(R.string.saldobajo));
            }
		}

	}//end method verificarAlarma
	
	
	 //Clase inner Updater Thread
    private class Updater extends Thread {
        public Updater() {
            super("UpdaterService-UpdaterThread");
        }

        @Override
        public void run() {
            NotificationService updaterService = NotificationService.this; 
          
            //Check always the current time                                            
            while (updaterService.runFlag) {
            	try {
            		//Check at the moment
            		verificarAlarma();
            		            		
            		// Sleeping after the check means the first check runs as soon as the thread
            		// starts; an interrupt only cuts the sleep short, and the loop goes on while
            		// runFlag is true.
            		Thread.sleep(DELAY);
            		
				} catch (InterruptedException e) {
					//Do nothing, if an error happens
				}
            	
            }
        }
    }
 
    /**
     * Show a notification, the parameter is the message
     * */
protected void displayNotification(String contenido) {


		mManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		

		Intent intent1 = new Intent(getApplicationContext(), Principal.class);
		Notification notification = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.notificacion), System.currentTimeMillis());
		
		// SINGLE_TOP with CLEAR_TOP brings an existing Principal to the front instead of stacking
		// a new copy.
		intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(),0, intent1,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags|= Notification.FLAG_AUTO_CANCEL;
		notification.sound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);	
		notification.setLatestEventInfo(getApplicationContext(),"El Saldo es Correcto" , contenido, pendingNotificationIntent);
		// Id 0 is separate from displayAlert's id 1, so a reminder and a low-balance alert can be
		// shown at the same time.
		mManager.notify(0, notification); 	
				
		vibrador=(Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrador.vibrate(800);		
				
	}

    protected void displayAlert(String contenido) {
        mManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);


        Intent intent1 = new Intent(getApplicationContext(), Principal.class);
        Notification notification = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.saldobajo), System.currentTimeMillis());

        intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(),0, intent1,PendingIntent.FLAG_UPDATE_CURRENT);
        notification.flags|= Notification.FLAG_AUTO_CANCEL;
        notification.sound= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        notification.setLatestEventInfo(getApplicationContext(),"El Saldo es Correcto" , contenido, pendingNotificationIntent);
        // Uses id 1 so it replaces only an earlier low-balance alert, never the reminder posted
        // with id 0.
        mManager.notify(1, notification);

        vibrador=(Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrador.vibrate(800);

    }
    
	 //get the current time
		@SuppressLint("SimpleDateFormat")
		private String getHoraActual(){
			
			Date ahora=new Date();
			// The 24-hour, zero-padded pattern gives the same form Configuraciones.setAlarma
			// stores, e.g. 7:05 becomes "07:05", so equalsIgnoreCase can compare the two directly.
			SimpleDateFormat formateador = new SimpleDateFormat("HH:mm");
			
			
			return formateador.format(ahora);		
			
		}//End method getHoraActual
    
}//end class
