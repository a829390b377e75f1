import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/*
How to Work with the RSA class?
1. You have three constructors: one restores a key pair from its String based
counterparts (only keys made with the same parameters are compatible, e.g. RSA/ECB/NoPadding),
one creates a new key pair from the given parameters, and the default constructor with NO PARAMETERS,
whose default parameters are {"RSA","RSA/ECB/NoPadding",1024}.
Please see description for Algorithm, method transformation, and numBits.

2. Use getter methods to obtain publicKey or PrivateKey.

3. Distribute PublicKey spread around, and use setForeignPublicKey, to set the key.
This is just a way to add public key to the system, we won't keep a link of names to keys
#ForeignPublicKey definitely means foreign public key.

4. Use the Encrypt method to encrypt plain text message using the SET ForeignPublicKey. If no
foreign key exists, there will be an exception called ForeignPublicKeyIsNull.


5. Use the Decrypt method to decrypt your cipher text message using your OWN PrivateKey.
*/
public class RSA {

    private String Algorithm;//key algorithm, e.g. 'RSA'
    private String xform;//transformation see Cipher documentation for details
    private int numBits;//Bits of keys
    private RSAPrivateKey privateKey;//decrypt using this key, encrypted by public key
    private RSAPublicKey publicKey;//encrypt using this key, decrypted by private key ( THIS CAN BE STORED)
    private RSAPublicKey foreignPublicKey = null;//this the public key of the receiver, it must be put to excplicitly

    private Cipher cipher;//please read Cipher object documentation, source of encryption and decryption

    //This constructor creates a new key pair from the given parameters
    //Note that once you generate keypair USE them as they are NEVER re-create keys
    //Always use getPublicKey() or getPrivateKey() to get one string sequence
    public RSA(String Algorithm,int numOfBits,String xform ) throws NoSuchAlgorithmException {
        this.Algorithm=Algorithm;

         this.numBits=numOfBits;

        this.xform=xform;
        createKeyPair();

    }

    public RSA() throws NoSuchAlgorithmException
    {
        this("RSA", 1024, "RSA/ECB/NoPadding");
    }

    //This is a constructor for re-loading service, this services needs all parameters; PrivateKey may be "NONE"
    //Note that once you generate keypair USE them as they are NEVER re-create keys
    //Always use getPublicKey() or getPrivateKey() to get one string sequence
    public RSA(String publicKey, String PrivateKey, String Algorithm, int numOfBits, String xform) throws InvalidKeySpecException, NoSuchAlgorithmException, IOException
    {

        this.Algorithm = Algorithm;

        this.numBits = numOfBits;

        this.xform = xform;

        //Here we need to recover keys after they have been created and pulled over
        restoreKeyPair(publicKey, PrivateKey);

    }
//public RSA() gives (Algorithm="RSA", numBits=1024, xform="RSA/ECB/NoPadding")

    //generate the keypair, once created use getPublicKey something
    private void createKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance(Algorithm);
        keyGen.initialize(numBits);
        KeyPair keyPair = keyGen.genKeyPair();

        privateKey = (RSAPrivateKey) keyPair.getPrivate();
        //Can be stored in file and reloaded in ONCE program is used, or transmit it
        publicKey = (RSAPublicKey) keyPair.getPublic();

    }

    //Here we have to restore RSA keypair by given parameters ONCE
    private void restoreKeyPair(String publicKey, String privateKey) throws InvalidKeySpecException, NoSuchAlgorithmException, IOException {
        byte enc64pub[];
        byte enc64pri[];
        //decode the public key element
        enc64pub = java.util.Base64.getMimeDecoder().decode(publicKey);

        enc64pri = java.util.Base64.getMimeDecoder().decode(privateKey);

        //after decodeing them from string sequence we get the original key bytes

        KeyFactory keyFactory = KeyFactory.getInstance(Algorithm);

        EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(enc64pub);//encoding is needed
        this.publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);

        //If there is no private key then ignore it
        if (privateKey.matches("NONE")) {
            return;//return to previous method when only publicKey
        } else {
            PKCS8EncodedKeySpec privSpec = new PKCS8EncodedKeySpec(enc64pri);
            this.privateKey = (RSAPrivateKey) keyFactory.generatePrivate(privSpec);
        }

    }

    public String getPublicKey() {
        //Transmit this key over the air so others can encrypt payload using your public key
        //once it is encrypted using a public, it can't be decrypted by a public key
        //only by a private key

        //this returns key in bytes, which can only be changed to String...important
        byte[] publicKeyBytes = publicKey.getEncoded();

        //here we convert key pair bytes to string using BASE64 Encoder

        return java.util.Base64.getMimeEncoder().encodeToString(publicKeyBytes);
    }

    public String getPrivateKey() {
        //Never transmit to anybody, encryption if used programmatically
        if (privateKey != null) {
            //this returns key in bytes, which can only be changed to String...important
            byte[] privateKeyBytes = privateKey.getEncoded();

            //here we convert key pair bytes to string using BASE64 Encoder
            return java.util.Base64.getMimeEncoder().encodeToString(privateKeyBytes);
        } else {
            return "none";
        }

    }

    //Use this method once you are going to 'Transmit' cipher encypted payload using someone's public key
    //Important is to get someone public key from them ONLY!
    public void setForeignPublicKey(String foreignKey) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] dec64Key = java.util.Base64.getMimeDecoder().decode(foreignKey);

        KeyFactory keyFactory = KeyFactory.getInstance(Algorithm);

        EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(dec64Key);
        this.foreignPublicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);
    }

    //once payload is encypted using other's people's public key, only a private key belonging to them can decryt it
    // this function is used once you do need to transmit a payload where only other receipients/nodes must get the payload
    public String encrypt(String data) throws ForeignPublicKeyIsNull, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        if (foreignPublicKey == null) {
            throw new ForeignPublicKeyIsNull("Foreign PublicKey is null. Use setForeignPublicKey method to set it up.");
        }

        byte[] plainBytes = data.getBytes("UTF-8");

        cipher = javax.crypto.Cipher.getInstance(xform);
        cipher.init(Cipher.ENCRYPT_MODE, foreignPublicKey);

        byte[] encryptedBytes = cipher.doFinal(plainBytes);

        return java.util.Base64.getMimeEncoder().encodeToString(encryptedBytes);

    }

    //use this method once you have received an encrypted payload and you want to decrypt it
    public String decrypt(String data) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {

        byte[] dec64data;
        dec64data = java.util.Base64.getMimeDecoder().decode(data);

        cipher = javax.crypto.Cipher.getInstance(xform);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        byte[] decryptedBytes = cipher.doFinal(dec64data);

        return new String(decryptedBytes, "UTF-8");

    }

}
