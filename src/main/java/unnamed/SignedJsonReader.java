/*
 * Reads a signed, encrypted JSON document. The input holds a 4-byte big-endian signature length,
 * then the RSA signature, then the AES-encrypted payload. The signature is checked over the
 * encrypted bytes with SHA1withRSA and the embedded public key. Only after that is the payload
 * decrypted with AES/CBC/PKCS5Padding and parsed as UTF-8 JSON. The key, IV and public key come
 * from public methods that a subclass can override.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SignedJsonReader {

    public byte[] getAesKey() {
        return new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
    }

    /**
     * CBC needs a 16-byte IV, the AES block size.
     */
    public byte[] getAesIv() {
        return new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
    }

    /**
     * Reads the entire stream into memory and closes it, then parses. Any verification, decryption
     * or JSON failure propagates as an exception.
     */
    public JSONObject readSignedJson(InputStream is) throws Exception {
        return parseSignedJson(readAll(is));
    }

    /**
     * For 300 bytes of data with a length prefix of 256, the signature takes 256 bytes and the
     * encrypted part 300 - 256 - 4 = 40. The guard rejects any length that would leave no
     * encrypted bytes. Verification runs before decryption, so data that fails the check is never
     * decrypted.
     */
    public JSONObject parseSignedJson(byte[] data) throws Exception {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        int signatureLength = dis.readInt();
        if (signatureLength >= data.length - 4) {
            throw new SignatureException("Invalid signature");
        }
        byte[] signature = new byte[signatureLength];
        byte[] encoded = new byte[((data.length - signatureLength) - 4)];
        dis.readFully(signature);
        dis.readFully(encoded);
        dis.close();
        if (verifySignature(encoded, signature)) {
            return new JSONObject(new String(decrypt(encoded), "UTF8"));
        }
        throw new SignatureException("Invalid signature");
    }

    /**
     * Copies in 1 KB chunks until read returns -1; the stream is closed even when reading fails.
     */
    protected byte[] readAll(InputStream is) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            byte[] chunk = new byte[1024];
            while (true) {
                int read = is.read(chunk);
                if (read <= 0) {
                    break;
                }
                buffer.write(chunk, 0, read);
            }
        } finally {
            FileUtils.closeQuietly(is);
        }
        return buffer.toByteArray();
    }

    /**
     * The signature covers the encrypted payload, not the decrypted text.
     */
    private boolean verifySignature(byte[] data, byte[] signatureBytes) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(getPublicKey());
        signature.update(data);
        return signature.verify(signatureBytes);
    }

    private byte[] decrypt(byte[] data) throws Exception {
        SecretKeySpec key = new SecretKeySpec(getAesKey(), "AES");
        IvParameterSpec iv = new IvParameterSpec(getAesIv());
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Mode 2 is Cipher.DECRYPT_MODE. doFinal strips the PKCS5 padding and throws if the
        // padding is invalid.
        cipher.init(2, key, iv);
        return cipher.doFinal(data);
    }

    /**
     * Builds the RSA verification key on every call from the embedded modulus and the public
     * exponent 65537.
     */
    public PublicKey getPublicKey() throws Exception {
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(new BigInteger("859254369434610318582657618257169599892747214557494561072879426219851042365039474758252319756232516100430157178734188987917021985888741119296187093922507598418003864600516183265075532692253753853812543450875770162640370671636228181582271659317122844728765343410434386197405801137042471644305722998758099334794484922133034815949162305292799328585697918293100226468959970188716024560988727754489622273829525630083263924310724015749455404592406784021923462420461538345694514834815191067399130868013522884204954093163405188584265237524693117803429328459955524813617935283010662968808571293173737215244799069692246189492492099433004009327503655882166926970204703062073092290071733476798604160115977578725827869166774341117671323727154909665395717307427108705103549022676451109967168740891645506783562047354885303637275179889235514163017746055256099477194407279363237618066629745730896056295607650916379550388248811682839946970719097046185849242495512537817619800477922989665113127089472351479913118475934477096691315689793409081908011741567867947955139361212199889498811138198361657861033801446199841435077422358492295888017504884288635501003311496462096891030778714020170196621893163091723384374179250174684297964122212363430284943806389"), new BigInteger("65537"));
        return KeyFactory.getInstance("RSA").generatePublic(keySpec);
    }
}
