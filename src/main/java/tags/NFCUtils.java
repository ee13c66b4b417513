/*
 * Reads a purse balance from an IsoDep card that is already connected. getData sends the select
 * command and then the read command through enviar, and getSaldo returns the value stored by the
 * last getData that succeeded. The read needs the select to have succeeded first. Any error status
 * or short reply makes enviar throw an IOException before saldo is assigned, so saldo keeps its
 * earlier value.
 */
package tags;

import android.nfc.tech.IsoDep;

import java.io.IOException;

/**
 * Reads the balance of a MIFARE DESFire purse in native commands wrapped in ISO 7816:
 * select the purse application  90 5A 00 00 03 [AID] 00   -> 91 00
 * read its value file           90 6C 00 00 01 [file] 00  -> [value, 4 bytes, least significant first] 91 00
 */
public class NFCUtils {

	//Id of the purse application on the card
	private static final byte[] AID_MONEDERO={0x00,0x00,0x01};
	//Number of the value file that holds the balance
	private static final byte ARCHIVO_SALDO=0x01;

	private IsoDep isodep;
	private long saldo;

	//The IsoDep must be connected already
	public NFCUtils(IsoDep isodep){
		this.isodep=isodep;
	}

	//Method for reading the balance from the card
	public void getData() throws IOException{

		enviar(new byte[]{(byte)0x90,0x5A,0x00,0x00,0x03,AID_MONEDERO[0],AID_MONEDERO[1],AID_MONEDERO[2],0x00},0);
		// Asks for 4 data bytes. A reply of A0 0F 00 00 91 00 is assembled below as 0x0FA0 = 4000.
		// The top byte is not masked, so its sign carries into the long.
		byte[] valor=enviar(new byte[]{(byte)0x90,0x6C,0x00,0x00,0x01,ARCHIVO_SALDO,0x00},4);

		// The value is a signed 32-bit number.
		saldo=(valor[0]&0xFF)|(valor[1]&0xFF)<<8|(valor[2]&0xFF)<<16|valor[3]<<24;

	}//End method getData

	//Sends a command and returns its data, which must be datos bytes long, followed by 91 00
	private byte[] enviar(byte[] comando,int datos) throws IOException{

		byte[] respuesta=isodep.transceive(comando);

		// The status word is always taken from the last two bytes. The length check also makes
		// sure the copy below has datos bytes to take, so with datos 0 a bare 91 00 passes.
		if(respuesta==null||respuesta.length<datos+2||respuesta[respuesta.length-2]!=(byte)0x91
				||respuesta[respuesta.length-1]!=0x00){
			throw new IOException("La tarjeta respondió con un error");
		}
		byte[] datosRespuesta=new byte[datos];
		System.arraycopy(respuesta,0,datosRespuesta,0,datos);
		return datosRespuesta;

	}//End method enviar

	public long getSaldo(){
		return saldo;
	}

}//End class NFCUtils
