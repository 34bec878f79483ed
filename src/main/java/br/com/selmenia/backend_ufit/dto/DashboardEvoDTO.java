/*
 * Mutable Lombok data holder pairing counts (Long) with monetary totals (BigDecimal) and a
 * per-platform summary list, plus a divergence flag and status text.
 */
package br.com.selmenia.backend_ufit.dto;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes fields in declaration order, so reordering fields changes its
 * parameter order.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DashboardEvoDTO {
    private Long totalVendas;
    private Long totalRecebiveis;
    private Long vendasSemRecebivel;
    private Long recebiveisSemVenda;
    private Long vendasDivergentesTabela;

    /**
     * Primitive, so it defaults to false, while wrapper fields default to null.
     */
    private boolean divergencia;
    private String mensagemStatus;

    private BigDecimal valorTotalVendas;
    private BigDecimal valorTotalRecebiveis;
    
    private BigDecimal valorTotalLiquido; 
    private BigDecimal valorTotalTaxas;   

    private BigDecimal valorVendasSemRecebivel;
    
    // Divisão dos Órfãos
    private BigDecimal valorRecebiveisSemVendaBruto;
    private BigDecimal valorRecebiveisSemVendaLiquido;
    private BigDecimal valorRecebiveisSemVendaTaxas;

    private List<ResumoPlataformaDTO> resumoPorPlataforma;
}
