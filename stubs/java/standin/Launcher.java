/*
 * Starts the stand-in media-sharing service (StandInService) and then a main class in the
 * same JVM, with the JVM's HTTP proxy pointed at the service so that the client's URLs
 * (api.example, ...) reach it:
 *   java standin.Launcher PORT MAINCLASS ARGS...      (PORT 0 = any free port)
 * e.g. standin.Launcher 18080 org.microemu.app.Main ... AppMIDlet --propertiesjad app.jad
 * The update check offers the MIDlet-Version of the --propertiesjad file among ARGS (so no
 * update is offered), unless -Dstandin.version=X.Y.Z is set (not empty).
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class Launcher {

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: standin.Launcher PORT MAINCLASS [ARGS...]");
            System.exit(2);
        }
        StandInService service = StandInService.start(Integer.parseInt(args[0]));
        if (System.getProperty("standin.version", "").trim().length() == 0) {
            String v = jadVersion(args);
            if (v != null) {
                service.setOfferedVersion(v);
            }
        }
        service.useAsHttpProxy();
        System.out.println("Stand-in service on 127.0.0.1:" + service.port() + " (HTTP proxy of this JVM), offering version "
                + service.offeredVersion());
        Class<?> main = Class.forName(args[1]);
        Method m = main.getMethod("main", String[].class);
        m.invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
    }

    /** MIDlet-Version of the file after --propertiesjad, or null. */
    private static String jadVersion(String[] args) {
        for (int i = 2; i + 1 < args.length; i++) {
            if (args[i].equals("--propertiesjad")) {
                try {
                    BufferedReader r = new BufferedReader(
                            new InputStreamReader(new FileInputStream(args[i + 1]), StandardCharsets.UTF_8));
                    try {
                        String line;
                        while ((line = r.readLine()) != null) {
                            if (line.startsWith("MIDlet-Version:")) {
                                return line.substring("MIDlet-Version:".length()).trim();
                            }
                        }
                    } finally {
                        r.close();
                    }
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
