package br.com.selmenia.backend_ufit.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DTO principal para representar uma nota fiscal do EVO.
 * Ignora campos desconhecidos para evitar quebra no parse do JSON.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EvoInvoiceDTO {

    private String id;
    private String tipo;
    private String status;
    private String numero;
    private LocalDateTime dataEmissao;
    private String chaveAcesso;
    private String linkDownloadPDF;
    private String linkDownloadXML;
    /**
     * Wrapper types stay null when the JSON omits a field, so readers must check for null rather
     * than expect zero.
     */
    private Double valorTotal;
    private Double valorIss;
    private Long idRecebimento;
    private Integer idFilial;
    /**
     * Nested objects are null when absent.
     */
    private EvoInvoiceClientDTO cliente;
    private EvoInvoiceServiceDTO servico;
}
