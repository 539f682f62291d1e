/*
 * A broadcast receiver whose onReceive is empty, so each delivered intent is ignored.
 */
package free.vpn.proxy.secure.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FullScreenIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
