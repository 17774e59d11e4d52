package auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import app.panel.web.Credentials;

/**
 * The remembered login. "v1" holds Base64(IV 12 bytes + AES-GCM ciphertext of user, NUL, password)
 * under a key kept in the AndroidKeyStore; "son_kullanici" holds the last user name.
 */
public final class IdentityStore {
    private static final String KEY_ALIAS = "ixmeren_kimlik";

    public final SharedPreferences preferences;

    public IdentityStore(Context context) {
        this.preferences = context.getSharedPreferences("kimlik", Context.MODE_PRIVATE);
    }

    /** The AES key in the AndroidKeyStore, made on first use. */
    public static Key secretKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey(KEY_ALIAS, null);
        if (key != null) {
            return key;
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }

    /** The stored login, or null when none is stored or it can't be read. */
    public Credentials loadCredentials() {
        String stored = preferences.getString("v1", null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] combined = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, Arrays.copyOf(combined, 12)));
            String plain = new String(cipher.doFinal(combined, 12, combined.length - 12), StandardCharsets.UTF_8);
            int separator = plain.indexOf('\u0000');
            return separator < 0 ? null : new Credentials(plain.substring(0, separator), plain.substring(separator + 1));
        } catch (Exception e) {
            return null;
        }
    }

    public void clearCredentials() {
        preferences.edit().remove("v1").commit();
    }
}
