/*
 * Robolectric tests of ConfigActivity, which edits the "precio" and "consumo" values and two
 * reminder alarms kept in the "preferencias" SharedPreferences. The tests check the defaults and
 * the stored values shown on opening. They check that each reminder checkbox enables its own time
 * picker, and for reminder 1 also the day boxes. They check that pressing back asks "Guardar" and
 * saves only on the positive button with every field filled.
 */
package nfc.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import galtetec.elsaldoescorrecto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * Day boxes in Calendar order, Sunday first, so index i stands for day digit i+1 in dias1. For
     * example, "24" means lun1 and mie1, indexes 1 and 3.
     */
    private static final int[] DIAS = {R.id.dom1, R.id.lun1, R.id.mar1, R.id.mie1, R.id.jue1, R.id.vie1, R.id.sab1};

    /**
     * Robolectric gives each test a fresh application and empty preferences, which the isEmpty
     * assertions below rely on.
     */
    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("preferencias", Context.MODE_PRIVATE);

    private static ConfigActivity abrir() {
        // setup runs create, start, post-create, resume and visible, so the form has already been
        // filled from the preferences when the test reads it.
        return Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    private static String texto(ConfigActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static CheckBox caja(ConfigActivity a, int id) {
        return (CheckBox) a.findViewById(id);
    }

    private static TimePicker reloj(ConfigActivity a, int id) {
        return (TimePicker) a.findViewById(id);
    }

    @Test
    public void muestraValoresPorDefectoYActivaRecordatorios() {
        ConfigActivity a = abrir();

        // With nothing stored, the form shows 1500 and 3000, and both reminders are off, which
        // also disables their pickers and day boxes.
        assertEquals("1500", texto(a, R.id.pasajeValor));
        assertEquals("3000", texto(a, R.id.tConsumo));
        assertFalse(caja(a, R.id.recordatorio1).isChecked());
        assertFalse(caja(a, R.id.recordatorio2).isChecked());
        assertFalse(reloj(a, R.id.alarma1).isEnabled());
        assertFalse(reloj(a, R.id.alarma2).isEnabled());
        assertFalse(caja(a, R.id.sab1).isEnabled());

        // Each checkbox controls only its own group. Checking reminder 1 enables its picker and
        // days but leaves reminder 2's picker disabled, and unchecking it disables them again.
        caja(a, R.id.recordatorio1).setChecked(true);
        assertTrue(reloj(a, R.id.alarma1).isEnabled());
        assertTrue(caja(a, R.id.sab1).isEnabled());
        assertFalse(reloj(a, R.id.alarma2).isEnabled());
        caja(a, R.id.recordatorio2).setChecked(true);
        assertTrue(reloj(a, R.id.alarma2).isEnabled());
        caja(a, R.id.recordatorio1).setChecked(false);
        assertFalse(reloj(a, R.id.alarma1).isEnabled());
        assertFalse(caja(a, R.id.dom1).isEnabled());
    }

    @Test
    public void muestraValoresGuardados() {
        prefs.edit().putInt("precio", 1700).putInt("consumo", 3400).putString("alarma1", "07:05")
                .putString("dias1", "24").putString("alarma2", "21:30").commit();
        ConfigActivity a = abrir();

        assertEquals("1700", texto(a, R.id.pasajeValor));
        assertEquals("3400", texto(a, R.id.tConsumo));
        assertTrue(caja(a, R.id.recordatorio1).isChecked());
        // A stored alarm time checks its reminder box and sets the picker from the HH:mm text, so
        // "07:05" becomes hour 7 and minute 5.
        assertEquals(7, (int) reloj(a, R.id.alarma1).getCurrentHour());
        assertEquals(5, (int) reloj(a, R.id.alarma1).getCurrentMinute());
        assertTrue(caja(a, R.id.recordatorio2).isChecked());
        assertEquals(21, (int) reloj(a, R.id.alarma2).getCurrentHour());
        assertEquals(30, (int) reloj(a, R.id.alarma2).getCurrentMinute());
        for (int i = 0; i < DIAS.length; i++) {
            // The message names the day digit, 1 to 7, so a failure shows which box was wrong.
            assertEquals("dia " + (i + 1), i == 1 || i == 3, caja(a, DIAS[i]).isChecked());
        }
    }

    private static void volver(ConfigActivity a, int boton) {
        // Back opens the dialog titled Guardar. The click's work is run by idling the main looper,
        // and then the activity must be finishing whichever button was pressed.
        a.onBackPressed();
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Guardar", shadowOf(dialogo).getTitle());
        dialogo.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void guardaAlSalirConSi() {
        ConfigActivity a = abrir();
        ((EditText) a.findViewById(R.id.pasajeValor)).setText("1800");
        ((EditText) a.findViewById(R.id.tConsumo)).setText("2500");
        caja(a, R.id.recordatorio1).setChecked(true);
        reloj(a, R.id.alarma1).setCurrentHour(8);
        reloj(a, R.id.alarma1).setCurrentMinute(15);
        caja(a, R.id.dom1).setChecked(true);
        caja(a, R.id.mar1).setChecked(true);

        // The picker time is saved zero-padded as "08:15". Reminder 2, left off, is saved as "0".
        // Sunday and Tuesday give day digits 1 and 3, so dias1 is "13".
        volver(a, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1800, prefs.getInt("precio", 0));
        assertEquals(2500, prefs.getInt("consumo", 0));
        assertEquals("08:15", prefs.getString("alarma1", null));
        assertEquals("0", prefs.getString("alarma2", null));
        assertEquals("13", prefs.getString("dias1", null));
        assertEquals(a.getString(R.string.confguardada), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void campoVacioNoGuardaYAvisa() {
        ConfigActivity a = abrir();
        ((EditText) a.findViewById(R.id.tConsumo)).setText("");

        // An empty field makes the save fail as a whole. Nothing reaches the preferences and a
        // generic error toast appears, yet the activity still finishes.
        volver(a, AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getAll().isEmpty());
        assertEquals("Se ha presentado un error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void salirConNoNoGuardaYElMenuSeInfla() {
        ConfigActivity a = abrir();
        // RoboMenu lets onCreateOptionsMenu inflate without an action bar. The test only needs the
        // settings item to exist.
        Menu menu = new RoboMenu(a);
        assertTrue(a.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
        ((EditText) a.findViewById(R.id.pasajeValor)).setText("1800");

        // The negative button discards the edited fare, so the store stays empty.
        volver(a, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.getAll().isEmpty());
    }
}
