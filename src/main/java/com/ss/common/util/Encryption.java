package com.ss.common.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds its Builder by reference. Calling setters on that builder after build changes this
 * object's behaviour.
 */
public class Encryption {
    private final Builder builder;

    private Encryption(Builder builder) {
        this.builder = builder;
    }

    /**
     * Create an encryption object with default settings.
     *
     * @param password your password, you should hold this in secret
     * @param salt     your salt, you should hold this in secret
     * @param iv       your initial vector, you should hold this in secret
     * @return the encryption object
     */
    public static Encryption create(String password, String salt, byte[] iv) {
        // Returns null when the PRNG algorithm is unavailable, so callers must check for null.
        try {
            return Builder.create(password, salt, iv).build();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    private SecretKey deriveKey(char[] password) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
        // PBEKeySpec takes the key size in bits, so 128 yields a 16-byte key. The salt is encoded
        // with the builder's charset.
        KeySpec spec = new PBEKeySpec(
                password,
                builder.getSalt().getBytes(builder.getCharset()),
                builder.getIterationCount(),
                builder.getKeySize()
        );

        SecretKeyFactory factory = SecretKeyFactory.getInstance(builder.getKeyFactoryAlgorithm());
        SecretKey key = factory.generateSecret(spec);

        // Re-wrapped under keyAlgorithm so the cipher accepts the key as an AES key and not a
        // PBKDF2 one.
        return new SecretKeySpec(key.getEncoded(), builder.getKeyAlgorithm());
    }

    public static String encryptDefault(String data) {
        return Encryption.create("PASSWORD_PLACEHOLDER", "SALT_PLACEHOLDER", new byte[16])
                .encryptSafely(data);
    }

    private char[] digestToChars(String data) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(builder.getDigestAlgorithm());
        digest.update(data.getBytes(builder.getCharset()));
        // Without NO_WRAP, Android's Base64 ends the text with a newline. A SHA1 digest becomes 27
        // characters plus that newline, and all of it is key material. Changing these flags
        // changes every derived key.
        return Base64.encodeToString(digest.digest(), Base64.NO_PADDING).toCharArray();
    }

    public String encrypt(String data) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Null input gives null output, not an exception.
        if (data == null) {
            return null;
        }

        // the key is derived from a digest of the password
        SecretKey key = deriveKey(digestToChars(builder.getPassword()));

        // Key derivation repeats on every call; nothing is cached.
        byte[] dataBytes = data.getBytes(builder.getCharset());

        Cipher cipher = Cipher.getInstance(builder.getCipherTransformation());
        // For CBC the IV must be exactly 16 bytes. Any other length throws
        // InvalidAlgorithmParameterException.
        cipher.init(Cipher.ENCRYPT_MODE, key, builder.getIvSpec(), builder.getRandom());
        // PKCS5 pads up to whole 16-byte blocks. For example, 5 bytes become 16 and an empty
        // string also becomes 16.
        byte[] encrypted = cipher.doFinal(dataBytes);

        // Base64.DEFAULT wraps lines and adds a trailing newline. For example, 16 bytes give 24
        // characters plus a newline.
        return Base64.encodeToString(encrypted, builder.getBase64Flags());
    }

    /**
     * Encrypt that ignore all errors, if any error happened, this will return null
     *
     * @param data raw string
     * @return encrypted string
     */
    public String encryptSafely(String data) {
        // A null return means either null input or a failure, and callers cannot tell which.
        try {
            return encrypt(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The builder of {@link Encryption}
     */
    public static class Builder {

        /**
         * The character coding
         */
        private String charset;

        /**
         * algorithm of factory to create key
         */
        private String keyFactoryAlgorithm;

        /**
         * iteration count
         */
        private int iterationCount;

        /**
         * the salt
         */
        private String salt;

        /**
         * the password
         */
        private String password;

        /**
         * key size
         */
        private int keySize;

        /**
         * The IV parameter
         */
        private byte[] iv;

        /**
         * Algorithm to help generate key
         */
        private String keyAlgorithm;

        /**
         * Cipher algorithm
         */
        private String cipherTransformation;

        /**
         * Pseudo-random generator algorithm
         */
        private String prngAlgorithm;

        /**
         * random generator
         */
        private SecureRandom random;

        /**
         * iv spec
         */
        private IvParameterSpec ivSpec;

        /**
         * hash algorithm for the password digest
         */
        private String digestAlgorithm;

        /**
         * Base64 flags
         */
        private int base64Flags;

        /**
         * Every value here affects the key or the cipher. Data encrypted under one set of settings
         * cannot be decrypted under a different set.
         */
        public static Builder create(String password, String salt, byte[] iv) {
            return new Builder()

                    .setIv(iv)
                    .setPassword(password)
                    .setSalt(salt)

                    .setKeySize(128)
                    .setKeyAlgorithm("AES")
                    .setCharset("UTF8")
                    .setIterationCount(1)
                    .setDigestAlgorithm("SHA1")
                    .setBase64Flags(Base64.DEFAULT)
                    .setCipherTransformation("AES/CBC/PKCS5Padding")
                    .setPrngAlgorithm("SHA1PRNG")
                    .setKeyFactoryAlgorithm("PBKDF2WithHmacSHA1")
                    ;
        }

        private String getCharset() {
            return charset;
        }

        private String getCipherTransformation() {
            return cipherTransformation;
        }

        private String getKeyAlgorithm() {
            return keyAlgorithm;
        }

        private int getBase64Flags() {
            return base64Flags;
        }

        private String getKeyFactoryAlgorithm() {
            return keyFactoryAlgorithm;
        }

        private String getSalt() {
            return salt;
        }

        private String getPassword() {
            return password;
        }

        private int getKeySize() {
            return keySize;
        }

        private int getIterationCount() {
            return iterationCount;
        }

        private String getPrngAlgorithm() {
            return prngAlgorithm;
        }

        private byte[] getIv() {
            return iv;
        }

        private SecureRandom getRandom() {
            return random;
        }

        private IvParameterSpec getIvSpec() {
            return ivSpec;
        }

        private String getDigestAlgorithm() {
            return digestAlgorithm;
        }

        public Builder setBase64Flags(int base64Flags) {
            this.base64Flags = base64Flags;
            return this;
        }

        public Builder setCharset(String charset) {
            this.charset = charset;
            return this;
        }

        public Builder setRandom(SecureRandom random) {
            this.random = random;
            return this;
        }

        /**
         * Sets the IV parameter spec.
         *
         * @param ivSpec the IV parameter spec.
         * @return the builder
         */
        public Builder setIvSpec(IvParameterSpec ivSpec) {
            this.ivSpec = ivSpec;
            return this;
        }

        /**
         * Sets the IV parameter.
         *
         * @param iv the IV parameter.
         * @return the builder
         */
        public Builder setIv(byte[] iv) {
            this.iv = iv;
            return this;
        }

        /**
         * Returns a {@link Encryption} with {@link Builder} configuration.
         *
         * @return the encryption instance
         * @throws NoSuchAlgorithmException if specific prng is bad
         */
        public Encryption build() throws NoSuchAlgorithmException {
            // Overwrites any random or ivSpec set earlier.
            setRandom(SecureRandom.getInstance(getPrngAlgorithm()));
            // IvParameterSpec copies the array, so later changes to iv have no effect. A null iv
            // throws here.
            setIvSpec(new IvParameterSpec(getIv()));
            return new Encryption(this);
        }

        /**
         * Sets the key size.
         *
         * @param keySize the key size.
         * @return the builder
         */
        public Builder setKeySize(int keySize) {
            this.keySize = keySize;
            return this;
        }

        /**
         * Sets the cipher transformation.
         *
         * @param cipherTransformation the cipher transformation.
         * @return the builder
         */
        public Builder setCipherTransformation(String cipherTransformation) {
            this.cipherTransformation = cipherTransformation;
            return this;
        }

        /**
         * Sets the iteration count.
         *
         * @param iterationCount the iteration count.
         * @return the builder
         */
        public Builder setIterationCount(int iterationCount) {
            this.iterationCount = iterationCount;
            return this;
        }

        /**
         * Sets the Key algorithm, to help generate key from password.
         *
         * @param keyAlgorithm the key algorithm.
         * @return the builder
         */
        public Builder setKeyAlgorithm(String keyAlgorithm) {
            this.keyAlgorithm = keyAlgorithm;
            return this;
        }

        /**
         * Sets the key factory algorithm.
         *
         * @param keyFactoryAlgorithm the key factory algorithm.
         * @return the builder
         */
        public Builder setKeyFactoryAlgorithm(String keyFactoryAlgorithm) {
            this.keyFactoryAlgorithm = keyFactoryAlgorithm;
            return this;
        }

        /**
         * Sets the salt.
         *
         * @param salt the salt.
         * @return the builder
         */
        public Builder setSalt(String salt) {
            this.salt = salt;
            return this;
        }

        /**
         * Sets the password String
         *
         * @param password the password
         * @return the builder
         */
        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * Sets the prng algorithm.
         *
         * @param prngAlgorithm the prng algorithm.
         * @return the builder
         */
        public Builder setPrngAlgorithm(String prngAlgorithm) {
            this.prngAlgorithm = prngAlgorithm;
            return this;
        }

        /**
         * Sets the digest algorithm.
         *
         * @param digestAlgorithm the digest algorithm.
         * @return the builder
         */
        public Builder setDigestAlgorithm(String digestAlgorithm) {
            this.digestAlgorithm = digestAlgorithm;
            return this;
        }

    }

    /**
     * Callback that received when you try to encrypt the data
     */
    public interface Callback {
        /**
         * Called only with a non-null result.
         */
        void onSuccess(String result);

        void onError(Exception e);
    }
}
