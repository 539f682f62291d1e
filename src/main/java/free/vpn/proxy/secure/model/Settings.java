/*
 * Holds three on/off preferences: notify, start automatically and update. Each one is false until
 * its setter runs.
 */
package free.vpn.proxy.secure.model;

public class Settings {

    boolean isNoify;
    boolean isStartAuto;
    boolean isUpdate;

    public boolean isStartAuto() {
        return isStartAuto;
    }

    /**
     * Each setter overwrites only its own flag, so the preferences change independently of one
     * another.
     */
    public void setStartAuto(boolean startAuto) {
        isStartAuto = startAuto;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    public boolean isNoify() {
        return isNoify;
    }

    public void setNoify(boolean noify) {
        isNoify = noify;
    }
}
