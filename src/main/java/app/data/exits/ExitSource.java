/*
 * On first construction, copies the bundled exits.json asset into the CarriageExitPrefs
 * preferences under the json key; if that key already exists, the stored text is left untouched.
 */
package app.data.exits;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the carriage exit data, shipped with the app, in the CarriageExitPrefs preferences.
 */
public class ExitSource {
    public ExitSource(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("CarriageExitPrefs", Context.MODE_PRIVATE);
        if (!prefs.contains("json")) {
            try (InputStream in = context.getAssets().open("exits.json")) {
                // apply writes in the background; any read or decode failure is rethrown as
                // IllegalStateException.
                prefs.edit().putString("json", new String(in.readAllBytes(), StandardCharsets.UTF_8)).apply();
            } catch (Exception e) {
                throw new IllegalStateException("Carriage exit data unreadable", e);
            }
        }
    }
}
