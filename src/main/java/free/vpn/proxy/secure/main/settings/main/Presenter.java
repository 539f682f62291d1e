package free.vpn.proxy.secure.main.settings.main;

import free.vpn.proxy.secure.model.Settings;

/**
 * Fills the view with the saved settings (or defaults on a first run) and saves every change.
 */
public class Presenter implements Contract.Presenter {

    Contract.View mView;
    Contract.Repository repository;

    public Presenter(Contract.View view) {
        mView = view;
        repository = new Repository();
        Settings settings = repository.getSettings();
        if (settings == null) {
            settings = new Settings();
        }
        mView.initSettings(settings);
    }

    @Override
    public void onSettingsChange(Settings settings) {
        repository.saveSettings(settings);
    }
}
