/*
 * Replaces IsoDep's transceive under Robolectric, so that NFCUtils and Principal run without a
 * card. The static saldo and falla are shared by every instance and set by each test. toque builds
 * the intent that hands a tag to the activity.
 */
package tags;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.util.Arrays;

/**
 * Stands in for the transit card in the field: a DESFire purse that answers the select of its
 * purse application (00 00 01) and then the read of its value file (01) with its balance. Any other
 * command, or any command while it is told to fail, gets an error status.
 */
@Implements(IsoDep.class)
public class ShadowTarjeta extends ShadowIsoDep {

    public static int saldo;
    public static boolean falla;

    private static final byte[] SELECCIONAR = {(byte) 0x90, 0x5A, 0, 0, 3, 0, 0, 1, 0};
    private static final byte[] LEER_VALOR = {(byte) 0x90, 0x6C, 0, 0, 1, 1, 0};

    private boolean seleccionada;

    @Implementation
    @Override
    protected byte[] transceive(byte[] comando) {
        // seleccionada belongs to each instance, so a read is answered only after a select
        // succeeded on the same IsoDep object.
        if (!falla && Arrays.equals(comando, SELECCIONAR)) {
            seleccionada = true;
            return new byte[] {(byte) 0x91, 0x00};
        }
        if (!falla && seleccionada && Arrays.equals(comando, LEER_VALOR)) {
            // Least significant byte first, matching how NFCUtils assembles it: 4000 is sent as A0
            // 0F 00 00, then 91 00.
            return new byte[] {(byte) saldo, (byte) (saldo >> 8), (byte) (saldo >> 16), (byte) (saldo >> 24),
                (byte) 0x91, 0x00};
        }
        // Any status other than 91 00 makes NFCUtils throw, which is how a failed read reaches the
        // activity.
        return new byte[] {(byte) 0x91, (byte) 0xAE};
    }

    /** The intent that a tap of a tag with these technologies brings; without any, an ISO-DEP card. */
    public static Intent toque(int... tecnologias) {
        if (tecnologias.length == 0) {
            tecnologias = new int[] {TagTechnology.ISO_DEP};
        }
        Bundle[] extras = new Bundle[tecnologias.length];
        for (int i = 0; i < extras.length; i++) {
            extras[i] = new Bundle();
        }
        // createMockTag pairs each technology with the extras Bundle at the same index, so there
        // is one empty Bundle per technology.
        Tag tag = Tag.createMockTag(new byte[] {4, 1, 2, 3}, tecnologias, extras, 0);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }
}
