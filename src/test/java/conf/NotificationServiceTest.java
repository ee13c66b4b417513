/*
 * Robolectric tests of NotificationService's check of the reminder and low-balance alarms. Each
 * case writes the settings the service reads into the "preferencias" store, starts the service,
 * waits until its "updater" thread is asleep, then stops it and inspects what was posted. The
 * reminder is expected under notification id 0 and the low-balance alert under id 1. Each test
 * switches one alarm off, so only the other can fire.
 */
package conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Vibrator;

import galtetec.elsaldoescorrecto.R;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import nfc.reader.Principal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private String ahora;
    private int hoy;

    /** Keeps clear of a minute's end, so the service checks in the same minute as the test. */
    @Before
    public void reloj() throws InterruptedException {
        // Both alarm times are set to the current HH:mm and the service compares them with its own
        // clock reading. From second 55 on, the minute could roll over between these lines and
        // that check, so the test waits for the next minute.
        while (LocalTime.now().getSecond() >= 55) {
            Thread.sleep(250);
        }
        ahora = new SimpleDateFormat("HH:mm").format(new Date());
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is written as a single digit into
        // dias1.
        hoy = new GregorianCalendar().get(Calendar.DAY_OF_WEEK);
    }

    /** Stores the settings, then starts the service as the system does and stops it after its first check. */
    private void revisar(String alarma1, String dias1, String alarma2, int ultimo) throws InterruptedException {
        // Clears the previous call's notifications, because each test calls revisar twice and the
        // later assertions count everything posted.
        manager.cancelAll();
        // commit writes synchronously, so the values are in place before the service starts. With
        // consumo 3000, the tests expect an alert for ultimo 2500 and none for 4000.
        app.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit().putString("alarma1", alarma1)
                .putString("dias1", dias1).putString("alarma2", alarma2).putInt("ultimo", ultimo).putInt("consumo", 3000).commit();
        ServiceController<NotificationService> servicio = Robolectric.buildService(NotificationService.class);
        servicio.create().startCommand(0, 1);
        // Reads the private thread field by reflection. The loop gives up after 100 tries of 50
        // ms, about five seconds, and destroys the service anyway.
        Thread hilo = ReflectionHelpers.getField(servicio.get(), "updater");
        for (int i = 0; i < 100 && hilo.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(50);
        }
        servicio.destroy();
    }

    @Test
    public void recordatorioSoloEnSusDias() throws InterruptedException {
        // alarma2 "0" is what ConfigActivity saves for a reminder that is switched off, so only
        // reminder 1, due now on today, may fire.
        revisar(ahora, "" + hoy, "0", 0);
        Notification n = shadowOf(manager).getNotification(0);
        assertEquals(app.getString(R.string.notificacion), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), n.sound);
        assertEquals(Principal.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // 800 ms is the vibration length expected together with the reminder.
        assertEquals(800, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNull(shadowOf(manager).getNotification(1));

        // Removing today's digit leaves the other six days. On a Tuesday (3), dias1 becomes
        // "124567", so the same time must post nothing.
        revisar(ahora, "1234567".replace("" + hoy, ""), "0", 0);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void alertaSoloConSaldoBajo() throws InterruptedException {
        // Reminder 1 is off and alarma2 is due now. ultimo 2500 is below consumo 3000, so only
        // notification 1 is expected.
        revisar("0", "", ahora, 2500);
        Notification n = shadowOf(manager).getNotification(1);
        assertEquals(app.getString(R.string.saldobajo), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shadowOf(manager).getNotification(0));

        revisar("0", "", ahora, 4000);
        assertEquals(0, shadowOf(manager).size());
    }
}
