/*
 * Opens the real GPSconnector on the fed pseudo-terminal and checks the values it parses, then
 * checks that an unlisted port name is refused.
 */
import static org.junit.Assert.assertEquals;

import gnu.io.NoSuchPortException;

import org.junit.ClassRule;
import org.junit.Test;

public class GPSconnectorTest {

    @ClassRule
    public static Stands stands = new Stands();

    static {
        // Set in a static block so RXTX finds the fed path listed before any test opens a port.
        System.setProperty("gnu.io.rxtx.SerialPorts", Stands.TTY);
    }

    @Test
    public void takesTheSentencesFedToThePort() throws Exception {
        GPSconnector gps = new GPSconnector(stands.gps("stubs/nmea.txt"), 4800, 8, 1, 0);
        try {
            Stands.waitFor(() -> gps.getNumberOfSatelites() == 8 && Math.abs(gps.getSpeed() - 22.4 * 1.852) < 1e-9);
            assertEquals(37.97, gps.getLatitude(), 1e-9);
            assertEquals(23.725, gps.getLongtitude(), 1e-9);
            assertEquals(95.4, gps.getAltitude(), 1e-9);
            assertEquals(0.9, gps.getHDOP(), 1e-9);
        } finally {
            // Closing in finally frees the port even when an assertion fails.
            gps.closeConnection();
        }
    }

    @Test(expected = NoSuchPortException.class)
    public void aPortThatDoesNotExistIsRefused() throws Exception {
        new GPSconnector("/dev/ttyUSB77", 4800, 8, 1, 0);
    }
}
