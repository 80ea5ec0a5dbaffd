package dead.biathlonity.config;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The debug password as stored in the config: a salted PBKDF2 hash, never the password itself.
 * Salt and hash are Base64. Hashing is slow on purpose, so create and verify run off the server
 * thread.
 */
public record DebugPassword(String algorithm, int iterations, String salt, String hash) {
    public static final DebugPassword NONE = new DebugPassword("", 0, "", "");

    private static final String ALGORITHM = "PBKDF2WithHmacSHA256";
    private static final int ITERATIONS = 600_000;
    private static final int SALT_BYTES = 16;
    /**
     * 32 bytes is the SHA-256 output size; isSet accepts only a hash of exactly this length.
     */
    private static final int HASH_BYTES = 32;

    public static DebugPassword of(String algorithm, int iterations, String salt, String hash) {
        return new DebugPassword(algorithm, iterations, salt, hash);
    }

    /** Hashes a new password with a fresh random salt. */
    public static DebugPassword create(String raw) {
        byte[] salt = new byte[SALT_BYTES];
        // A fresh salt is used for every call, so the same password hashes differently each time.
        new SecureRandom().nextBytes(salt);
        Base64.Encoder base64 = Base64.getEncoder();
        // The iteration count is stored with the hash and verify reuses it, so changing ITERATIONS
        // still leaves older passwords verifiable.
        return new DebugPassword(ALGORITHM, ITERATIONS, base64.encodeToString(salt),
                base64.encodeToString(derive(raw, salt, ITERATIONS)));
    }

    /** True only for a complete password of the supported algorithm; never throws. */
    public boolean isSet() {
        if (!ALGORITHM.equals(algorithm)) {
            return false;
        }
        try {
            // Malformed Base64 throws IllegalArgumentException, which is caught below.
            return Base64.getDecoder().decode(salt).length > 0
                    && Base64.getDecoder().decode(hash).length == HASH_BYTES;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Recomputes the hash for {@code raw} and compares it in constant time. */
    public boolean verify(String raw) {
        // A null input or an unset password never matches, and no hash is computed for it.
        if (raw == null || !isSet()) {
            return false;
        }
        Base64.Decoder base64 = Base64.getDecoder();
        byte[] actual = derive(raw, base64.decode(salt), iterations);
        return MessageDigest.isEqual(actual, base64.decode(hash));
    }

    private static byte[] derive(String raw, byte[] salt, int iterations) {
        // The key length is in bits: 32 × 8 = 256.
        PBEKeySpec spec = new PBEKeySpec(raw.toCharArray(), salt, iterations, HASH_BYTES * 8);
        try {
            return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Cannot hash debug password", e);
        } finally {
            // The password chars held by the spec are cleared even when hashing throws.
            spec.clearPassword();
        }
    }
}
