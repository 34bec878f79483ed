package br.com.selmenia.backend_ufit.dto;

import java.math.BigDecimal;
import java.util.List;

/**
 * Dados consolidados do dashboard.
 */
public record DashboardDTO(
        BigDecimal totalRecebido,
        BigDecimal totalAntecipacaoRecebidos,
        BigDecimal totalAntecipacaoTabela,
        boolean validacaoOk,
        BigDecimal totalMdrRecebidos,
        BigDecimal totalMdrAntecipacao,
        boolean validacaoMdrOk,
        BigDecimal totalDescontoAntecipacao,
        BigDecimal totalLiquidoAntecipacao,
        BigDecimal totalAluguel,
        BigDecimal totalDescontos,
        BigDecimal totalDebito,
        BigDecimal totalCredito,
        BigDecimal totalMdrDebito,
        BigDecimal totalMdrCredito,
        BigDecimal totalLiquidoDebito,
        BigDecimal totalCreditoAVista,
        BigDecimal totalParceladoLojista,
        BigDecimal liquidoAntecipacaoTabela,
        BigDecimal liquidoNaoAntecipado,
        BigDecimal totalLiquidoCredito,
        BigDecimal totalEntradasLiquidas,
        List<EvolucaoDiariaDTO> evolucaoDiaria
) {
}
