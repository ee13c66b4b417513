/*
 * Checks that an ACTION_TAG_DISCOVERED broadcast reaches the app, which then shows "Tarjeta
 * detectada" and starts Principal.
 */
package nfc.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NFCListenerTest {

    @Test
    public void difusionDeTarjetaAbrePrincipal() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        // Broadcasts are delivered on the main looper, so the looper is idled before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Tarjeta detectada", ShadowToast.getTextOfLatestToast());
        Intent abierta = shadowOf(app).getNextStartedActivity();
        assertEquals(Principal.class.getName(), abierta.getComponent().getClassName());
        // Starting an activity from outside an activity needs FLAG_ACTIVITY_NEW_TASK. Only that
        // bit is compared, so other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, abierta.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
