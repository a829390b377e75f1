/*
 * Each started process writes stdout and stderr to target/<name>.log and is kept in a list that
 * after() walks. keyServer and gps start the key server and the GPS feed and block until each is
 * reachable, using waitFor.
 */
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

/** Starts the stand-ins of stubs/ and the program as processes, as the README does, and stops them after. */
public class Stands extends ExternalResource {

    static final String JAVA = System.getProperty("java.home") + "/bin/java";
    static final String CP = System.getProperty("java.class.path");
    static final String TTY = new File("target/ttyGPS").getAbsolutePath();
    private final List<Process> processes = new ArrayList<>();

    Process start(String log, String... command) throws IOException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("target", log + ".log")).start();
        processes.add(p);
        return p;
    }

    int keyServer() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port, which is closed again so the key server can
        // take it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        start("keyserver", JAVA, "-cp", "target/classes", "stubs/KeyServer.java", String.valueOf(port));
        waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException ex) {
                return false;
            }
        });
        return port;
    }

    String gps(String sentences) throws Exception {
        File link = new File(TTY);
        // Deleting first makes waitFor wait for the link the new script creates, not a leftover
        // one.
        link.delete();
        start("gps", "bash", "stubs/gps.sh", TTY, sentences);
        waitFor(link::exists);
        return TTY;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 300 times at 100 ms, about 30 s, then checks once more so a condition met
        // during the last sleep still passes.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        if (!condition.call()) {
            throw new AssertionError("not reached in 30 s");
        }
    }

    @Override
    protected void after() {
        for (Process p : processes) {
            // Destroying a parent does not stop its children, such as those of script and bash, so
            // each child is destroyed and awaited first.
            p.descendants().forEach(h -> {
                h.destroy();
                h.onExit().join();
            });
            p.destroy();
        }
    }
}
