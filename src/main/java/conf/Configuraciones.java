package conf;

import android.content.Context;
import android.content.SharedPreferences;

//Class for getting Configuration for the alarm
public class Configuraciones {

	/**
	 * Two alarm slots, indexes 0 and 1; each holds "HH:mm" when active or "0" when inactive.
	 */
	private String[] alarmas=new String[2];	
	private int precio;
	private Context contexto;
	private int consumo,ultimoSaldo;
    private SharedPreferences.Editor editor;
    private String dias1,dias2;

    SharedPreferences preferences;



    //Empty constructor
	public Configuraciones(){		
		
	}//End Configuraciones constructor
	
	//Constructor for getting de data from shared preferences
	public Configuraciones(Context c){
		
		contexto=c;	
		
		// Every value read below has a default, so a first run with nothing stored still yields a
		// usable configuration.
		preferences = contexto.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
		int a= preferences.getInt("precio", 0);
		ultimoSaldo=preferences.getInt("ultimo", 0);
        dias1=preferences.getString("dias1","0");
        dias2=preferences.getString("dias2","0");

		// A stored price of zero or less falls back to 1500, so precio is always positive and can
		// serve as a divisor.
		if(a<=0){
			precio=1500;
		}
		else{
			precio=a;
		}
		// Consumption defaults to 3000 when nothing is stored.
		consumo=preferences.getInt("consumo", 3000);

		
		for(int i=0;i<alarmas.length;i++){
			alarmas[i]=preferences.getString("alarma"+(i+1), "0");
		}
		
	}//End Constructor
	
	//Method for saving the current Value
	public void guardarUltimoSaldo(){
		
		// Needs the Context constructor; with the empty one, preferences is null and this throws
		// NullPointerException.
		editor=preferences.edit();
		editor.putInt("ultimo",ultimoSaldo);	
		editor.commit();
	}
	
	//Method for save the values
	public boolean guardarValores(){	

		editor=preferences.edit();
		editor.putInt("precio", precio);
		editor.putInt("consumo", consumo);
		editor.putInt("ultimo", ultimoSaldo);
        editor.putString("dias1", dias1);
        editor.putString("dias2", dias2);

		for(int i=0;i<alarmas.length;i++){
			editor.putString("alarma"+(i+1), alarmas[i]);
		}		
		
		editor.commit();	

		return true;
	}

	//Method for setting the alarm
	public void setAlarma(int num,int min,int hora){
		


		// Arguments come minute before hour, and num must be 0 or 1 because nothing here checks
		// it. Hour 7, minute 5 gives "07:05".
		alarmas[num]=formatear(hora)+":"+formatear(min);
		
	}//End method setAlarma


	//Method for format the numbers if the number is smaller 1-9
	private String formatear(int val){
		
		// Pads single digits to two places so the result matches the service's "HH:mm" clock: 5
		// becomes "05", 12 stays "12".
		if(val<10){
			return 0+""+val;
		}
		else
		{
				return val+"";
		}
		
	}//End method formatear
	
	//====================================GETTER AND SETTERS====================================================================
	
	public int getPrecio() {

		return precio;
	}

	public void setPrecio(int precio) {

		this.precio = precio;
	}

	public String[] getAlarmas() {

		return alarmas;
	}
	public int getConsumo(){
		return consumo;
	}
	public int getUltimoSaldo(){
		return ultimoSaldo;
	}
	public void setConsumo(int consumo){
		this.consumo=consumo;
	}
	public void setUltimoSaldo(int ultimoSaldo){
		this.ultimoSaldo=ultimoSaldo;
	}
	public boolean setAlarmas(int indice,String hora) {
		
		if(indice<2&&indice>=0){
			
			alarmas[indice]=hora;			
			return true;
		}
		else{
			
			return false;
		}

	}
	//Method for set the alarm to zero in this case is inactive
	public void desactivarAlarma(int alarma){
		alarmas[alarma]="0";
	}

	public SharedPreferences.Editor getEditor() {
		return editor;
	}
	public void setEditor(SharedPreferences.Editor editor) {
		this.editor = editor;
	}

    public String getDias1() {
        return dias1;
    }

    public void setDias1(String dias1) {
        this.dias1 = dias1;
    }

    public String getDias2() {
        return dias2;
    }

    public void setDias2(String dias2) {
        this.dias2 = dias2;
    }

    /**
     * Day codes are single digits, so indexOf finds a day by substring; the borrar methods remove
     * every copy.
     */
    public void addDia1(String c){
        dias1+=c;
    }
    public void addDia2(String c){
        dias2+=c;
    }

    public void borrarDia1(String c){
        dias1=dias1.replace(c,"");
    }

    public void borrarDia2(String c){
        dias2=dias2.replace(c, "");
    }

    public boolean verificarDia1(String c){
        return dias1.indexOf(c)>=0;
    }

    public boolean verificarDia2(String c){
        return dias2.indexOf(c)>=0;
    }

	public boolean alarmIsActive(int index){
		// "0" is the inactive marker written by desactivarAlarma and by ConfigActivity.
		return !alarmas[index].equals("0");
	}

}//End Configuraciones
