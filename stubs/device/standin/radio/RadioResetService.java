/*
 * Stand-in for the device's radio reset service (another app): on
 * com.motorola.android.sprintomadm.RESET_RADIO it resets the radio (nothing to do here) and sends
 * com.motorola.android.sprintomadm.RESET_RADIO_DONE with hasSucceed true. The receiver asks its
 * sender for motorola.sprint.permission.WRITE_OMADM_RUNTIME_DATA, which the device grants this
 * service (here, in one process with the app, through the app's manifest).
 */
package standin.radio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RadioResetService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null
                && "com.motorola.android.sprintomadm.RESET_RADIO".equals(intent.getAction())) {
            sendBroadcast(new Intent("com.motorola.android.sprintomadm.RESET_RADIO_DONE")
                    .putExtra("hasSucceed", true));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
