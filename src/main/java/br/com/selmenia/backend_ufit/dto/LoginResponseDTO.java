/*
 * Immutable login reply carrying a token and whether the user is admin.
 */
package br.com.selmenia.backend_ufit.dto;

public record LoginResponseDTO(String token, boolean admin) {
}
