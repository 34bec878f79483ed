package br.com.selmenia.backend_ufit.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DetalheCardDTO: Representa o detalhamento de um card de análise financeira.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DetalheCardDTO {

    // --- Dados de Contexto da Transação ---
    private String unidade;
    /**
     * The all-args constructor follows declaration order, so reordering these adjacent Strings
     * still compiles but silently swaps values.
     */
    private String data;
    private String produto;
    private String descricao;

    // --- Dados Financeiros ---
    private BigDecimal valorBruto;
    /**
     * BigDecimal here, unlike the Double amounts in EvoInvoiceDTO, so copied values need
     * conversion.
     */
    private BigDecimal taxas;
    private BigDecimal valorLiquido;

    // --- Dados de Rastreabilidade ---
    private String infoExtra;
    private String autorizacao;

    // --- Dados de Controle da Venda ---
    private String vendedor;
    private BigDecimal valorTabela;
    private String tipoVenda;
    private String statusVenda;

    // --- Identificador do Registro de Origem ---
    private Long idRegistro;
}
