/*
 * Starts the FileDownloader and ServiceSynceMessage services whenever this receiver gets a
 * broadcast, whatever the intent carries.
 */
package ir.ObvoTix.MainSys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroudAll extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, FileDownloader.class));
        context.startService(new Intent(context, ServiceSynceMessage.class));
    }
}
