/*
 * Shows and edits the settings kept by Configuraciones: fare price, consumption, two alarm times
 * with on/off checkboxes, and weekday checkboxes for the first alarm. onCreate loads the font,
 * builds the widget lists, loads the stored alarms into the pickers, fills the text fields and
 * checkboxes, and then styles the labels. Checking or unchecking an alarm box runs cambiarEstado,
 * which enables or disables the matching picker and, for the first alarm, its weekday boxes.
 * Pressing back asks whether to save. On "Si", guardar copies the widgets into Configuraciones and
 * commits them in one write.
 */
package nfc.reader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.AppEventsLogger;

import conf.Configuraciones;

import galtetec.elsaldoescorrecto.R;

import java.util.ArrayList;

//Activity for saving the configurations of the Applications
public class ConfigActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener {
	private Configuraciones config;//Configuration class
	private EditText precio,tConsumo;
	/**
	 * Index 0 and 1 are the two alarm slots, in the same order as recordatorios and as
	 * Configuraciones' alarm array.
	 */
	private ArrayList <TimePicker> alarmas;
	/**
	 * dias1 index i stands for weekday digit i+1: Sunday is 1 and Saturday is 7, matching
	 * Calendar.DAY_OF_WEEK in NotificationService.
	 */
	private ArrayList <CheckBox> recordatorios,dias1;
	private Typeface font;



	private void aplicarFuente(){

        TextView t=(TextView)findViewById(R.id.textView1);
        t.setTypeface(font);

        TextView t1=(TextView)findViewById(R.id.textView2);
        t1.setTypeface(font);

        TextView t2=(TextView)findViewById(R.id.textView3);
        t2.setTypeface(font);

        TextView t3=(TextView)findViewById(R.id.textView4);
        t3.setTypeface(font);








	}

	/**
	 * Order matters here: recordatorios and dias1 must exist before FijarAlarmas, because it
	 * checks the boxes and calls cambiarEstado on both lists. Listeners are attached last.
	 */
	private void iniciarElementos(){

        config=new Configuraciones(ConfigActivity.this);

        precio = (EditText)findViewById(R.id.pasajeValor);
        precio.setText(""+config.getPrecio());

        tConsumo=(EditText)findViewById(R.id.tConsumo);


        alarmas=new ArrayList <TimePicker>();
        TimePicker t=(TimePicker)findViewById(R.id.alarma1);
        alarmas.add(0, t);

        TimePicker t1 =(TimePicker)findViewById(R.id.alarma2);
        alarmas.add(1,t1);

        recordatorios=new ArrayList <CheckBox>();
        CheckBox c=(CheckBox)findViewById(R.id.recordatorio1);
        c.setTypeface(font);

        recordatorios.add(0,c);

        CheckBox c1=(CheckBox)findViewById(R.id.recordatorio2);
        c1.setTypeface(font);
        recordatorios.add(1, c1);


        dias1=new ArrayList<CheckBox>();

        CheckBox d=(CheckBox)findViewById(R.id.dom1);
        dias1.add(d);
        d.setTypeface(font);

        CheckBox d1=(CheckBox)findViewById(R.id.lun1);dias1.add(d1);
        d1.setTypeface(font);


        CheckBox d2=(CheckBox)findViewById(R.id.mar1);
        d2.setTypeface(font);
        dias1.add(d2);

        CheckBox d3=(CheckBox)findViewById(R.id.mie1);
        d3.setTypeface(font);
        dias1.add(d3);

        CheckBox d4=(CheckBox)findViewById(R.id.jue1);
        d4.setTypeface(font);
        dias1.add(d4);

        CheckBox d5=(CheckBox)findViewById(R.id.vie1);
        d5.setTypeface(font);
        dias1.add(d5);

        CheckBox d6=(CheckBox)findViewById(R.id.sab1);
        d6.setTypeface(font);
        dias1.add(d6);

        CheckBox d7=(CheckBox)findViewById(R.id.dom1);
        d7.setTypeface(font);




        //Puting font customize
        precio.setTypeface(font);
        tConsumo.setTypeface(font);



        FijarAlarmas(config);

		addEvents();

	}

/**
 * Checks day box i when digit i+1 occurs in the stored string; for example, "27" checks Monday and
 * Saturday.
 */
private void iniciarValores(){
    //Put the current values in the text field

    if(config.getConsumo()>0){
        // Configuraciones defaults consumption to 3000, so this field is empty only when a value
        // of 0 or less was saved.
        tConsumo.setText(""+config.getConsumo());
    }

    if(config.getPrecio()>0){
        precio.setText(""+config.getPrecio());
    }

    int i=0;
    while(i<recordatorios.size()){

        // Checked unless the stored alarm is "0".
        recordatorios.get(i).setChecked(config.alarmIsActive(i));
        i++;
    }

    i=0;
    while(i<dias1.size()){

        dias1.get(i).setChecked(config.verificarDia1(""+(i+1)));
        i++;
    }



}

/**
 * Joins the digits of the checked boxes in list order; for example, Sunday and Wednesday give
 * "14". No boxes give "", and then the service's indexOf never finds a day, so the first alarm
 * never fires.
 */
private String getValorDias1(){

   String dias="";
    for(int i=0;i<dias1.size();i++){

        if(dias1.get(i).isChecked()){
           dias+= (i+1);
        }
    }
    return dias;
}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);


		//Getting for not change the orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Loaded before iniciarElementos and aplicarFuente, because both apply it to views.
        font=Typeface.createFromAsset(getAssets(), "rakesly.ttf");


		iniciarElementos();
        iniciarValores();

		aplicarFuente();

	}//End oncreate

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed(){
        // Mode 0 makes both dialog buttons leave the screen after they act.
        salir(0);

    }

    private void retornar(){
        // Calls the superclass back handling directly, so the screen closes without going through
        // the overridden onBackPressed and showing the dialog again.
        super.onBackPressed();
    }


    private void salir(final int mode){


        AlertDialog.Builder dialog= new AlertDialog.Builder(this);

        dialog.setTitle("Guardar");
        dialog.setMessage("¿Desea guardar la configuración antes de salir?");

        // Tapping outside the dialog dismisses it and keeps the screen open without saving.
        dialog.setCancelable(true);

        dialog.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // guardar catches its own parse errors, so the screen still closes after the error
                // toast.
                guardar();
                dialog.dismiss();

                if(mode==0) {

                   retornar();

                }


            }
        });

        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(mode==0) {
                    retornar();

                }
            }
        });

        dialog.show();


    }
	//On resume method
	@Override
	protected void onResume() {

		super.onResume();

		AppEventsLogger.activateApp(this,getResources().getString(R.string.facebook));


	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.config, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	} 
	
	//Method for enable or disable the Elements
	private void cambiarEstado(){
		
		for( int i=0;i<recordatorios.size();i++){			
			
			if(recordatorios.get(i).isChecked()==false){
			
                if(i==0){
                    alarmas.get(0).setEnabled(false);
                  cambiarDias(false,dias1);
                }
                if(i==1){
                    alarmas.get(1).setEnabled(false);
                }

			}//End if
			
			else{
                if(i==0){
                    alarmas.get(0).setEnabled(true);
                    cambiarDias(true,dias1);
                }
                if(i==1){
                    alarmas.get(1).setEnabled(true);
                }
			}
		}//End for
		
	}//End method CambiarEstado

	private void cambiarDias(boolean estado,ArrayList<CheckBox> c){

        for(int i=0;i<c.size();i++){
            c.get(i).setEnabled(estado);
        }


    }
	//Method for loading the saved alarms into the pickers
	private void FijarAlarmas(Configuraciones c){
		
	String []aux=c.getAlarmas();	
		for(int i=0;i<alarmas.size();i++){
			
			//This mean is not active it
			if(aux[i].equals("0")){
				recordatorios.get(i).setChecked(false);
			}
			else{
			recordatorios.get(i).setChecked(true);
			
			String []data=aux[i].split(":");
			alarmas.get(i).setCurrentHour(Integer.parseInt(data[0]));
			alarmas.get(i).setCurrentMinute(Integer.parseInt(data[1]));				
			}
			
		}		
	
	cambiarEstado();		
		
		
	}
	
	//On add events listener
	public void addEvents(){
		
		// Fixed at 2, matching the two alarm slots.
		for(int i=0;i<2;i++){						
		recordatorios.get(i).setOnCheckedChangeListener(this);				
		}
		
	}

	@Override
	//OnCheckListener
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		cambiarEstado();
		
	}

	//Method for saving de value
	private void guardar() {
		
        // The fields must hold integers; on empty or other text parseInt throws
        // NumberFormatException, nothing is saved and the error toast is shown.
        try {
        config.setConsumo(Integer.parseInt(""+tConsumo.getText()));
        //Get values and save them

            for (int i = 0; i < 2; i++) {

                if (recordatorios.get(i).isChecked()) {
                    // setAlarma takes (slot, minute, hour), so minute comes before hour here; it
                    // stores the value zero-padded as "HH:mm".
                    config.setAlarma(i, alarmas.get(i).getCurrentMinute(), alarmas.get(i).getCurrentHour());
                }

                else {
                    // "0" is the inactive marker that alarmIsActive and NotificationService check
                    // for.
                    config.setAlarmas(i, "0");
                }
            }

	config.setDias1(getValorDias1());

		// If the price field doesn't parse, the consumption and alarms already set on config stay
		// in memory only, because guardarValores is never reached.
		if(config.getPrecio()!=Integer.parseInt(""+precio.getText())){
			config.setPrecio(Integer.parseInt(""+precio.getText()));
        }

	config.setDias1(getValorDias1());

			// Writes every field through one editor commit, so a successful save replaces all
			// stored values together.
			if(config.guardarValores()==true){
				Toast.makeText(ConfigActivity.this, R.string.confguardada, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ConfigActivity.this, "Se ha presentado un error", Toast.LENGTH_LONG).show();
			}
        } catch (NumberFormatException e) {
            Toast.makeText(ConfigActivity.this, "Se ha presentado un error", Toast.LENGTH_LONG).show();
        }
	
	
	}


}//End Configuration
