/*
 * Collects the launchable apps on a new thread, saves their package names and reports them to the
 * presenter. Two lists of package names are stored in App.getSp() as Gson JSON arrays: every
 * launchable app, and the apps switched off by the user.
 */
package free.vpn.proxy.secure.main.app_vpn;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import free.vpn.proxy.secure.App;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Repository implements Contract.Repository {

    @Override
    public void getAppList(Contract.Presenter presenter) {

        // Each call starts its own thread, and the presenter callback runs on that thread, not the
        // UI thread.
        new Thread(() -> {

            PackageManager packageManager = App.getAppContext().getPackageManager();

            List<ApplicationInfo> installedApps = App.getAppContext().getPackageManager().getInstalledApplications(0);
            List<ApplicationInfo> listApp = new ArrayList<>();
            List<String> listAppAllName = new ArrayList<>();
            // Keep only apps that can be launched
            for (ApplicationInfo ai : installedApps) {
                try {
                    // getLaunchIntentForPackage returns null for apps with no launcher entry, so
                    // those apps are skipped.
                    if (!(packageManager.getLaunchIntentForPackage(ai.packageName) == null ||
                            packageManager.getLaunchIntentForPackage(ai.packageName).equals(""))) {
                        listApp.add(ai);
                        listAppAllName.add(ai.packageName);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Saved before the callback so that getVPNAppList inside onAppListLoadDone reads this
            // list. Each load overwrites the previous one.
            saveVPNAppList(listAppAllName);
            // With a null presenter the list is still saved, but nobody is notified.
            if (presenter!=null) {
                presenter.onAppListLoadDone(listApp);
            }

        }).start();
    }


    @Override
    public void saveVPNAppList(List<String> vpnAppList) {
        Gson gson = new Gson();
        // A list such as ["a.b", "c.d"] is stored as the JSON text ["a.b","c.d"].
        String array = gson.toJson(vpnAppList);
        App.getSp().setAppList(array);
    }

    @Override
    public void saveVPNAppListDisable(List<String> vpnAppListDisable) {
        Gson gson = new Gson();
        String array = gson.toJson(vpnAppListDisable);
        App.getSp().setAppListDisable(array);
    }

    @Override
    public List<String> getVPNAppList() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // Returns null when nothing has been stored yet.
        if (App.getSp().getAppList() == null) {
            return null;
        }
        List<String> listTypeArray = gson.fromJson(App.getSp().getAppList(), type);
        return listTypeArray;
    }


    @Override
    public List<String> getVPNAppListDisable() {
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        // Whether null is returned depends on the all-apps entry, while the value parsed comes
        // from the disable entry.
        if (App.getSp().getAppList() == null) {
            return null;
        }
        List<String> listTypeArray = gson.fromJson(App.getSp().getAppListDisable(), type);
        return listTypeArray;
    }

    @Override
    public List<String> getListDeniedApp() {
        // Always returns a new empty list.
        return new ArrayList<>();
    }
}
