// The stand-in server's start: java -jar alonsoplus-stubs-1.0-server.jar <plugin jar> [PlaceholderAPI] [NBTAPI]
// It works in the current folder (plugins/<name>/ is the plugin's data folder) and reads console
// lines from standard input until "stop" or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage: java -jar <stand-in server jar> <plugin jar> [stand-in plugin names...]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("."), System.out);
        for (int i = 1; i < args.length; i++) {
            server.addStandInPlugin(args[i]);
        }
        server.loadPlugin(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            server.print("> " + line);
            if (!server.command(line)) {
                break;
            }
        }
        server.stop();
        System.exit(0);
    }
}
