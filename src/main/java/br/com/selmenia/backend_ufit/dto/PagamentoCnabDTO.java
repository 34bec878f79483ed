package br.com.selmenia.backend_ufit.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class PagamentoCnabDTO {
    
    // --- 1. BLOCO ORDEM DE PAGAMENTO ---
    private String tipoPagamento;
    /**
     * Amounts are BigDecimal so cents stay exact, with no floating-point rounding.
     */
    private BigDecimal valorPagamento;  // Valor lançado na linha
    private LocalDate dataPagamento;    // Data prevista para pagar
    private String seuNumero;

    // --- 2. BLOCO FAVORECIDO (Quem Recebe) ---
    private String nomeFavorecido;      // Nome do Favorecido ou Recebedor
    /**
     * Held as a String so leading zeros of a CPF/CNPJ survive; bank codes, agency and account
     * below likewise.
     */
    private String documentoFavorecido; // CPF/CNPJ
    
    // Dados Bancários
    private String bancoFavorecido;     // Código do Banco
    private String agenciaFavorecido;
    private String contaFavorecido;
    private String digitoContaFavorecido; // DV da Conta
    
    // Dados de Endereço
    private String logradouro;
    private String numero;
    private String cidade;
    private String cep;
    private String uf;

    // --- 3. BLOCO CÓDIGO DE BARRAS ---
    private String codigoBarras;

    // --- 4. BLOCO TÍTULOS ---
    private LocalDate dataVencimento;
    private BigDecimal valorNominal;
    private BigDecimal valorDesconto;
    private BigDecimal valorAcrescimo;

    // --- 5. BLOCO PIX ---
    private String tipoChavePix;
    private String chavePix;
    private String urlPixQrCode;

}
