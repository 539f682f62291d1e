/*
 * Pairs a referral link with a count; the link has no setter, while countRef is public and can be
 * changed directly.
 */
package free.vpn.proxy.secure.model;

public class RefInfo {

    String refLink;
    public int countRef;

    public RefInfo(String refLink, int countRef) {
        this.refLink = refLink;
        this.countRef = countRef;
    }

    public String getRefLink() {
        return refLink;
    }

    public int getCountRef() {
        return countRef;
    }
}
