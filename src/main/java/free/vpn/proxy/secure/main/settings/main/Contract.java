/*
 * Splits the settings screen into view, presenter and repository roles: the view shows a Settings
 * object, the presenter receives each edit, and the repository stores and reads it.
 */
package free.vpn.proxy.secure.main.settings.main;

import free.vpn.proxy.secure.model.Settings;

public interface Contract {

    interface View {
        void initSettings(Settings currentSettings);
    }

    interface Presenter {
        void onSettingsChange(Settings settings);
    }

    interface Repository {
        void saveSettings(Settings currentSettings);

        /**
         * Null until settings have been saved once.
         */
        Settings getSettings();
    }
}
