/*
 * When a broadcast it is registered for arrives, it logs, shows a toast and starts Principal.
 * FLAG_ACTIVITY_NEW_TASK is needed because the application context used here has no activity task.
 */
package nfc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class NFCListener extends BroadcastReceiver {
 

	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		Log.v("Evento","NFC detected");
    	Toast.makeText(context, "Tarjeta detectada", Toast.LENGTH_LONG).show();
    	
    	Intent i=new Intent(context, Principal.class);
    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.getApplicationContext().startActivity(i);
		
		
	}


}//End class NFCListener
