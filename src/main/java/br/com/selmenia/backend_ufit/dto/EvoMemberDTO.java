/*
 * Carries a member's id, names and document as Jackson binds them, skipping unrecognized JSON
 * properties.
 */
package br.com.selmenia.backend_ufit.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class EvoMemberDTO {
    private Long idMember;
    private String firstName;
    private String lastName;
    private String document;
}
