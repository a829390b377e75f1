/*
 * Round-trip tests of the RSA and Symmetric classes: key strings rebuild working ciphers,
 * encrypting needs a foreign public key set first, and bad Symmetric input yields null rather than
 * an exception.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CryptoTest {

    @Test
    public void anRsaKeyPairRestoredFromItsStringsDecryptsWhatWasEncryptedToItsPublicKey() throws Exception {
        RSA made = new RSA("RSA", 512, "RSA/ECB/NoPadding");
        // Built only from the first instance's key strings, so success shows those strings carry
        // the whole pair.
        RSA restored = new RSA(made.getPublicKey(), made.getPrivateKey(), "RSA", 512, "RSA/ECB/NoPadding");
        RSA sender = new RSA();
        sender.setForeignPublicKey(made.getPublicKey());
        // trim drops any characters at or below space around the decrypted text before it is
        // compared.
        assertEquals("37.97", restored.decrypt(sender.encrypt("37.97")).trim());
    }

    @Test(expected = ForeignPublicKeyIsNull.class)
    public void encryptingWithNoForeignKeySetIsRefused() throws Exception {
        new RSA().encrypt("37.97");
    }

    @Test
    public void aSymmetricMadeFromAnothersKeyDecryptsItsText() {
        Symmetric made = new Symmetric();
        Symmetric restored = new Symmetric(made.getKeyStringInBase64());
        assertEquals("P:key", restored.decrypt(made.encrypt("P:key")));
    }

    @Test
    public void corruptedTextDecryptsToNull() {
        assertNull(new Symmetric().decrypt("AAAA"));
    }
}
