package br.com.selmenia.backend_ufit.dto;

/**
 * Credenciais de login (email e senha).
 */
public record AuthDTO(String email, String password) {
}
