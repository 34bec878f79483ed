/*
 * Encrypts and decrypts text with a Spring Security password-based TextEncryptor whose password
 * and salt come from the api.crypto properties.
 */
package br.com.selmenia.backend_ufit.service;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;
import org.springframework.stereotype.Service;

@Service
public class CryptoService {

    private final TextEncryptor encryptor;

    public CryptoService(
        @Value("${api.crypto.password}") String password,
        @Value("${api.crypto.salt}") String salt
    ) {
        // Encryptors.text expects a hex-encoded salt and emits hex ciphertext; its random IV makes
        // repeated encryptions of one text differ.
        this.encryptor = Encryptors.text(password, salt);
    }

    public String encrypt(String text) {
        // Null or blank input returns null instead of ciphertext, so a blank value does not
        // survive an encrypt-decrypt round trip.
        if (text == null || text.isBlank()) return null;
        return encryptor.encrypt(text);
    }

    public String decrypt(String encryptedText) {
        if (encryptedText == null || encryptedText.isBlank()) return null;
        return encryptor.decrypt(encryptedText);
    }
}
