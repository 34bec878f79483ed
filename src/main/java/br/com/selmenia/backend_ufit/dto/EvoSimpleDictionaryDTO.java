package br.com.selmenia.backend_ufit.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An EVO id-and-name pair, such as a receivable's status or payment type. Only the id is kept.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EvoSimpleDictionaryDTO {
    private Integer id;
}
