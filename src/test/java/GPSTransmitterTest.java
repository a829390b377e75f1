/*
 * Runs the whole GPSTransmitter program as a separate process against a fed serial port, the key
 * server from Stands and a local MySQL database named gps, then checks its effects. Each test gets
 * a fresh temporary home folder, where the program looks for gps.conf. startAndLogIn clears table
 * driver7, starts the program under a terminal and types the password; rows are read back
 * afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GPSTransmitterTest {

    @Rule
    public Stands stands = new Stands();
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String program() {
        // user.home points at the temporary folder so each run reads only the gps.conf that
        // configure wrote there, and gnu.io.rxtx.SerialPorts lets RXTX list the fed
        // pseudo-terminal path.
        return Stands.JAVA + " -Duser.home=" + home.getRoot() + " -Dgnu.io.rxtx.SerialPorts=" + Stands.TTY + " -cp " + Stands.CP + " GPSTransmitter";
    }

    private static String log(String name) throws Exception {
        return new String(Files.readAllBytes(new File("target", name + ".log").toPath()));
    }

    private void configure(int keyserverPort, String gpsBaud) throws Exception {
        // Copies the repository's gps.conf, swapping in the test's key server port, serial port
        // and baud; a replace that finds no match leaves that line as it was.
        String conf = new String(Files.readAllBytes(new File("gps.conf").toPath()))
            .replace("keyserver_port=7777", "keyserver_port=" + keyserverPort)
            .replace("gps_port=/dev/ttyUSB9", "gps_port=" + Stands.TTY)
            .replace("gps_baud=4800", "gps_baud=" + gpsBaud);
        Files.write(new File(home.getRoot(), "gps.conf").toPath(), conf.getBytes());
    }

    private int startAndLogIn(Connection db, String sentences) throws Exception {
        int port = stands.keyServer();
        stands.gps(sentences);
        configure(port, "4800");
        db.createStatement().execute("delete from driver7");
        // script -qec runs the program inside a pseudo-terminal and sends its own transcript to
        // /dev/null, so the password prompt has a terminal while the output still reaches
        // target/transmitter.log.
        OutputStream terminal = stands.start("transmitter", "script", "-qec", program(), "/dev/null").getOutputStream();
        Stands.waitFor(() -> log("transmitter").contains("Password: "));
        terminal.write("secret\n".getBytes());
        terminal.flush();
        return port;
    }

    @Test
    public void storesTheEncryptedPositionOfTheReceiverEveryRefresh() throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/gps", "root", "")) {
            int port = startAndLogIn(db, "stubs/nmea.txt");
            String fed = "select * from driver7 where sat = 8 and speed > 0";
            // Waits for a row that has both the 8 satellites and a nonzero speed from the fed
            // sentences.
            Stands.waitFor(() -> db.createStatement().executeQuery(fed).next());
            ResultSet row = db.createStatement().executeQuery(fed);
            row.next();
            // A second login as the same user gets the same key pair the program encrypted with,
            // because the key server makes each user's pair once.
            KeyClient kc = new KeyClient("127.0.0.1", port, "driver", "secret");
            RSA vehicle = new RSA(kc.getPublicKey(), kc.getPrivateKey(), "RSA", 512, "RSA/ECB/NoPadding");
            assertEquals("37.97", vehicle.decrypt(row.getString("lat")).trim());
            assertEquals("23.725", vehicle.decrypt(row.getString("lon")).trim());
            assertEquals(95.4, row.getDouble("alt"), 1e-9);
            // 22.4 knots times 1.852 gives 41.4848 km/h.
            assertEquals(22.4 * 1.852, row.getDouble("speed"), 1e-9);
            assertEquals(0.9, row.getDouble("hdop"), 1e-9);
            assertTrue(row.getBoolean("auth"));
        }
    }

    @Test
    public void nothingIsStoredBeforeTheReceiverGivesAPosition() throws Exception {
        File noFix = new File("target/nofix.txt");
        Files.write(noFix.toPath(), "$GPGGA,123521.00,,,,,0,00,,,M,,M,,*4E\n".getBytes());
        try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/gps", "root", "")) {
            startAndLogIn(db, noFix.getPath());
            Stands.waitFor(() -> log("transmitter").contains("127.0.0.1:3306/gps"));
            // The log line shows the program reached the database; the extra 4 s gives it time to
            // write, so an empty table means the no-fix sentence was not stored.
            Thread.sleep(4000);
            ResultSet count = db.createStatement().executeQuery("select count(*) from driver7");
            count.next();
            assertEquals(0, count.getInt(1));
        }
    }

    @Test
    public void aMissingFileOrAValueOutOfRangeStopsTheProgram() throws Exception {
        Process p = stands.start("noconf", "sh", "-c", program());
        assertEquals(1, p.waitFor());
        assertTrue(log("noconf").contains("Configuration file must be in the " + home.getRoot() + " folder."));

        configure(7777, "4801");
        p = stands.start("badbaud", "sh", "-c", program());
        assertEquals(1, p.waitFor());
        assertTrue(log("badbaud").contains("gps_baud must be onw of these"));
    }
}
