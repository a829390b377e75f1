/*
 * Runs a vehicle tracker: it reads settings from gps.conf in the user's home folder and asks for a
 * password on the console. It then fetches the database host, database password and a key pair
 * from a key server through KeyClient, and opens the serial GPS receiver through GPSconnector,
 * whose fields serial events update on their own. A timer task then inserts the latest reading
 * every refresh milliseconds into a per-user, per-vehicle MySQL table, with latitude and longitude
 * encrypted by an RSA object. Any setup failure prints or logs a message and ends the process with
 * status 1.
 */
import gnu.io.NoSuchPortException;

import java.io.ByteArrayInputStream;
import java.io.Console;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class GPSTransmitter {

    /**
     * Apart from password, which typePassword fills, these come from gps.conf through
     * loadConfigurationFile, which must run before the KeyClient and GPSconnector calls that read
     * them.
     */
    private String keyserver_hostname;
    private String username;
    private String gps_port;
    private String password;
    private int keyserver_port;
    private int gps_baud;
    private int gps_bits;
    private int gps_stopbits;
    private int gps_parity;
    private int veh;
    /**
     * Filled from the key server's reply; the constructor exits if any of these four is null.
     */
    private String dbHostName;
    private String dbPassword;
    private String privatekey;
    private String publickey;
    private long refresh;

    /**
     * Stays open as long as the timer keeps inserting through the statement prepared on it.
     */
    Connection con;
    public GPSTransmitter() {
        try {
            // Registers the MySQL JDBC driver with DriverManager; if the class is absent, the
            // ClassNotFoundException handler below exits.
            Class.forName("com.mysql.jdbc.Driver");
            loadConfigurationFile();
            // System.console() returns null when there is no console, for example with redirected
            // input; the resulting exception falls to the last handler, which exits.
            typePassword();
            KeyClient kc = new KeyClient(keyserver_hostname, keyserver_port, username, password);
            dbHostName = kc.getDBHostName();
            dbPassword = kc.getDBpassword();
            privatekey = kc.getPrivateKey();
            publickey = kc.getPublicKey();
            // KeyClient leaves all four null when the exchange ends without data, so a rejected
            // login ends here.
            if (dbHostName == null || dbPassword == null || privatekey == null || publickey == null) {
                System.out.println("No such user");
                System.exit(1);
            }

            final GPSconnector gps = new GPSconnector(gps_port, gps_baud, gps_bits, gps_stopbits, gps_parity);

            System.out.println(dbHostName);
            System.out.println(publickey);

            // encrypt declares ForeignPublicKeyIsNull, so a foreign key is set before any task
            // runs; here it is the user's own public key from the key server.
            final RSA rsa = new RSA(publickey, privatekey, "RSA", 512,"RSA/ECB/NoPadding");
            rsa.setForeignPublicKey(publickey);

            con = DriverManager.getConnection("jdbc:mysql://" + dbHostName, username, dbPassword);
            boolean auth;
            // matches needs the whole key to equal NONE, so only that exact value gives false; the
            // flag goes into the auth column of every row.
            if (privatekey.matches("NONE")) {
                auth = false;
            } else {
                auth = true;
            }
            final boolean auth2 = auth;
            // A table name cannot be a bound parameter, so it is built as text: username alpha and
            // vehicle 3 give gps.alpha3, while the nine values are bound on each run.
            final String q = "insert into gps." + username + String.valueOf(veh) + " (lat, lon, alt, sat, speed, hdop, date, time, auth) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
            // One statement serves every run of the task; each run rebinds all nine parameters
            // before execute.
            final PreparedStatement ps = con.prepareStatement(q);
            // new Timer() starts a non-daemon thread, which keeps the process alive after main
            // returns.
            Timer tmr = new Timer();
            TimerTask t = new TimerTask() {

                @Override
                public void run() {
                    try {
                        // GPSconnector's fields start at 0, so both still being 0 means it has
                        // parsed no valid sentence and no row is written.
                        if (gps.getLatitude() == 0 && gps.getLongtitude() == 0) {
                            return;//no position from the receiver yet
                        }
                        String latitude = rsa.encrypt(String.valueOf(gps.getLatitude()));
                        String longtitude = rsa.encrypt(String.valueOf(gps.getLongtitude()));

                        // The encrypted text becomes bytes in the platform default charset and is
                        // stored as blobs in the first two columns.
                        byte[] lati = latitude.getBytes();
                        byte[] longt = longtitude.getBytes();
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(lati);
                        ByteArrayInputStream byteArrayInputStream1 = new ByteArrayInputStream(longt);
                        ps.setBlob(1, byteArrayInputStream);
                        ps.setBlob(2, byteArrayInputStream1);

                        ps.setDouble(3, gps.getAltitude());
                        ps.setInt(4, gps.getNumberOfSatelites());
                        ps.setDouble(5, gps.getSpeed());
                        ps.setDouble(6, gps.getHDOP());
                        // Date and time come from the local clock at insert, not from the GPS
                        // sentence.
                        Calendar now = Calendar.getInstance();
                        ps.setDate(7, new Date(now.getTimeInMillis()));
                        ps.setTime(8, new Time(now.getTimeInMillis()));
                        ps.setBoolean(9, auth2);
                        ps.execute();
                        } catch (SQLException ex) {
                        Logger.getLogger(GPSTransmitter.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (ForeignPublicKeyIsNull ex) {
                        Logger.getLogger(GPSTransmitter.class.getName()).log(Level.SEVERE, null, ex);
                        } catch (UnsupportedEncodingException ex) {
                        Logger.getLogger(GPSTransmitter.class.getName()).log(Level.SEVERE, null, ex);
                        }catch (NoSuchAlgorithmException ex){
                        Logger.getLogger(GPSTransmitter.class.getName()).log(Level.SEVERE, null, ex);
                        }catch (NoSuchPaddingException ex){
                        Logger.getLogger(GPSTransmitter.class.getName()).log(Level.SEVERE, null, ex);
                        }catch (InvalidKeyException ex){
                        Logger.getLogger(GPSTransmitter.class.getName()).log(Level.SEVERE, null, ex);
                        }catch (IllegalBlockSizeException ex){
                        Logger.getLogger(GPSTransmitter.class.getName()).log(Level.SEVERE, null, ex);
                        }catch (BadPaddingException ex){
                        Logger.getLogger(GPSTransmitter.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        }

            };
            // The first run is immediate, then one every refresh milliseconds; at fixed rate, runs
            // that start late are followed by quicker ones to keep the schedule.
            tmr.scheduleAtFixedRate(t, 0, refresh);
        } catch (NoSuchPortException ex) {
            System.out.println("There is no GPS device on that port.");
            System.exit(1);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(GPSTransmitter.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(1);
        } catch (SQLException ex) {
            Logger.getLogger(GPSTransmitter.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(1);
        } catch (UnknownHostException ex) {
            Logger.getLogger(GPSTransmitter.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(1);
        } catch (IOException ex) {
            Logger.getLogger(GPSTransmitter.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(1);
        } catch (Exception ex){
             Logger.getLogger(GPSTransmitter.class.getName()).log(Level.SEVERE, null, ex);
             System.exit(1);
        }
    }

    private void typePassword() {
        Console console = System.console();
        char[] pass = console.readPassword("Password: ");
        password = String.valueOf(pass);
    }

    /**
     * Reads gps.conf as a properties file and checks the numeric settings, exiting with status 1
     * on any problem; a missing numeric key makes parseInt or parseLong throw, which the last
     * handler reports as a bad value.
     */
    private void loadConfigurationFile() {
        Properties properties = new Properties();
        try {
            String filename = System.getProperty("user.home") + System.getProperty("file.separator") + "gps.conf";

            System.out.println(filename);
            File fn = new File(filename);
            if (!fn.exists()) {
                System.out.println("Configuration file must be in the " + System.getProperty("user.home") + " folder.");
                System.exit(1);
            }
            FileReader reader = new FileReader(filename);
            properties.load(reader);
            reader.close();
            keyserver_port = Integer.parseInt(properties.getProperty("keyserver_port"));
            keyserver_hostname = properties.getProperty("keyserver_hostname");
            gps_port = properties.getProperty("gps_port");
            gps_baud = Integer.parseInt(properties.getProperty("gps_baud"));
            username = properties.getProperty("username");
            gps_bits = Integer.parseInt(properties.getProperty("gps_bits"));
            gps_stopbits = Integer.parseInt(properties.getProperty("gps_stopbits"));
            gps_parity = Integer.parseInt(properties.getProperty("gps_parity"));
            veh = Integer.parseInt(properties.getProperty("number_of_vehicle"));
            refresh = Long.parseLong(properties.getProperty("refresh"));
            // The checks below accept only the listed values, which go unchanged to
            // setSerialPortParams.
            if (keyserver_port > 65535 || keyserver_port < 1) {
                System.out.println("Port range is 1 - 65535. Please change the configurations.");
                System.exit(1);
            }
            if (gps_baud != 300 && gps_baud != 600 && gps_baud != 1200 && gps_baud != 1800 && gps_baud != 2400 && gps_baud != 3600 && gps_baud != 4800 && gps_baud != 7200 && gps_baud != 9600 && gps_baud != 14400 && gps_baud != 19200 && gps_baud != 28800 && gps_baud != 38400 && gps_baud != 57600) {
                System.out.println("gps_baud must be onw of these: {300, 600, 1200, 1800, 2400, 3600, 4800, 7200, 9600, 14400, 19200, 28800, 38400, 57600}");
                System.exit(1);
            }
            if (gps_bits != 5 && gps_bits != 6 && gps_bits != 7 && gps_bits != 8) {
                System.out.println("gps_bits must be one of these {5,6,7,8}");
                System.exit(1);
            }
            if (gps_stopbits != 1 && gps_stopbits != 2 && gps_stopbits != 3) {
                System.out.println("gps_stopbits must be one of these {1 for 1 , 2 for 2 , 3  for 1.5}");
                System.exit(1);
            }
            //NONE=0,ODD=1,EVEN=2,SPACE=4,MARK=3
            if (gps_parity != 1 && gps_parity != 2 && gps_parity != 3 && gps_parity != 0 && gps_parity != 4) {
                System.out.println("gps_parity={NONE=0,ODD=1,EVEN=2,SPACE=4,MARK=3}");
                System.exit(1);
            }

        } catch (IOException e) {
            System.out.println("error loading configuration file");
            System.exit(1);
        }
        catch (Exception e) {
            System.out.println("Error loading configuration file.Check the configuration values.");
            System.exit(1);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // The constructor does all the work; main returns while the timer thread keeps running.
        new GPSTransmitter();
    }
}
