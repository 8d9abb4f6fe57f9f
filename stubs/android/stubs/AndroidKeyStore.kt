// Stand-in for the device's AndroidKeyStore, which Robolectric lacks: a JCA provider with a
// KeyStore over an in-memory map and an AES KeyGenerator that stores its key under the alias of the
// KeyGenParameterSpec. The example and the tests install it as a device has it; the app never does.
package stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object AndroidKeyStore : Provider("AndroidKeyStore", "1.0", "in-memory stand-in") {
    /**
     * Keys live only in this object's memory and are lost when the process ends, whereas a
     * device's AndroidKeyStore keeps them persistently.
     */
    private val storedKeys = mutableMapOf<String, Key>()

    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    fun install() {
        Security.removeProvider(name)
        Security.addProvider(this)
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = storedKeys[alias]
        override fun engineContainsAlias(alias: String) = alias in storedKeys
        override fun engineIsKeyEntry(alias: String) = alias in storedKeys
        override fun engineDeleteEntry(alias: String) { storedKeys.remove(alias) }
        override fun engineAliases() = Collections.enumeration(storedKeys.keys.toList())
        override fun engineSize() = storedKeys.size
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) { storedKeys[alias] = key }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineIsCertificateEntry(alias: String) = false
        /**
         * Gives the current time on each call, whereas the device's keystore gives the date when
         * the entry was created.
         */
        override fun engineGetCreationDate(alias: String) = Date()
    }

    class AesGenerator : KeyGeneratorSpi() {
        private lateinit var spec: KeyGenParameterSpec

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { spec = params as KeyGenParameterSpec }
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException()
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException()

        override fun engineGenerateKey(): SecretKey {
            val bytes = ByteArray(spec.keySize / 8).also { SecureRandom().nextBytes(it) }
            // The stored key is a SecretKeySpec whose getEncoded() gives its bytes; keys in a
            // device's AndroidKeyStore can't be exported, and their getEncoded() gives null.
            return SecretKeySpec(bytes, "AES").also { storedKeys[spec.keystoreAlias] = it }
        }
    }
}
