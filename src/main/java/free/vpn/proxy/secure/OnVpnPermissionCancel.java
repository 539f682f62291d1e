/*
 * Declares a single no-argument callback, onPermissionCancel, for implementers to supply.
 */
package free.vpn.proxy.secure;

public interface OnVpnPermissionCancel {
    void onPermissionCancel();
}
