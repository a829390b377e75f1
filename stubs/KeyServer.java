/*
 * Stand-in for the key server, which is not part of this repository.
 * It speaks the server's side of the protocol that KeyClientProtocol answers,
 * with the project's own RSA and Symmetric classes, for the users in a file
 * (stubs/users.txt by default). Each user's vehicle key pair (RSA, 512 bits)
 * is made once at start, so every login of that user gets the same keys.
 * Start: java -cp target/classes stubs/KeyServer.java <port> [users file]
 */
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeyServer {

    // per user: password, then the reply "P:<public>P:<private>P:<db password>P:<db host>P:<vehicles>"
    private final Map<String, String[]> users = new HashMap<>();

    KeyServer(String usersFile) throws Exception {
        for (String line : Files.readAllLines(Paths.get(usersFile))) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 5 || f[0].startsWith("#")) {
                continue;
            }
            RSA vehicle = new RSA("RSA", 512, "RSA/ECB/NoPadding");
            users.put(f[0], new String[]{f[1], "P:" + vehicle.getPublicKey() + "P:" + vehicle.getPrivateKey()
                + "P:" + f[2] + "P:" + f[3] + "P:" + f[4]});
        }
    }

    void serve(Socket socket) throws Exception {
        InputStreamReader is = new InputStreamReader(socket.getInputStream());
        OutputStreamWriter os = new OutputStreamWriter(socket.getOutputStream());
        RSA rsa = new RSA();
        Symmetric aes = null;
        String[] user = null;
        char[] incomming = new char[3000];
        for (int n = is.read(incomming); n > 0; n = is.read(incomming)) {
            String line = new String(incomming, 0, n).trim();
            String protocol = line.substring(0, 2);
            String data = line.substring(2);
            String answer;
            if (protocol.equals("1:")) {
                answer = "1:";
            } else if (protocol.equals("2:")) {
                rsa.setForeignPublicKey(data);
                answer = "2:" + rsa.getPublicKey();
            } else if (protocol.equals("3:")) {
                String message = rsa.decrypt(data).trim();
                String reply = "7:";
                if (message.startsWith("4:") && users.containsKey(message.substring(2))) {
                    user = users.get(message.substring(2));
                    reply = "6:";
                } else if (message.startsWith("5:") && user != null && user[0].equals(message.substring(2))) {
                    aes = new Symmetric();
                    reply = "8:" + aes.getKeyStringInBase64();
                }
                answer = "3:" + rsa.encrypt(reply);
            } else if (protocol.equals("0:") && aes != null) {
                answer = "0:" + aes.encrypt(user[1]);
            } else {
                break;
            }
            os.write(answer);
            os.flush();
        }
    }

    public static void main(String[] args) throws Exception {
        KeyServer server = new KeyServer(args.length > 1 ? args[1] : "stubs/users.txt");
        ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]));
        System.out.println("Key server stand-in listening on port " + args[0]);
        while (true) {
            try (Socket socket = listener.accept()) {
                server.serve(socket);
            } catch (Exception ex) {
                Logger.getLogger(KeyServer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
