/*
 * Parses one GGA and one RMC sentence and checks each derived value, and rejects a sentence whose
 * checksum does not match.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class NMEATest {

    @Test
    public void ggaAndRmcGivePositionAltitudeSatellitesHdopSpeedAndTime() throws Exception {
        NMEA gga = new NMEA("$GPGGA,081500.00,3351.6000,S,15112.3000,W,1,07,1.2,38.0,M,20.1,M,,*54");
        assertTrue(gga.hasValidSentence());
        // ddmm.mmmm becomes degrees plus minutes/60, negative for S and W: 3351.6000 S gives -(33
        // + 0.86) = -33.86.
        assertEquals(-(33 + 51.6 / 60), gga.getLatitude(), 1e-9);
        assertEquals(-(151 + 12.3 / 60), gga.getLongtitude(), 1e-9);
        assertEquals(1, gga.getPositionFixIndicator());
        assertEquals(7, gga.getNumberOfSatelites());
        assertEquals(1.2, gga.getHDOP(), 1e-9);
        assertEquals(38.0, gga.getAltitude(), 1e-9);

        NMEA rmc = new NMEA("$GPRMC,081500.00,A,4807.0380,N,01131.0000,E,010.0,120.0,050326,,*3D");
        assertTrue(rmc.hasValidSentence());
        assertEquals(48 + 7.038 / 60, rmc.getLatitude(), 1e-9);
        assertEquals(11 + 31.0 / 60, rmc.getLongtitude(), 1e-9);
        // Speed arrives in knots: 10.0 times 1.852 gives 18.52 km/h.
        assertEquals(18.52, rmc.getSpeed(), 1e-9);
        assertEquals(new SimpleDateFormat("ddMMyyHHmmss").parse("050326081500"), rmc.getDateTime());
    }

    @Test
    public void aSentenceWithAWrongChecksumIsNotValid() {
        // Same sentence as the valid GGA above, with only its checksum changed from 54 to 55.
        assertFalse(new NMEA("$GPGGA,081500.00,3351.6000,S,15112.3000,W,1,07,1.2,38.0,M,20.1,M,,*55").hasValidSentence());
    }
}
