/*
 * Fetches a user's keys and database details from a key server over TCP. The constructor sends 1:,
 * then passes each received message to KeyClientProtocol and writes its answer back. This goes on
 * until either side sends 9: or the stream ends. The protocol's result string is then split into
 * the values the getters return, which stay null if no result arrived.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class KeyClient {

    private String KeyServerHost;
    private String plirofories = null;
    private int port;
    private Socket socket;
    private String TelikoPublic;
    private String TelikoPrivate;
    private String TelikoBase;
    private String TelikoMysql;
    private String TelikoVeh;
    InputStreamReader is;
    OutputStreamWriter os;

    KeyClient(String KeyServerHost, int port,String username,String password) throws UnknownHostException, IOException {
        this.port = port;
        this.KeyServerHost = KeyServerHost;
        socket = new Socket(KeyServerHost, this.port);
        is = new InputStreamReader(socket.getInputStream());
        os = new OutputStreamWriter(socket.getOutputStream());
        // Each read fills at most 3000 chars and is taken as one whole message; trim strips the
        // zero chars left in the unused part of the buffer.
        char[] incomming = new char[3000];
        char[] outcomming = new char[3000];
        KeyClientProtocol pp = new KeyClientProtocol(username, password);
        String answer = "";
        outcomming = "1:".toCharArray();
        os.write(outcomming);
        os.flush();
        for (int tt = is.read(incomming); tt != -1; tt = is.read(incomming)) {
            String line = new String(incomming);
            line = line.trim();
            if (line.matches("9:")) {
                break;
            }
            
            answer = pp.answer(line);
            outcomming = answer.toCharArray();
            os.write(outcomming);
            os.flush();
            if (answer.matches("9:")) {
                break;
            }
            // Fresh zeroed buffers keep a shorter message from picking up the tail of a longer
            // earlier one.
            incomming = new char[3000];
            outcomming = new char[3000];
        }
        plirofories = pp.plirofories;
        if(plirofories != null){
        epeksergasia_pliroforion(plirofories);
        }
        socket.close();
    }

    public String getPublicKey(){
        return TelikoPublic;
    }

    public String getPrivateKey(){
        return TelikoPrivate;
    }

    public String getDBpassword(){
        return TelikoBase;
    }

    public String getDBHostName(){
        return TelikoMysql;
    }

    public String getVehicles(){
         return TelikoVeh;
    }

    /**
     * The data is split on P:, so it must start with that marker and hold at least five fields:
     * P:aP:bP:cP:dP:e gives an empty first element, then a to e in order. Fewer fields throw
     * ArrayIndexOutOfBoundsException out of the constructor.
     */
    private void epeksergasia_pliroforion(String data){

        String[] pin = data.split("P:");
        TelikoPublic = pin[1];
        TelikoPrivate = pin[2];
        TelikoBase = pin[3];
        TelikoMysql = pin[4];
        TelikoVeh = pin[5];

    }



}
