/*
 * Wraps one AES key and one Cipher object for turning UTF-8 text into MIME Base64 ciphertext and
 * back. The no-argument constructor generates a new key through createKey. The String constructor
 * rebuilds a key from text produced by getKeyStringInBase64 through restoreKey. Either path fills
 * skeySpec, outputKeyString and cipher, which encrypt and decrypt then use through do_encryption
 * and do_decryption. Checked exceptions are logged and come back as null, while unchecked ones
 * propagate.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

// AES helper; an instance built from another's getKeyStringInBase64() shares its key
public class Symmetric {
       /**
        * The algorithm name also picks the Cipher, and plain "AES" takes the provider's default
        * mode and padding.
        */
       private String algorithm="AES";
       private int bits_key=128;
       /**
        * Only createKey sets skey, so it stays null after restoreKey; the cipher always uses
        * skeySpec instead.
        */
       private javax.crypto.SecretKey skey;//no need to encode skey as it is just for system usage purposes and not over air
       /**
        * Both do_encryption and do_decryption init the cipher with this key.
        */
       SecretKeySpec skeySpec;

       private byte[] Key_bytes;
       private String outputKeyString;
       private String inputKeyString;

       private byte[] data;
       private byte[] encrypted;
       private javax.crypto.Cipher cipher;

       public Symmetric(){
            
           this.createKey();
       }
       public Symmetric(String encoded64key)// this can be used to recover a key between two ends,
       //otherwise use void contructor object for data encryption
       {
           // restoreKey reads this field, so it has to be assigned first.
           this.inputKeyString=encoded64key;
           this.restoreKey();
            

       }

       private void createKey()
       {

           try {
               
               javax.crypto.KeyGenerator kgen=javax.crypto.KeyGenerator.getInstance(algorithm);
               // A 128-bit AES key is 16 bytes, and its Base64 text is 24 characters (6 groups of
               // 4).
               kgen.init(bits_key);
               this.skey=kgen.generateKey();
               this.Key_bytes= skey.getEncoded();
               //ready for encryption and decryption
               skeySpec = new SecretKeySpec(Key_bytes,algorithm);
               outputKeyString=java.util.Base64.getMimeEncoder().encodeToString(Key_bytes);// encode bytes to string
               // If either lookup throws, the exception is only logged and cipher stays null.
               cipher=javax.crypto.Cipher.getInstance(algorithm);//AES
             
           } catch (NoSuchPaddingException ex) {
               Logger.getLogger(Symmetric.class.getName()).log(Level.SEVERE, null, ex);
           } catch (NoSuchAlgorithmException ex) {
               Logger.getLogger(Symmetric.class.getName()).log(Level.SEVERE, null, ex);
           }



       }

       private void restoreKey()
       {
           try {
               // The MIME decoder skips line separators, so wrapped output from getMimeEncoder
               // decodes cleanly. Malformed text throws IllegalArgumentException, which isn't
               // caught here.
               byte[] dec64Key=java.util.Base64.getMimeDecoder().decode(inputKeyString);//decoding to bytes the encoded Key string

               // An empty decoded key makes this constructor throw IllegalArgumentException. A
               // wrong key length is only rejected later at cipher.init, where the
               // InvalidKeyException becomes a null result.
               javax.crypto.spec.SecretKeySpec keySpec=new javax.crypto.spec.SecretKeySpec(dec64Key, algorithm);
               //now get the raw bytes encoding of the key used in decoding so I can restore it in the future
               byte[] keyBytes=keySpec.getEncoded();

               skeySpec=keySpec;
               Key_bytes=keyBytes;

               // Re-encoding gives getKeyStringInBase64 the encoder's own line layout, which may
               // differ from the input text but holds the same bytes.
               outputKeyString=java.util.Base64.getMimeEncoder().encodeToString(Key_bytes);
               cipher=javax.crypto.Cipher.getInstance(algorithm);
               
           } catch (NoSuchAlgorithmException ex) {
               Logger.getLogger(Symmetric.class.getName()).log(Level.SEVERE, null, ex);
           } catch (NoSuchPaddingException ex) {
               Logger.getLogger(Symmetric.class.getName()).log(Level.SEVERE, null, ex);
           }



       }

       public String getKeyStringInBase64()
       {
           return outputKeyString;
       }

       private byte[] do_encryption(byte[] data)
       {     
               try {
                   // The one cipher serves both directions, so it is initialised before every
                   // doFinal; otherwise the last mode set would stay in force.
                   cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                   return cipher.doFinal(data);
               } catch (IllegalBlockSizeException ex) {
                   Logger.getLogger(Symmetric.class.getName()).log(Level.SEVERE, null, ex);
               } catch (BadPaddingException ex) {
                   Logger.getLogger(Symmetric.class.getName()).log(Level.SEVERE, null, ex);
               } catch (InvalidKeyException ex) {
                   Logger.getLogger(Symmetric.class.getName()).log(Level.SEVERE, null, ex);
               }
               
           
           return null;
       }

       private byte[] do_decryption(byte[] data)
       {
           try {                  
                   cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                   // A wrong key or altered ciphertext shows up as one of the caught exceptions,
                   // and the caller sees null.
                   return cipher.doFinal(data);                    
               } catch (IllegalBlockSizeException ex) {
                   Logger.getLogger(Symmetric.class.getName()).log(Level.SEVERE, null, ex);
               } catch (BadPaddingException ex) {
                   Logger.getLogger(Symmetric.class.getName()).log(Level.SEVERE, null, ex);
               } catch (InvalidKeyException ex) {
                   Logger.getLogger(Symmetric.class.getName()).log(Level.SEVERE, null, ex);
               }


           return null;

       }

       public String encrypt(String data)
       {
           try {
               byte[] plainBytes=data.getBytes("UTF-8");
               byte []encrypted_bytes=do_encryption(plainBytes);
               // A null here means do_encryption caught a failure, so it is passed on instead of
               // being encoded.
               if (encrypted_bytes == null) {
                   return null;
               }
               return java.util.Base64.getMimeEncoder().encodeToString(encrypted_bytes);
           } catch (UnsupportedEncodingException ex) {
               Logger.getLogger(Symmetric.class.getName()).log(Level.SEVERE, null, ex);
           }
           return null;
       }

       public String decrypt(String data)
       {
           try {
               // Malformed Base64 throws IllegalArgumentException, which this catch doesn't cover.
               // The IOException catch handles the UnsupportedEncodingException that new String
               // can throw.
               byte[] enc64Bytes=java.util.Base64.getMimeDecoder().decode(data);
               byte[] decrypted_bytes=do_decryption(enc64Bytes);
               if (decrypted_bytes == null) {
                   return null;
               }
               return new String(decrypted_bytes,"UTF-8");
           } catch (IOException ex) {
               Logger.getLogger(Symmetric.class.getName()).log(Level.SEVERE, null, ex);
           }
           return null;

       }

}
