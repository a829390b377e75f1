/*
 * Holds the latest GPS reading from a serial receiver. The constructor opens the port and
 * registers this object for data-available events. Each event reads one line and parses it with
 * NMEA, and a valid sentence has its values copied into the fields the getters return. The fields
 * start at 0 or null, and other threads, such as GPSTransmitter's timer, read them while serial
 * events update them.
 */
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GPSconnector implements SerialPortEventListener {
    private CommPortIdentifier portId;
    private SerialPort serialPort;

    private InputStream inputStream;
    private InputStreamReader isr;
    private BufferedReader br;
    private NMEA nmea;
    private double alt;
    private double hdop;
    private double lat;
    private double lon;
    private double speed;
    private Date DateTime;
    private int sat;

    public GPSconnector(String port, int gps_baud, int gps_bits, int gps_stopbits, int gps_parity) throws NoSuchPortException, PortInUseException, IOException, TooManyListenersException, UnsupportedCommOperationException {
        portId = CommPortIdentifier.getPortIdentifier(port);
            // open waits up to 60000 milliseconds if another owner holds the port; the owner name
            // is the fixed string SimpleReadApp.
            serialPort = (SerialPort) portId.open("SimpleReadApp", 60000);
            inputStream = serialPort.getInputStream();
            isr = new InputStreamReader(inputStream);
            br = new BufferedReader(isr);
            serialPort.addEventListener(this);
            serialPort.notifyOnDataAvailable(true);
            serialPort.setSerialPortParams(gps_baud,gps_bits,gps_stopbits,gps_parity);
        }

    public void serialEvent(SerialPortEvent event) {
        try {
            switch (event.getEventType()) {
                case SerialPortEvent.DATA_AVAILABLE:
                    // readLine blocks until a whole line arrives, so each event reads one sentence
                    // and any further buffered lines wait for later events.
                    String str=br.readLine();
                    nmea=new NMEA(str);
                    // NMEA keeps its values in static fields, so after a GPRMC sentence the
                    // altitude, satellites and HDOP still hold the last GPGGA values; each getter
                    // gives the newest value of its kind.
                    if(nmea.hasValidSentence()){
                        lat=nmea.getLatitude();
                        lon=nmea.getLongtitude();
                        alt=nmea.getAltitude();
                        sat=nmea.getNumberOfSatelites();
                        speed=nmea.getSpeed();
                        hdop=nmea.getHDOP();
                        DateTime=nmea.getDateTime();
                    }
                    break;
                default:
                    break;
            }
        } catch (IOException ex) {
            Logger.getLogger(GPSconnector.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    /**
     * Releases the serial port opened in the constructor.
     */
    public void closeConnection(){
        serialPort.close();
    }
    public Date getDateTime(){
        return DateTime;
    }
    /**
     * The double field is boxed into a Double.
     */
    public Double getLatitude(){
        return lat;
    }
    public Double getLongtitude(){
        return lon;
    }
    public int getNumberOfSatelites(){
        return sat;
    }
    public double getHDOP(){
        return hdop;
    }
    public double getAltitude(){
        return alt;
    }
    public double getSpeed(){
        return speed;
    }
}
