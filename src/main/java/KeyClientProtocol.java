/*
 * Gives the client's reply to each message of the key server exchange; a message is a
 * two-character code such as 2: followed by its data. On 1: it offers its own RSA public key, and
 * on 2: it stores the received key and sends the username encrypted. On 3: it decrypts the reply
 * and then sends the encrypted password, stops, or builds a Symmetric cipher from the data, and a
 * later 0: message is decrypted with that cipher into plirofories. Every error, unknown code or
 * finished exchange returns 9:, which ends the loop in KeyClient.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class KeyClientProtocol {


    private String TelikoPublic;
    private String TelikoPrivate;
    private String TelikoBase;
    private String TelikoMysql;
    private String username;
    private String password;
    private Symmetric aes;
    private RSA rsa;
    /**
     * Public so KeyClient can read it after the loop; it stays null unless a 0: message decrypts.
     */
    public String plirofories = null;

    KeyClientProtocol(String username,String password){
        this.username = username;
        this.password = password;
        try {
            // If this fails rsa stays null, and the first call on it lands in a catch that answers
            // 9:.
            rsa = new RSA();
        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(KeyClientProtocol.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String answer(String query){
        // The query must hold at least two characters; the rest, possibly empty, is the data.
        String protocol = query.substring(0, 2);
        String data = query.substring(2);
        if(protocol.matches("1:")){
           try {
                return "2:"+rsa.getPublicKey();
            } catch (Exception ex) {
                return "9:";
            }
        }else if(protocol.matches("2:")){
            try {
                rsa.setForeignPublicKey(data);
            } catch (InvalidKeySpecException ex) {
               Logger.getLogger(KeyClientProtocol.class.getName()).log(Level.SEVERE, null, ex);
                return "9:";
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(KeyClientProtocol.class.getName()).log(Level.SEVERE, null, ex);
                return "9:";
            } catch (IOException ex) {
                Logger.getLogger(KeyClientProtocol.class.getName()).log(Level.SEVERE, null, ex);
                return "9:";
            } catch (Exception ex){
                return "9:";
            }
             String enc;
            try {
                // Inner code 4: marks the username inside the encrypted text, and the reply goes
                // out under code 3:.
                enc = rsa.encrypt("4:" + username);
            } catch (ForeignPublicKeyIsNull ex) {
                Logger.getLogger(KeyClientProtocol.class.getName()).log(Level.SEVERE, null, ex);
                return "9:";
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(KeyClientProtocol.class.getName()).log(Level.SEVERE, null, ex);
                return "9:";
            } catch (NoSuchAlgorithmException ex) {
                Logger.getLogger(KeyClientProtocol.class.getName()).log(Level.SEVERE, null, ex);
                return "9:";
            }  catch (NoSuchPaddingException ex) {
                Logger.getLogger(KeyClientProtocol.class.getName()).log(Level.SEVERE, null, ex);
                return "9:";
            } catch (InvalidKeyException ex) {
                Logger.getLogger(KeyClientProtocol.class.getName()).log(Level.SEVERE, null, ex);
                return "9:";
            } catch (IllegalBlockSizeException ex) {
                Logger.getLogger(KeyClientProtocol.class.getName()).log(Level.SEVERE, null, ex);
                return "9:";
            } catch (BadPaddingException ex) {
                Logger.getLogger(KeyClientProtocol.class.getName()).log(Level.SEVERE, null, ex);
                return "9:";
            } catch (Exception ex) {
                return "9:";
            }
            return "3:"+enc;
        }else if(protocol.matches("3:")){
            try {
                // Data under 3: is decrypted, trimmed, and read as a second two-character code
                // plus data.
                String data1 = rsa.decrypt(data);

                data1 = data1.trim();
                String protocol1 = data1.substring(0, 2);
                String data2 = data1.substring(2);
                if(protocol1.matches("6:")){
                    // Inner 6: asks for the password, which goes back encrypted with inner code
                    // 5:.
                    return "3:" + rsa.encrypt("5:" + password);
                }
                else if(protocol1.matches("7:"))
                    return "9:";
                else if(protocol1.matches("8:")){
                    // The key material from 8: is kept in aes for the following 0: message; a 0:
                    // before any 8: finds aes null and answers 9:.
                    aes = new Symmetric(data2);
                    return "0:";
                }else
                    return "9:";

            } catch (Exception ex) {
                return "9:";
            }
        }else if(protocol.matches("0:")){
 
            try {
                // On success control falls through to the final return, so 9: is sent and
                // KeyClient stops after reading plirofories.
                plirofories = aes.decrypt(data);
            } catch (Exception ex) {
                return "9:";
            }

            
        }
        return "9:";

    }


}
