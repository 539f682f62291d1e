package free.vpn.proxy.secure.utils;

import android.content.Context;

import free.vpn.proxy.secure.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's own log: timestamped lines in a file of the app's files dir. Safe from any thread.
 */
public class LogHelper {

    private static final String LOG_FILE = "app_log.txt";

    private static File logFile() {
        Context context = App.getAppContext();
        return context == null ? null : new File(context.getFilesDir(), LOG_FILE);
    }

    /**
     * Appends one line. Before the app context exists the line is dropped.
     */
    public static synchronized void writeLog(String text) {
        File file = logFile();
        if (file == null) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write((time + " " + text + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole log, or an empty string when there is none.
     */
    public static synchronized String readLog() {
        File file = logFile();
        if (file == null || !file.exists()) return "";
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
