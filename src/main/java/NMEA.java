/*
 * Parses one NMEA sentence from a GPS receiver. The constructor checks for the leading $ and for a
 * * three characters from the end. It then XORs the text between them and compares the result with
 * the two characters after *; only on a match are fields read and the sentence marked valid. GPGGA
 * updates position, fix, satellites, HDOP and altitude, while GPRMC updates position, speed and
 * date-time; other IDs with a good checksum are marked valid without changing anything. Values
 * live in static fields, so every instance's getters return the latest value parsed by any
 * instance.
 */
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/*A sentence is the character $, then the message ID and the comma separated data, then the asterisk * followed by a two character checksum in hexadecimal notation.
The checksum is generated from all the characters between the $ and *, which are exclusive or-ed (XOR) together.
*/
public class NMEA {

    private String Sentence;
    private String ClearSentence;
    private boolean HasValidSentence;
    /**
     * Static, so values carry over from one sentence to the next, and empty fields leave the
     * previous value in place.
     */
    private static Date DateTime;
    private static double Lat;
    private static double Lon;
    private static double Altitude;
    private static double HDOP;
    private static double Speed;
    private static int PositionFix;
    private static int Num_Sat_Used;
    private static final double KNOTS = 1.852;

    public NMEA(String _Sentence) {
        Sentence = _Sentence;
        HasValidSentence = false;
        if (Sentence.charAt(0) == '$' && Sentence.charAt(Sentence.length() - 3) == '*') {
            ClearSentence = clearSentence();
            // The computed checksum is uppercase hex, so the match is case-sensitive; indexOf
            // finds the first *.
            if (checkSum(ClearSentence).equals(Sentence.substring(Sentence.indexOf('*') + 1))) {
                prepareVariables(ClearSentence);
                HasValidSentence = true;
            }
        } else {
            HasValidSentence = false;
        }
    }

    public boolean hasValidSentence() {
        return HasValidSentence;
    }

    private String clearSentence() {
        return Sentence.substring(1, Sentence.indexOf('*'));
    }

    /**
     * Each char is XOR-ed into chk: body AB gives 0x41 ^ 0x42 = 0x03, written as 3 and padded to
     * 03.
     */
    private String checkSum(String Sentence) {
        int chk = 0;
        for (int i = 0; i < Sentence.length(); i++) {
            chk ^= Sentence.charAt(i);
        }
        String chk_s = Integer.toHexString(chk).toUpperCase();
        while (chk_s.length() < 2) {
            chk_s = "0" + chk_s;
        }
        return chk_s;
    }

    private void prepareVariables(String clearSentence) {
        // Fields are split on commas, so an empty field is an empty string that the prepare
        // methods skip; GPGGA reads indices 2 to 9, and GPRMC reads 1, 3 to 7 and 9.
        String[] pin = clearSentence.split(",");
        if (pin[0].equals("GPGGA")) {
            prepareLatitude(pin[2], pin[3]);
            prepareLongtitude(pin[4], pin[5]);
            prepareFix(pin[6]);
            prepareSatelites(pin[7]);
            prepareHDOP(pin[8]);
            prepareAltitude(pin[9]);
        } else if (pin[0].equals("GPRMC")) {
            prepareLatitude(pin[3], pin[4]);
            prepareLongtitude(pin[5], pin[6]);
            prepareSpeed(pin[7]);
            prepareDateTime(pin[9], pin[1]);
        }
    }


    private void prepareDateTime(String _Date, String _UTC_Time) {
        //The fractional seconds of the UTC time are dropped.
        //format: ddMMyyHHmmss
        if (!_Date.equals("")) {
            try {
                String enomena = _Date + _UTC_Time.split("\\.")[0];
                SimpleDateFormat dt = new SimpleDateFormat("ddMMyyHHmmss");
                // If the text does not parse, DateTime is set to null rather than keeping the
                // older value.
                DateTime = dt.parse(enomena);
            } catch (ParseException ex) {
                Logger.getLogger(NMEA.class.getName()).log(Level.SEVERE, null, ex);
                DateTime = null;
            }
        }
    }

    private void prepareLatitude(String _Lat, String NS) {
        //Input format: ddmm.mmmm
        //Negated if NS is SOUTH.
        if (!_Lat.equals("") && !NS.equals("")) {
            // The first two characters are whole degrees and the rest are minutes: 4807.038 gives
            // 48 + 7.038 / 60 = 48.1173.
            double dd = Double.parseDouble(_Lat.substring(0, 2));
            double mm = Double.parseDouble(_Lat.substring(2));
            Lat = dd + mm / 60;
            if (NS.equals("S")) {
                Lat *= -1;
            }
        }
    }

    private void prepareLongtitude(String _Lon, String EW) {
        //Input format: dddmm.mmmm
        //Negated if EW is WEST.
        if (!_Lon.equals("") && !EW.equals("")) {
            // Longitude has three degree digits: 01131.000 gives 11 + 31.000 / 60 = 11.5167.
            double dd = Double.parseDouble(_Lon.substring(0, 3));
            double mm = Double.parseDouble(_Lon.substring(3));
            Lon = dd + mm / 60;
            if (EW.equals("W")) {
                Lon *= -1;
            }
        }
    }

    private void prepareFix(String _Fix) {
        //Position fix indicator
        if (!_Fix.equals("")) {
            try {
                // A non-numeric value becomes 0, while an empty one keeps the previous value; the
                // next three methods do the same.
                PositionFix = Integer.parseInt(_Fix);
            } catch (NumberFormatException ex) {
                PositionFix = 0;
            }
        }
    }

    private void prepareSatelites(String _Sat) {
        //Number of satelites used
        if (!_Sat.equals("")) {
            try {
                Num_Sat_Used = Integer.parseInt(_Sat);
            } catch (NumberFormatException ex) {
                Num_Sat_Used = 0;
            }
        }
    }

    private void prepareHDOP(String _HDOP) {
        //Horizontal Dilution of Precision
        if (!_HDOP.equals("")) {
            try {
                HDOP = Double.parseDouble(_HDOP);
            } catch (NumberFormatException ex) {
                HDOP = 0;
            }
        }
    }

    private void prepareAltitude(String _Alt) {
        //The Altitude of the GPS antenna
        if (!_Alt.equals("")) {
            try {
                Altitude = Double.parseDouble(_Alt);
            } catch (NumberFormatException ex) {
                Altitude = 0;
            }
        }
    }

    private void prepareSpeed(String _Speed) {
        //Speed over ground, converted from knots to km/hr
        if (!_Speed.equals("")) {
            try {
                // KNOTS is kilometres per knot: 10 knots gives 18.52 km/h.
                Speed = Double.parseDouble(_Speed) * KNOTS;
            } catch (NumberFormatException ex) {
                Speed = 0;
            }
        }
    }

    public Date getDateTime() {
        return DateTime;
    }

    public Double getLatitude() {
        return Lat;
    }

    public Double getLongtitude() {
        return Lon;
    }

    public int getPositionFixIndicator() {
        return PositionFix;
    }

    public int getNumberOfSatelites() {
        return Num_Sat_Used;
    }

    public double getHDOP() {
        return HDOP;
    }

    public double getAltitude() {
        return Altitude;
    }

    public double getSpeed() {
        return Speed;
    }
}
