// Stand-in for the OpenVPN engine (not served): the screen-less activity that starts a profile.
// It finds the profile by the UUID extra, asks for VPN consent when Android needs it, starts
// OpenVPNService with the profile and finishes. Refused consent is reported as NOPROCESS.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class LaunchVPN extends Activity {

    public static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";
    private static final int START_VPN_PROFILE = 70;

    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uuid = getIntent().getStringExtra(EXTRA_KEY);
        if (uuid == null || ProfileManager.get(this, uuid) == null) {
            VpnStatus.updateStateString("NOPROCESS", "Profile not found", R.string.state_noprocess,
                    ConnectionStatus.LEVEL_NOTCONNECTED);
            finish();
            return;
        }
        Intent consent = VpnService.prepare(this);
        if (consent != null) {
            startActivityForResult(consent, START_VPN_PROFILE);
        } else {
            onActivityResult(START_VPN_PROFILE, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != START_VPN_PROFILE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            startService(new Intent(this, OpenVPNService.class).putExtra(OpenVPNService.EXTRA_PROFILE_UUID, uuid));
        } else {
            VpnStatus.updateStateString("NOPROCESS", "VPN permission refused", R.string.state_noprocess,
                    ConnectionStatus.LEVEL_NOTCONNECTED);
        }
        finish();
    }
}
