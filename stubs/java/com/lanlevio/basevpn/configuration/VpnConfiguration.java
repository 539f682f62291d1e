// Stand-in for the ShadowsocksR engine's base module (not served): what a tunnel needs, sent to
// the service through IVPNService.startVPN.
package com.lanlevio.basevpn.configuration;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VpnConfiguration implements Parcelable {

    public final String name;
    public final String host;
    public final int localPort;
    public final int remotePort;
    public final String password;
    public final String protocol;
    public final String protocolParam;
    public final String obfs;
    public final String obfsParam;
    public final String method;
    public final String dns;
    public final String dnsPort;
    /** The only apps routed through the tunnel. */
    public final List<String> allowedApps = new ArrayList<>();

    public VpnConfiguration(String name, String host, int localPort, int remotePort, String password,
                            String protocol, String protocolParam, String obfs, String obfsParam,
                            String method, String dns, String dnsPort) {
        this.name = name;
        this.host = host;
        this.localPort = localPort;
        this.remotePort = remotePort;
        this.password = password;
        this.protocol = protocol;
        this.protocolParam = protocolParam;
        this.obfs = obfs;
        this.obfsParam = obfsParam;
        this.method = method;
        this.dns = dns;
        this.dnsPort = dnsPort;
    }

    protected VpnConfiguration(Parcel in) {
        this(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        in.readStringList(allowedApps);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(host);
        dest.writeInt(localPort);
        dest.writeInt(remotePort);
        dest.writeString(password);
        dest.writeString(protocol);
        dest.writeString(protocolParam);
        dest.writeString(obfs);
        dest.writeString(obfsParam);
        dest.writeString(method);
        dest.writeString(dns);
        dest.writeString(dnsPort);
        dest.writeStringList(allowedApps);
    }

    public static final Parcelable.Creator<VpnConfiguration> CREATOR = new Parcelable.Creator<VpnConfiguration>() {
        @Override
        public VpnConfiguration createFromParcel(Parcel in) {
            return new VpnConfiguration(in);
        }

        @Override
        public VpnConfiguration[] newArray(int size) {
            return new VpnConfiguration[size];
        }
    };
}
