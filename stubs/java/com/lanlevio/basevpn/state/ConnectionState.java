// Stand-in for the ShadowsocksR engine's base module (not served): the tunnel state that the
// service passes to its listeners over IVPNService / IConnectionStateListener.
package com.lanlevio.basevpn.state;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectionState implements Parcelable {

    public enum State { CONNECTING, CONNECTED, DISCONNECTED }

    private final State state;

    public ConnectionState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(state.name());
    }

    public static final Parcelable.Creator<ConnectionState> CREATOR = new Parcelable.Creator<ConnectionState>() {
        @Override
        public ConnectionState createFromParcel(Parcel in) {
            return new ConnectionState(State.valueOf(in.readString()));
        }

        @Override
        public ConnectionState[] newArray(int size) {
            return new ConnectionState[size];
        }
    };
}
