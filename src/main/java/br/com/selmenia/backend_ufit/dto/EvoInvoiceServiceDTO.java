package br.com.selmenia.backend_ufit.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO para os detalhes do serviço (descrição, alíquota de ISS) na nota fiscal do EVO.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EvoInvoiceServiceDTO {
    private String descricao;
    /**
     * Stays null, not zero, when the JSON omits the rate.
     */
    private Double aliquotaIss;
}
