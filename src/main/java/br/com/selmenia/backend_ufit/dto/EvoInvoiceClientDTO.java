package br.com.selmenia.backend_ufit.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The client of an EVO invoice. None of its fields is stored, so every key is ignored.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EvoInvoiceClientDTO {
}
