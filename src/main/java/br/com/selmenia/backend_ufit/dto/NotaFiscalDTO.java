/*
 * Holds invoice data as plain mutable fields; Lombok's @Data generates getters, setters, equals,
 * hashCode and toString, so equality compares all nine fields.
 */
package br.com.selmenia.backend_ufit.dto;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class NotaFiscalDTO {
    private String id;
    private String numero;          // Número da nota
    private String status;
    private LocalDateTime dataEmissao;
    private String linkPdf;
    private BigDecimal valorTotal;  // Valor da nota
    private String descricaoServico; 
    private String nomePagador;
    private String nomeLoja;
}
