// Stand-in for the LayaAir runtime (not served): its config.ini reader keeps the settings it is given.
package layaair.game.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class config {
    private static final config instance = new config();
    public final Properties settings = new Properties();

    public static config GetInstance() {
        return instance;
    }

    public void init(InputStream input) {
        if (input == null) return;
        try {
            settings.load(input);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
