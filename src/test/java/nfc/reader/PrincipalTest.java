/*
 * Robolectric tests of Principal, with ShadowTarjeta replacing IsoDep's transceive so that a tap
 * returns a chosen balance. They cover start-up with no NFC hardware and with NFC switched off,
 * and both routes to ConfigActivity. They also cover the analytics calls on resume and pause,
 * reading the card from the launching intent and from later intents, and that a failed read keeps
 * the balance shown and stored.
 */
package nfc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.tech.TagTechnology;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.widget.TextView;

import conf.NotificationService;

import java.util.Arrays;
import java.util.stream.Collectors;

import galtetec.elsaldoescorrecto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import tags.ShadowTarjeta;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTarjeta.class)
public class PrincipalTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("preferencias", Context.MODE_PRIVATE);

    private NfcAdapter nfc(boolean encendido) {
        // The hardware flag and the package manager's NFC feature are both set, so that the device
        // reports NFC before the adapter is fetched and switched on or off.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(encendido);
        return adapter;
    }

    private static ActivityController<Principal> abrir(Intent intent) {
        return Robolectric.buildActivity(Principal.class, intent).setup();
    }

    private static Intent lanzador() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static String texto(Principal p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    @Test
    public void abreConBienvenidaSinNfc() {
        // Without hardware, Principal still shows its welcome texts, warns with notsupport and
        // starts NotificationService.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Principal p = abrir(lanzador()).get();

        assertEquals(app.getString(R.string.principal), texto(p, R.id.tSaldo));
        assertEquals(app.getString(R.string.principal2), texto(p, R.id.tPasajes));
        TextView saldo = p.findViewById(R.id.tSaldo);
        // The shadow font description keeps the asset path it was loaded from, so the family name
        // ends with the font file's name.
        assertTrue(shadowOf(saldo.getTypeface()).getFontDescription().getFamilyName().endsWith("rakesly.ttf"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, p.getRequestedOrientation());
        assertEquals(app.getString(R.string.notsupport), ShadowToast.getTextOfLatestToast());
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void nfcApagadoPideEncenderlo() {
        nfc(false);
        Principal p = abrir(lanzador()).get();

        // When NFC is present but off, a dialog titled Advertencia appears, and its positive
        // button must open the system NFC settings.
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Advertencia", shadowOf(dialogo).getTitle());
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(p).getNextStartedActivity().getAction());
    }

    @Test
    public void botonYMenuAbrenConfiguracion() {
        Principal p = abrir(lanzador()).get();

        // getNextStartedActivity removes each intent from the queue, so the second assertion sees
        // only the one started from the menu item.
        p.findViewById(R.id.IMBconfig).performClick();
        assertEquals(ConfigActivity.class.getName(),
                shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        Menu menu = new RoboMenu(p);
        p.onCreateOptionsMenu(menu);
        assertTrue(p.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        assertEquals(ConfigActivity.class.getName(),
                shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void analiticaAlReanudarYPausar() {
        // Principal is resumed and paused, then ConfigActivity is set up. The expected order is
        // activate, deactivate, activate, and the last call comes from ConfigActivity's resume.
        abrir(lanzador()).pause();
        Robolectric.buildActivity(ConfigActivity.class).setup();

        String id = app.getString(R.string.facebook);
        assertEquals(Arrays.asList("activateApp " + id, "deactivateApp " + id, "activateApp " + id),
                ShadowLog.getLogsForTag("AppEventsLogger").stream().map(l -> l.msg).collect(Collectors.toList()));
    }

    @Test
    public void leeTarjetaAlAbrirYEnPrimerPlano() {
        NfcAdapter adapter = nfc(true);
        // The shadow's fields are static, so each test sets them before the tap instead of relying
        // on earlier values.
        ShadowTarjeta.falla = false;
        ShadowTarjeta.saldo = 4000;
        ActivityController<Principal> c = abrir(ShadowTarjeta.toque());
        Principal p = c.get();

        assertEquals("Saldo: $4000", texto(p, R.id.tSaldo));
        assertEquals("2 Pasajes", texto(p, R.id.tPasajes));
        assertEquals(4000, prefs.getInt("ultimo", 0));

        // In the foreground Principal enables dispatch on the adapter, so later taps arrive
        // through newIntent on the same activity.
        assertEquals(p, shadowOf(adapter).getEnabledActivity());
        prefs.edit().putInt("precio", 2000).commit();
        ShadowTarjeta.saldo = 7000;
        // The second tap reads the fare again and so picks up the precio 2000 written just before.
        c.newIntent(ShadowTarjeta.toque());
        assertEquals("Saldo: $7000", texto(p, R.id.tSaldo));
        // The pass count is rounded down: 7000 / 2000 = 3.5 shows as 3.
        assertEquals("3 Pasajes", texto(p, R.id.tPasajes));
        assertEquals(7000, prefs.getInt("ultimo", 0));
    }

    @Test
    public void errorDeLecturaNoCambiaNada() {
        ShadowTarjeta.falla = false;
        ShadowTarjeta.saldo = 4000;
        ActivityController<Principal> c = abrir(ShadowTarjeta.toque());

        // A tag with only NFC-A, without ISO-DEP, cannot be read and gives the read error toast.
        c.newIntent(ShadowTarjeta.toque(TagTechnology.NFC_A));
        assertEquals(app.getString(R.string.errorlectura), ShadowToast.getTextOfLatestToast());

        // The toast record is cleared so the next assertion sees only the toast from the failing
        // read.
        ShadowToast.reset();
        // With falla set, even the select gets an error status, so the 900 is never read. The
        // screen and ultimo keep 4000 from the first tap.
        ShadowTarjeta.falla = true;
        ShadowTarjeta.saldo = 900;
        c.newIntent(ShadowTarjeta.toque());
        assertEquals(app.getString(R.string.errorlectura), ShadowToast.getTextOfLatestToast());
        assertEquals("Saldo: $4000", texto(c.get(), R.id.tSaldo));
        assertEquals(4000, prefs.getInt("ultimo", 0));
    }
}
