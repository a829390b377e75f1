/*
 * Logs in to a key server started once for the class and checks what KeyClient returns for the
 * right and for a wrong password.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

public class KeyClientTest {

    @ClassRule
    public static Stands stands = new Stands();
    private static int port;

    @Test
    public void theRightPasswordGetsTheVehiclesKeysAndTheDatabase() throws Exception {
        KeyClient kc = new KeyClient("127.0.0.1", port, "driver", "secret");
        assertEquals("dbsecret", kc.getDBpassword());
        assertEquals("127.0.0.1:3306/gps", kc.getDBHostName());
        assertEquals("7", kc.getVehicles());
        RSA vehicle = new RSA(kc.getPublicKey(), kc.getPrivateKey(), "RSA", 512, "RSA/ECB/NoPadding");
        // Encrypting to its own public key and decrypting with the private key shows the two
        // returned strings form one pair.
        vehicle.setForeignPublicKey(kc.getPublicKey());
        assertEquals("23.725", vehicle.decrypt(vehicle.encrypt("23.725")).trim());
    }

    @Test
    public void aWrongPasswordGetsNothing() throws Exception {
        KeyClient kc = new KeyClient("127.0.0.1", port, "driver", "wrong");
        assertNull(kc.getPublicKey());
        assertNull(kc.getPrivateKey());
        assertNull(kc.getDBpassword());
        assertNull(kc.getDBHostName());
    }

    @BeforeClass
    public static void startKeyServer() throws Exception {
        port = stands.keyServer();
    }
}
