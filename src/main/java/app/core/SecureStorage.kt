/*
 * Offers two separate stores: string key-value pairs in an EncryptedSharedPreferences file under a
 * MasterKeys-managed key, and encryption of arbitrary strings with an AES-CBC key kept in the
 * Android keystore under keystoreKeyAlias. Construction opens the preferences first, then loads
 * the keystore and loads or generates the AES key. encryptPayload produces
 * 'BASE64_DATA,BASE64_IV', and decryptPayload accepts only that form.
 */
package app.core

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.core.content.edit
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableEntryException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

/**
 * Persistent storage for secure data, backed by encrypted shared preferences
 * and a key held in the Android keystore.
 */
class SecureStorage(
    private val context: android.content.Context,
    private val keystoreKeyAlias: String,
    private val legacyEncryptedSharedPrefsMasterKeyAlias: String,
) {

    private val preferences = createEncryptedPreferences()
    private var keyStore: KeyStore? = null
    private var secretKey: SecretKey? = null

    /**
     * loadKeyStore must run first: while keyStore is still null, loadSecretKey finds nothing and a
     * new key is generated under the alias, which leaves earlier ciphertext unreadable.
     */
    init {
        loadKeyStore()
        initKeys()
    }

    fun decrypt(toDecrypt: String): String {
        return decryptPayload(toDecrypt)
    }

    fun encrypt(toEncrypt: String): String {
        return encryptPayload(toEncrypt)
    }

    /**
     * Returns null when the key was never written or has been removed.
     */
    fun read(key: String): String? {
        return preferences.getString(key, null)
    }

    fun write(key: String, value: String) {
        preferences.edit {
            putString(key, value)
        }
    }

    fun remove(key: String) {
        preferences.edit {
            remove(key)
        }
    }

    private fun decryptPayload(toDecrypt: String): String {
        // The Base64 alphabet has no comma, so a valid payload splits into exactly two parts.
        val split = toDecrypt.split(",").toTypedArray()
        if (split.size != 2) {
            // AssertionError is an Error, so callers that catch Exception won't catch a malformed
            // payload.
            throw AssertionError("String to decrypt must be of the form: 'BASE64_DATA,BASE64_IV'")
        }
        val data = split[0]
        val ivStr = split[1]
        val dataBytes = Base64.decode(data, Base64.DEFAULT)
        val ivBytes = Base64.decode(ivStr, Base64.DEFAULT)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        val spec = IvParameterSpec(ivBytes)
        // This must be the IV made at encryption; with a different key or corrupted data, doFinal
        // typically fails on padding.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)
        val decrypt = cipher.doFinal(dataBytes)
        return String(decrypt)
    }

    private fun encryptPayload(toEncrypt: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed, so the cipher generates a random one on each call; it is read from
        // cipher.iv and shipped with the data.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)
        val ivStr = Base64
            .encodeToString(cipher.iv, Base64.DEFAULT)
        val dataBytes = toEncrypt.toByteArray()
        val data = Base64
            .encodeToString(cipher.doFinal(dataBytes), Base64.DEFAULT)
        return "$data,$ivStr"
    }

    private fun generateSecretKey() {
        val keyGenerator = KeyGenerator
            .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        // The key is limited to CBC with PKCS7 padding, so cipher.init fails for any
        // TRANSFORMATION that doesn't match.
        val spec = KeyGenParameterSpec.Builder(
            keystoreKeyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .build()
        keyGenerator.init(spec)
        secretKey = keyGenerator.generateKey()
    }

    private fun getOrCreateMasterKey(): String = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)

    private fun loadSecretKey() {
        try {
            // A missing alias, or an entry of another type, leaves secretKey null through the safe
            // cast.
            val secretKeyEntry = (keyStore?.getEntry(keystoreKeyAlias, null) as? KeyStore.SecretKeyEntry)

            // Obtain secret key
            secretKey = secretKeyEntry?.secretKey
        } catch (e: KeyStoreException) {
            // Errors are only printed; secretKey stays null, and initKeys then generates a fresh
            // key.
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnrecoverableEntryException) {
            e.printStackTrace()
        }
    }

    private fun createEncryptedPreferences(): SharedPreferences {
        // The file name is fixed, so instances with different aliases share one preferences file.
        return EncryptedSharedPreferences.create(
            "secret_shared_prefs",
            getOrCreateMasterKey(),
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    private fun loadKeyStore() {
        keyStore = KeyStore.getInstance("AndroidKeyStore")
            .apply {
                load(null)
            }
    }

    private fun initKeys() {
        loadSecretKey()
        if (secretKey == null) {
            // this should be the first time you're using this encryption
            generateSecretKey()
        }
    }

    companion object {
        private const val TRANSFORMATION = "AES/CBC/PKCS7Padding"
        private const val PROVIDER_NAME = "AndroidOpenSSL"
    }
}
