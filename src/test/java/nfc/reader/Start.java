/*
 * Prints Principal's balance and passes text at launch and again after one tap, with NFC hardware
 * present and switched on.
 */
package nfc.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import galtetec.elsaldoescorrecto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;

import tags.ShadowTarjeta;

/**
 * Starts the app on its Robolectric host, as a phone with NFC on does: opens Principal from the
 * launcher, prints its screen, taps the stand-in card with the balance given as -Dsaldo (4000 by
 * default) and prints the screen again. Not a test: it runs only when named, -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTarjeta.class)
public class Start {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the same three settings as PrincipalTest's nfc helper, so the launch takes the path
        // with an enabled adapter instead of the unsupported or switched-off ones.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);

        ActivityController<Principal> c = Robolectric.buildActivity(Principal.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        pantalla(c.get());

        // A value of -Dsaldo that is not a number makes parseInt throw before the tap. falla is
        // left as it is, which is false unless something set it.
        ShadowTarjeta.saldo = Integer.parseInt(System.getProperty("saldo", "4000"));
        c.newIntent(ShadowTarjeta.toque());
        pantalla(c.get());
    }

    private static void pantalla(Principal p) {
        // getText may return a styled CharSequence, and string concatenation prints only its plain
        // text.
        System.out.println("| " + ((TextView) p.findViewById(R.id.tSaldo)).getText());
        System.out.println("| " + ((TextView) p.findViewById(R.id.tPasajes)).getText());
    }
}
