package nfc.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import conf.Configuraciones;
import conf.NotificationService;

import galtetec.elsaldoescorrecto.R;

import tags.NFCUtils;

public class Principal extends Activity implements View.OnClickListener {

	private long saldo;
	private int pasajes;
	private String resultado="";
	private TextView tSaldo,tPasajes;	
	 public static final String MIME_TEXT_PLAIN = "text/plain";
	 private ImageButton config;	
	 private Tag etiqueta;
	 private AdView adview;
	 private Typeface fuente;
	   
	 private NfcAdapter mNfcAdapter; 
	 private Configuraciones conf;//Global class of para configuration
	
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_principal);
			
			//For keeping the vertical orientation
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
			 
			 addAds();		
			 
			tSaldo=(TextView)findViewById(R.id.tSaldo);
			config=(ImageButton)findViewById(R.id.IMBconfig);
			tPasajes=(TextView)findViewById(R.id.tPasajes);			
			fuente=Typeface.createFromAsset(getAssets(),"rakesly.ttf");
			
			tPasajes.setTypeface(fuente);
			tSaldo.setTypeface(fuente);
			
	             //Getting the NFC adapter of the device
			    mNfcAdapter=NfcAdapter.getDefaultAdapter(this);	
			    			    
			    verificarNFC();			    
					             
	            tSaldo.setText(R.string.principal);
	            tPasajes.setText(R.string.principal2);
	            tPasajes.setTypeface(fuente);				   
	            
	             // Called on every creation; the service ignores repeated starts once its thread
	             // is running.
	             startService(new Intent(getBaseContext(), NotificationService.class));
	   		     config.setOnClickListener(this);
	   		  // Reads the card when the app was opened by a tag discovery.
	   		  handleTag(getIntent());
		   
		}
	 
	 
	private void addAds(){
	
		 adview=(AdView)findViewById(R.id.adView);
		      
		  AdRequest adRequest = new AdRequest.Builder().build();
		  
		  adview.loadAd(adRequest);	
		
	}
	 
	 
	    //Verifying the NFC
		public boolean verificarNFC(){
			
			boolean estado=true;
			// A null adapter means the device has no NFC.
			if(mNfcAdapter==null){
			    
			    Toast.makeText(this, R.string.notsupport, Toast.LENGTH_LONG).show();
			    estado=false;
			    
			}
			else if(mNfcAdapter.isEnabled()==false){
		    	AlertDialog.Builder dialogo1 = new AlertDialog.Builder(this);
		    	dialogo1 .setTitle("Advertencia");
		    	dialogo1 .setMessage(R.string.nfcdisabled);
		    	dialogo1 .setCancelable(true);
		    	dialogo1 .setPositiveButton("Encender", new DialogInterface.OnClickListener() {
		    	@Override
		    		public void onClick(DialogInterface dialogo1, int id) {
		    		 encenderNFC();
		    		
		    		}
		    		});
		    	
		    	dialogo1.show();
		    	handleTag(getIntent());
		    }
			else{
				handleTag(getIntent());				
			}
	   
			
		  return estado;
		}
		
		//Method to switch on the NFC
			private void encenderNFC(){
		    	Intent myIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
		    	 startActivity(myIntent);    	
		    }
			
		 @Override
		    public boolean onCreateOptionsMenu(Menu menu) {

		        // Inflate the menu; this adds items to the action bar if it is present.
		        getMenuInflater().inflate(R.menu.principal, menu);		        
		        
		        return true;
		    }

		 //Method to select the option
		    @Override
		    public boolean onOptionsItemSelected(MenuItem item) {
		        // Handle action bar item clicks here. The action bar will
		        // automatically handle clicks on the Home/Up button, so long
		        // as you specify a parent activity in AndroidManifest.xml.
		        int id = item.getItemId();

		        boolean selected=false;
		        
		        //if selected the settings one
		        if (id == R.id.action_settings) {
		        	Intent i=new Intent(Principal.this,ConfigActivity.class);
		        	startActivity(i);
		        	return true;
		        	}else{
		        		
		        		selected=super.onOptionsItemSelected(item);
		        		
		        	}
		        
		        return selected;
		    }//End OnOptionsItemSelected
		
		 //Reads the tag when the intent comes from an NFC discovery
		 private void handleTag(Intent intent) {      
			  
			 String action=intent.getAction();			

		        // Only these two actions carry a tag; for any other action nothing is read, so
		        // repeated calls with a normal launch intent do nothing.
		        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)||
			                NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
		        	
			          etiqueta = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);          
			          
			          leerDatos();			          
			          
			        } 

		    }

		  //When the Button is clicked	 
		    @Override
			public void onClick(View v) {		
				
				if(v.getId()==config.getId()){

			    	Intent i=new Intent(Principal.this,ConfigActivity.class);
					startActivity(i);					
				
			    	
				}
				
			}  
		    
		  //On resuming methods   
		  @Override
		  public void onResume() {      
		        super.onResume();  
		        	
				// Paired with adview.pause and deactivateApp in onPause.
				adview.resume();
				AppEventsLogger.activateApp(this,getResources().getString(R.string.facebook));		 
		 	        
			      	        
		      	        
		        // Setup receiving NFC events when the activity is running
		        Intent intent=new Intent(getApplicationContext(), getClass());
			    // Targets this same activity, so tags caught by foreground dispatch arrive through
			    // onNewIntent.
			    PendingIntent pendingIntent=
			 	PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
			    
			   if(mNfcAdapter!=null){
		      
		      // Only ACTION_TAG_DISCOVERED is filtered, with no tech list.
		      IntentFilter[] filtros={new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
		      
		       mNfcAdapter.enableForegroundDispatch(this, pendingIntent, filtros, null);
		       
		       // getIntent still returns the launch intent, since onNewIntent never calls
		       // setIntent; an activity launched by a tag reads the card again on each resume.
		       handleTag(getIntent());
			   }
		      
		  }//End onResume
		 
		//Pause methods
		   	@Override
			protected void onPause(){
				super.onPause();
				adview.pause();
				AppEventsLogger.deactivateApp(this,getResources().getString(R.string.facebook));
				// Enabled again in onResume.
				if(mNfcAdapter!=null){
					mNfcAdapter.disableForegroundDispatch(this);
				}
			}//End onPause
		   	
		   	//Method to have the tag from background
		
		   	@Override
		   	protected void onNewIntent(Intent intent) {
		   		
		   		handleTag(intent);
		   		
		   	}//End OnNewIntent
		   	
		   	//This method is for reading the tag
		    public void leerDatos(){
			
				try{
					
					// Null when the tag does not support ISO-DEP; the user then gets the read
					// error toast.
					IsoDep isodep = IsoDep.get(etiqueta);

		            if(isodep!=null)
		            {
		            	
		                // An IOException while connecting or reading reaches the catch below, which
		                // shows the read error toast: the screen keeps its previous values and nothing
		                // is stored.
		                try{
		                	//Getting the connection
		   	                isodep.connect();
			                NFCUtils nfcu=new NFCUtils(isodep);

			                nfcu.getData();

			                saldo=nfcu.getSaldo();
			                

			                resultado="Saldo: $"+saldo;	
			                
			                tSaldo.setText(resultado);
			                
			                conf=new Configuraciones(this);
			                
			                                                  
	                        // Integer division truncates: a balance of 4000 at price 1500 gives 2
	                        // trips. precio is always positive, so this cannot divide by zero.
	                        pasajes=(int)(saldo/conf.getPrecio());
			                
			                tPasajes.setText(pasajes+" Pasajes");     
			                
			                // Narrowed to int for storage; NotificationService uses it for the low
			                // balance alert.
			                conf.setUltimoSaldo((int)saldo);
			                
			                conf.guardarUltimoSaldo();
			                
			             
              
		                     
		                   } //End try
		                
				        finally{
	                          // Release Tag from being used, also after a failed read
			                   isodep.close();
				        }
			
	            } //End if
	            else{
	            	Toast.makeText(this, R.string.errorlectura, Toast.LENGTH_LONG).show();
	            	 
	            }
				}//End Try
			
				catch(Exception e){
					
						
					// Any exception during the read, IOException included, shows the read error toast.
					Toast.makeText(this, R.string.errorlectura, Toast.LENGTH_LONG).show();
					
				}
	            
	            
			 
		}//End method LeerDatos
		    
		  
	
}//End Principal class
