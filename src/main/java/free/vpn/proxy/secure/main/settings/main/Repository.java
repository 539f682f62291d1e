/*
 * Saves Settings as a Gson JSON string in the app's preferences and reads it back by parsing that
 * string. A new Gson instance is created for each call.
 */
package free.vpn.proxy.secure.main.settings.main;

import com.google.gson.Gson;

import free.vpn.proxy.secure.App;
import free.vpn.proxy.secure.model.Settings;

public class Repository implements Contract.Repository {

    @Override
    public void saveSettings(Settings currentSettings) {
        App.getSp().setSettings(new Gson().toJson(currentSettings));
    }

    @Override
    public Settings getSettings() {
        return new Gson().fromJson(App.getSp().getSettings(), Settings.class);
    }

}
