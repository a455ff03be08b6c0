/*
 * Registers a JCE provider named AndroidKeyStore whose KeyStore and AES KeyGenerator share one
 * in-memory map from alias to key. Code that generates a key with a KeyGenParameterSpec gets a
 * plain AES key stored under the spec's alias. Code that loads the KeyStore later finds that key
 * by the same alias. Nothing is written out: load and store do nothing, and the keys last as long
 * as this object does in the JVM.
 */
package testsupport

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Stand-in for the device's Android keystore, which Robolectric lacks: an "AndroidKeyStore" provider whose AES key
 * generator makes a plain JCE key and keeps it, in memory, under the spec's alias, so EncryptedSharedPreferences
 * and SecureStorage run their own code.
 */
object FakeAndroidKeyStore {
    /**
     * Shared by AesGenerator and Store; synchronized so a put from the generator and a read from
     * the store do not interleave, and insertion-ordered so engineAliases lists aliases in the
     * order they were stored.
     */
    private val keys: MutableMap<String, Key> = Collections.synchronizedMap(LinkedHashMap())

    /** (Again for each Robolectric sandbox: a test class in another graphics mode has its own Android classes.) */
    fun install() {
        // Compares the provider's class rather than its name: a provider with the same name but
        // another class, such as one from a different sandbox, is removed and replaced by this
        // one.
        if (Security.getProvider("AndroidKeyStore")?.javaClass == AndroidKeyStoreProvider::class.java) return
        Security.removeProvider("AndroidKeyStore")
        Security.addProvider(AndroidKeyStoreProvider())
    }

    /**
     * Maps the JCA service names to the nested classes by class name; the JCE creates them by
     * reflection through their public no-argument constructors.
     */
    class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "Robolectric stand-in for AndroidKeyStore") {
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", AesGenerator::class.java.name)
        }
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var alias: String? = null
        /**
         * Key length in bits when no size is given.
         */
        private var size = 256

        /**
         * The random source is ignored here and in the other init methods; randomness comes from
         * the AES generator used in engineGenerateKey.
         */
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) { size = keysize }
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // Only a KeyGenParameterSpec is accepted, and any other spec fails this cast with
            // ClassCastException; a spec whose key size is 0 or less keeps the current size.
            val spec = params as KeyGenParameterSpec
            alias = spec.keystoreAlias
            if (spec.keySize > 0) size = spec.keySize
        }

        /**
         * Makes the key with a KeyGenerator obtained for AES from the registered providers and
         * stores it under the alias when one was set; without an init by spec, the key is returned
         * but kept nowhere. A second key for the same alias replaces the first.
         */
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES").apply { init(size) }.generateKey().also { key -> alias?.let { keys[it] = key } }
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        // As the device's keystore: a kept secret key is handed back without a password.
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            (keys[alias] as? SecretKey)?.let { KeyStore.SecretKeyEntry(it) }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * Any stored alias reports the same fixed date, and an unknown alias reports null.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date(0) else null
        /**
         * Password and chain are ignored, and a later entry under the same alias replaces the key.
         */
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * Enumerates a copy of the aliases, so entries added or removed during the enumeration do
         * not disturb it.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }
}
