/*
 * Success-or-failure callback for the consent check in EeaHelper.
 */
package free.vpn.proxy.secure.ads;

public interface EaaAdsResponse {
    void onSuccess();

    void onFail();
}
