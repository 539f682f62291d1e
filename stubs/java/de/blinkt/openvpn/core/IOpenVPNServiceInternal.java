// Stand-in for the OpenVPN engine (not served): its service interface, which the app only names
// as a type.
package de.blinkt.openvpn.core;

import android.os.IInterface;

public interface IOpenVPNServiceInternal extends IInterface {
}
