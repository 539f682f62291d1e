package free.vpn.proxy.secure

import java.io.IOException
import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import okhttp3.Interceptor
import okhttp3.ResponseBody

// The backend encrypts every body it sends, and the storage's domain-list files, as
// Base64(IV of 16 bytes + AES-256-CBC/PKCS5 ciphertext of the UTF-8 text). The key is the SHA-256
// of the package name.
private val aesKey = SecretKeySpec(
    MessageDigest.getInstance("SHA-256").digest(BuildConfig.APPLICATION_ID.toByteArray()), "AES")

fun decryptStr(encrypted: String): String {
    val data = Base64.getMimeDecoder().decode(encrypted.trim())
    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
    cipher.init(Cipher.DECRYPT_MODE, aesKey, IvParameterSpec(data, 0, 16))
    return String(cipher.doFinal(data, 16, data.size - 16), Charsets.UTF_8)
}

// Replaces each non-empty response body with its decrypted text; a body that does not decrypt
// fails the call as an IOException.
val aesDecryptionInterceptor = Interceptor { chain ->
    val response = chain.proceed(chain.request())
    val body = response.body() ?: return@Interceptor response
    val text = body.string()
    val plain = try {
        if (text.isEmpty()) text else decryptStr(text)
    } catch (e: Exception) {
        throw IOException("Undecryptable response from " + chain.request().url(), e)
    }
    response.newBuilder().body(ResponseBody.create(body.contentType(), plain)).build()
}
