/*
 * Builds the figures behind a store's dashboard for an inclusive date range. getResumo sums
 * payments, anticipations, MDR fees and rent from two repositories, turns every null sum into
 * zero, derives net balances and a day-by-day series of gross and net values, and checks that the
 * anticipation and MDR totals from the two sources match within one cent. getResumoEvo counts and
 * sums sales and receivables, including those with no counterpart on the other side, and flags a
 * divergence. getDetalhesCard lists the rows behind one card, chosen by a type string, and each
 * row carries an id that getRaioX uses, with the same type strings, to fetch the full record. The
 * only state is the injected repositories, so the methods can be called in any order.
 */
package br.com.selmenia.backend_ufit.service;

import br.com.selmenia.backend_ufit.dto.DashboardDTO;
import br.com.selmenia.backend_ufit.dto.DashboardEvoDTO;
import br.com.selmenia.backend_ufit.dto.DetalheCardDTO;
import br.com.selmenia.backend_ufit.dto.EvolucaoDiariaDTO;
import br.com.selmenia.backend_ufit.dto.ResumoDiarioProjection;
import br.com.selmenia.backend_ufit.dto.ResumoPlataformaDTO;
import br.com.selmenia.backend_ufit.model.Venda;
import br.com.selmenia.backend_ufit.model.VendaItem;
import br.com.selmenia.backend_ufit.repository.AntecipacaoRepository;
import br.com.selmenia.backend_ufit.repository.RecebimentoPagoRepository;
import br.com.selmenia.backend_ufit.repository.RecebivelRepository;
import br.com.selmenia.backend_ufit.repository.VendaRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring-managed service whose only fields are repositories; every method works from its arguments
 * and query results alone.
 */
@Service
public class DashboardService {

    /**
     * Source of every payment-side aggregate in getResumo: totals, anticipations, MDR, rent, net
     * values and the daily series.
     */
    @Autowired
    private RecebimentoPagoRepository recebimentoRepo;
    /**
     * Supplies the anticipation-table sums that are checked against the payment-side anticipation
     * and MDR values.
     */
    @Autowired
    private AntecipacaoRepository antecipacaoRepo;

    /**
     * Same repository type as recebimentoRepo; getDetalhesCard uses it for the financial card
     * rows, and getRaioX uses it to load a payment record by id.
     */
    @Autowired
    private RecebimentoPagoRepository recPagoRepo;
    /**
     * Sales counts, sums and lists for the Evo dashboard, its sales cards and the sales lookup in
     * getRaioX.
     */
    @Autowired
    private VendaRepository vendaRepo;
    /**
     * Receivable counts, sums, per-platform grouping and lists for the Evo dashboard and its
     * receivable cards.
     */
    @Autowired
    private RecebivelRepository recebivelEvoRepo;

    /**
     * Runs every query with the same inicio, fim and lojaId, so all figures cover one period and
     * one store filter. Only the queries decide what a null lojaId selects. The result holds both
     * raw sums and derived balances.
     */
    public DashboardDTO getResumo(LocalDate inicio, LocalDate fim, Long lojaId) {
        // --- 1. BUSCA DE DADOS BRUTOS ---
        BigDecimal total = recebimentoRepo.somarTotalNoPeriodo(inicio, fim, lojaId);
        // Anticipation amounts and their MDR as recorded on the payment side; they are compared
        // further down with antTabela and mdrTabela.
        BigDecimal antRecebidos = recebimentoRepo.somarAntecipacoesNoPeriodo(inicio, fim, lojaId);
        BigDecimal mdrRecebidos = recebimentoRepo.somarMdrAntecipacoesNoPeriodo(inicio, fim, lojaId);
        BigDecimal totalAluguel = recebimentoRepo.somarTotalAluguelNoPeriodo(inicio, fim, lojaId);
        BigDecimal totalDebito = recebimentoRepo.somarTotalDebitoNoPeriodo(inicio, fim, lojaId);
        BigDecimal totalCredito = recebimentoRepo.somarTotalCreditoNoPeriodo(inicio, fim, lojaId);

        // Detalhamento de Crédito Parcelado
        BigDecimal totalCreditoAVista = recebimentoRepo.somarCreditoAVistaNoPeriodo(inicio, fim, lojaId);
        BigDecimal totalParceladoLojista = recebimentoRepo.somarParceladoLojistaNoPeriodo(inicio, fim, lojaId);

        // MDRs
        BigDecimal totalMdrDebito = recebimentoRepo.somarMdrDebitoNoPeriodo(inicio, fim, lojaId);
        BigDecimal totalMdrCredito = recebimentoRepo.somarMdrCreditoNoPeriodo(inicio, fim, lojaId);
        BigDecimal totalMdrGeral = recebimentoRepo.somarMdrTotalNoPeriodo(inicio, fim, lojaId);

        // The same measures read from the anticipation table, plus the anticipation discount that
        // later lowers net credit.
        BigDecimal antTabela = antecipacaoRepo.somarBrutoVendasNoPeriodo(inicio, fim, lojaId);
        BigDecimal mdrTabela = antecipacaoRepo.somarMdrNoPeriodo(inicio, fim, lojaId);
        BigDecimal descAntecipacao = antecipacaoRepo.somarDescontoAntecipacaoNoPeriodo(inicio, fim, lojaId);

        // --- 2. PROTEÇÃO CONTRA NULOS (NPE) ---
        total = (total != null) ? total : BigDecimal.ZERO;
        // Each of these sums may come back null; all of them feed arithmetic or the DTO, so null
        // is treated as zero.
        antRecebidos = (antRecebidos != null) ? antRecebidos : BigDecimal.ZERO;
        antTabela = (antTabela != null) ? antTabela : BigDecimal.ZERO;
        mdrRecebidos = (mdrRecebidos != null) ? mdrRecebidos : BigDecimal.ZERO;
        mdrTabela = (mdrTabela != null) ? mdrTabela : BigDecimal.ZERO;
        descAntecipacao = (descAntecipacao != null) ? descAntecipacao : BigDecimal.ZERO;

        totalAluguel = (totalAluguel != null) ? totalAluguel : BigDecimal.ZERO;
        totalDebito = (totalDebito != null) ? totalDebito : BigDecimal.ZERO;
        totalCredito = (totalCredito != null) ? totalCredito : BigDecimal.ZERO;
        totalMdrDebito = (totalMdrDebito != null) ? totalMdrDebito : BigDecimal.ZERO;
        totalMdrCredito = (totalMdrCredito != null) ? totalMdrCredito : BigDecimal.ZERO;
        totalMdrGeral = (totalMdrGeral != null) ? totalMdrGeral : BigDecimal.ZERO;

        totalCreditoAVista = (totalCreditoAVista != null) ? totalCreditoAVista : BigDecimal.ZERO;
        totalParceladoLojista = (totalParceladoLojista != null) ? totalParceladoLojista : BigDecimal.ZERO;

        // --- 3. CÁLCULOS DE SALDO ---

        // A) Pega o líquido do Débito e Crédito
        BigDecimal totalLiquidoDebito = recebimentoRepo.somarLiquidoDebitoNoPeriodo(inicio, fim, lojaId);
        // These two are fetched after the null block, so each needs its own zero default.
        totalLiquidoDebito = (totalLiquidoDebito != null) ? totalLiquidoDebito : BigDecimal.ZERO;

        // Worked example: net credit 1000.00 minus descAntecipacao 30.00 gives 970.00; adding net
        // debit 500.00 gives 1470.00 of inflow; subtracting rent 100.00 gives saldoLiquidoReal
        // 1370.00. With MDR 40.00, totalDescontos is 40.00 + 30.00 + 100.00 = 170.00.
        BigDecimal totalLiquidoCredito = recebimentoRepo.somarLiquidoCreditoNoPeriodo(inicio, fim, lojaId);
        totalLiquidoCredito = (totalLiquidoCredito != null) ? totalLiquidoCredito : BigDecimal.ZERO;

        // B) Desconta do crédito o desconto das antecipações
        totalLiquidoCredito = totalLiquidoCredito.subtract(descAntecipacao);

        // C) Soma as entradas do mês
        BigDecimal totalEntradasLiquidas = totalLiquidoDebito.add(totalLiquidoCredito);

        // D) Tira o Aluguel
        BigDecimal saldoLiquidoReal = totalEntradasLiquidas.subtract(totalAluguel);

        // E) totalDescontos = MDR (Observação/Relatório) + Antecipação + Aluguel
        BigDecimal totalDescontos = totalMdrGeral.add(descAntecipacao).add(totalAluguel);

        // --- CÁLCULO VIA TABELAS (UPLOADS) ---
        BigDecimal liquidoAntecipacaoTabela = antecipacaoRepo.somarValorPagoNoPeriodo(inicio, fim, lojaId);
        // Net from the table side: amount paid on anticipations and net of payments that were not
        // anticipated. Both go into the DTO as separate fields and are not combined with the
        // balances above.
        BigDecimal liquidoNaoAntecipado = recebimentoRepo.somarLiquidoNaoAntecipadoNoPeriodo(inicio, fim, lojaId);

        liquidoAntecipacaoTabela = (liquidoAntecipacaoTabela != null) ? liquidoAntecipacaoTabela : BigDecimal.ZERO;
        liquidoNaoAntecipado = (liquidoNaoAntecipado != null) ? liquidoNaoAntecipado : BigDecimal.ZERO;

        // --- REGRA DE NEGÓCIO PARA ALUGUEL ---
        // Verificamos se o total de descontos de antecipação lidos na tabela é
        // suficiente para cobrir o aluguel.
        BigDecimal valoresNegativosAntecipacao = antecipacaoRepo.somarValoresPagosNegativosNoPeriodo(inicio, fim,
                lojaId);
        // Sum of the negative paid values in the anticipation table; abs turns, for example,
        // -80.00 into 80.00 so it can be compared with the rent.
        valoresNegativosAntecipacao = (valoresNegativosAntecipacao != null) ? valoresNegativosAntecipacao
                : BigDecimal.ZERO;
        BigDecimal descontosAntecipacaoAbsoluto = valoresNegativosAntecipacao.abs();

        // This value only decides whether the daily curve subtracts rent; saldoLiquidoReal above
        // has already subtracted the full totalAluguel either way.
        BigDecimal aluguelParaDescontarDoSaldo = totalAluguel;

        // Se as antecipações já descontaram o suficiente, o aluguel não é
        // descontado da curva diária
        if (descontosAntecipacaoAbsoluto.compareTo(totalAluguel) >= 0 && totalAluguel.compareTo(BigDecimal.ZERO) > 0) {
            // Example: rent 50.00 and negative anticipation values summing to -80.00 give 80.00 >=
            // 50.00, so rent is left out of the daily curve. With rent 0 the branch is skipped,
            // but the value is already zero, so the curve subtracts no rent then either.
            aluguelParaDescontarDoSaldo = BigDecimal.ZERO;
        }

        // --- 3.5 CÁLCULO DA CURVA DIÁRIA ---
        List<ResumoDiarioProjection> brutoDiario = recebimentoRepo.somarBrutoDiarioNoPeriodo(inicio, fim, lojaId);

        // Daily net of non-anticipated payments; each item pairs a date with a value.
        List<ResumoDiarioProjection> liqNaoAntDiario = recebimentoRepo.somarLiquidoNaoAntecipadoDiario(inicio, fim,
                lojaId);
        // Daily paid value of anticipations, taken from the anticipation table.
        List<ResumoDiarioProjection> liqAntDiario = antecipacaoRepo.somarValorPagoDiario(inicio, fim, lojaId);
        // Decided once for the whole range. When true, each day subtracts the rent recorded for
        // that day, not the period total.
        boolean descontarAluguelDiario = aluguelParaDescontarDoSaldo.compareTo(BigDecimal.ZERO) > 0;
        // Queried even when the flag is false; the loop then ignores it.
        List<ResumoDiarioProjection> aluguelDiario = recebimentoRepo.somarAluguelDiario(inicio, fim, lojaId);

        // Collectors.toMap throws IllegalStateException on a repeated date and
        // NullPointerException on a null value, so each daily query must return at most one row
        // per date, with a non-null value.
        java.util.Map<java.time.LocalDate, BigDecimal> mapBruto = brutoDiario.stream()
                .collect(java.util.stream.Collectors.toMap(ResumoDiarioProjection::getData,
                        ResumoDiarioProjection::getValor));
        java.util.Map<java.time.LocalDate, BigDecimal> mapLiqNaoAnt = liqNaoAntDiario.stream().collect(java.util.stream.Collectors
                .toMap(ResumoDiarioProjection::getData, ResumoDiarioProjection::getValor));
        java.util.Map<java.time.LocalDate, BigDecimal> mapLiqAnt = liqAntDiario.stream()
                .collect(java.util.stream.Collectors.toMap(ResumoDiarioProjection::getData,
                        ResumoDiarioProjection::getValor));
        java.util.Map<java.time.LocalDate, BigDecimal> mapAluguel = aluguelDiario.stream().collect(java.util.stream.Collectors
                .toMap(ResumoDiarioProjection::getData, ResumoDiarioProjection::getValor));

        List<EvolucaoDiariaDTO> evolucao = new java.util.ArrayList<>();
        // Walks every calendar day from inicio to fim inclusive, so days with no data still appear
        // with zeros. A range from the 1st to the 3rd yields three entries. If inicio is after fim
        // the list stays empty.
        java.time.LocalDate d = inicio;
        while (!d.isAfter(fim)) {
            BigDecimal b = mapBruto.getOrDefault(d, BigDecimal.ZERO);
            BigDecimal lna = mapLiqNaoAnt.getOrDefault(d, BigDecimal.ZERO);
            BigDecimal la = mapLiqAnt.getOrDefault(d, BigDecimal.ZERO);
            BigDecimal al = descontarAluguelDiario ? mapAluguel.getOrDefault(d, BigDecimal.ZERO) : BigDecimal.ZERO;

            // Example: anticipated 200.00 plus non-anticipated 300.00 minus rent 40.00 gives
            // 460.00. Gross b is reported beside it and does not enter this sum.
            BigDecimal liquidoFinalDia = la.add(lna).subtract(al);

            evolucao.add(new EvolucaoDiariaDTO(d, b, liquidoFinalDia));
            d = d.plusDays(1);
        }

        // --- 4. TOLERÂNCIA ZERO (VALIDAÇÕES) ---
        boolean validacaoOk = antRecebidos.subtract(antTabela).abs().compareTo(new BigDecimal("0.01")) <= 0;
        // Same one-cent rule, applied to payment-side MDR against table MDR.
        boolean validacaoMdrOk = mdrRecebidos.subtract(mdrTabela).abs().compareTo(new BigDecimal("0.01")) <= 0;

        // Arguments map to the DTO by position, and many share the type BigDecimal, so swapping
        // two of them still compiles but mislabels figures.
        return new DashboardDTO(
                total,
                antRecebidos,
                antTabela,
                validacaoOk,
                mdrRecebidos,
                totalMdrGeral,
                validacaoMdrOk,
                descAntecipacao,
                saldoLiquidoReal,
                totalAluguel,
                totalDescontos,
                totalDebito,
                totalCredito,
                totalMdrDebito,
                totalMdrCredito,
                totalLiquidoDebito,
                totalCreditoAVista,
                totalParceladoLojista,
                liquidoAntecipacaoTabela,
                liquidoNaoAntecipado,
                totalLiquidoCredito,
                totalEntradasLiquidas,
                evolucao);
    }

    // ==========================================
    // DADOS DO DASHBOARD EVO
    // ==========================================
    public DashboardEvoDTO getResumoEvo(java.time.LocalDate inicio, java.time.LocalDate fim, Long lojaId) {
        // Widens the dates to cover whole days: from midnight of inicio to 23:59:59 of fim.
        java.time.LocalDateTime dataInicio = inicio.atStartOfDay();
        java.time.LocalDateTime dataFim = fim.atTime(23, 59, 59);

        // Counts for the period; any null count is treated as zero below, before the comparison
        // with zero at the divergence check.
        Long totalVendas = vendaRepo.countVendasNoPeriodo(dataInicio, dataFim, lojaId);
        Long totalRecebiveis = recebivelEvoRepo.countRecebiveisNoPeriodo(dataInicio, dataFim, lojaId);
        Long vendasSemRecebivel = vendaRepo.countVendasSemRecebivel(dataInicio, dataFim, lojaId);
        Long recebiveisSemVenda = recebivelEvoRepo.countRecebiveisSemVenda(dataInicio, dataFim, lojaId);
        Long vendasDivergentesTabela = vendaRepo.countVendasDivergentesTabela(dataInicio, dataFim, lojaId);

        totalVendas = (totalVendas != null) ? totalVendas : 0L;
        totalRecebiveis = (totalRecebiveis != null) ? totalRecebiveis : 0L;
        vendasSemRecebivel = (vendasSemRecebivel != null) ? vendasSemRecebivel : 0L;
        recebiveisSemVenda = (recebiveisSemVenda != null) ? recebiveisSemVenda : 0L;
        vendasDivergentesTabela = (vendasDivergentesTabela != null) ? vendasDivergentesTabela : 0L;

        // Money totals for sales and receivables; a null sum becomes zero.
        BigDecimal valorVendas = vendaRepo.somarValorVendasNoPeriodo(dataInicio, dataFim, lojaId);
        BigDecimal valorRecBruto = recebivelEvoRepo.somarValorBrutoNoPeriodo(dataInicio, dataFim, lojaId);
        BigDecimal valorRecPago = recebivelEvoRepo.somarValorPagoNoPeriodo(dataInicio, dataFim, lojaId);
        BigDecimal valorTaxas = recebivelEvoRepo.somarTaxasNoPeriodo(dataInicio, dataFim, lojaId);

        valorVendas = (valorVendas != null) ? valorVendas : BigDecimal.ZERO;
        valorRecBruto = (valorRecBruto != null) ? valorRecBruto : BigDecimal.ZERO;
        valorRecPago = (valorRecPago != null) ? valorRecPago : BigDecimal.ZERO;
        valorTaxas = (valorTaxas != null) ? valorTaxas : BigDecimal.ZERO;

        // 🚨 Valores Financeiros dos Órfãos
        BigDecimal valorVendasSemRec = vendaRepo.somarValorVendasSemRecebivel(dataInicio, dataFim, lojaId);
        // Gross, net and fee totals of receivables that have no matching sale, alongside the value
        // of sales that have no receivable.
        BigDecimal valorRecSemVendaBruto = recebivelEvoRepo.somarValorRecebiveisSemVendaBruto(dataInicio, dataFim,
                lojaId);
        BigDecimal valorRecSemVendaLiq = recebivelEvoRepo.somarValorRecebiveisSemVendaLiquido(dataInicio, dataFim,
                lojaId);
        BigDecimal valorRecSemVendaTaxas = recebivelEvoRepo.somarValorRecebiveisSemVendaTaxas(dataInicio, dataFim,
                lojaId);

        valorVendasSemRec = (valorVendasSemRec != null) ? valorVendasSemRec : BigDecimal.ZERO;
        valorRecSemVendaBruto = (valorRecSemVendaBruto != null) ? valorRecSemVendaBruto : BigDecimal.ZERO;
        valorRecSemVendaLiq = (valorRecSemVendaLiq != null) ? valorRecSemVendaLiq : BigDecimal.ZERO;
        valorRecSemVendaTaxas = (valorRecSemVendaTaxas != null) ? valorRecSemVendaTaxas : BigDecimal.ZERO;

        // Passed to the DTO as returned, with no null default.
        List<ResumoPlataformaDTO> listaPlataformas = recebivelEvoRepo.agruparPorPlataforma(dataInicio, dataFim,
                lojaId);

        // Only the two kinds of unlinked records set the flag; vendasDivergentesTabela is reported
        // but does not affect it. Example: 0 sales without a receivable and 2 receivables without
        // a sale give true and the warning message.
        boolean divergencia = vendasSemRecebivel > 0 || recebiveisSemVenda > 0;
        String mensagem = !divergencia
                ? "Auditoria concluída: 100% de integridade. Todas as vendas e recebíveis estão conectados."
                : "Atenção: Divergência encontrada! Existem registros desvinculados no período.";

        return new DashboardEvoDTO(
                totalVendas, totalRecebiveis, vendasSemRecebivel, recebiveisSemVenda, vendasDivergentesTabela,
                divergencia, mensagem,
                valorVendas, valorRecBruto, valorRecPago, valorTaxas,
                valorVendasSemRec, valorRecSemVendaBruto, valorRecSemVendaLiq, valorRecSemVendaTaxas,
                listaPlataformas);
    }

    /**
     * Chooses rows by a case-insensitive tipoCard. The four financial cards query with the plain
     * dates, and the Evo cards use the day-wide timestamps. A null or unknown tipoCard reaches the
     * final List.of() and returns an empty immutable list.
     */
    public List<DetalheCardDTO> getDetalhesCard(java.time.LocalDate inicio, java.time.LocalDate fim, Long lojaId,
            String tipoCard) {

        // Built up front but used only by the Evo branches.
        java.time.LocalDateTime dataInicio = inicio.atStartOfDay();
        java.time.LocalDateTime dataFim = fim.atTime(23, 59, 59);

        // 1. DETALHES FINANCEIROS (RECEBIMENTOS PAGOS)
        if ("DEBITO".equalsIgnoreCase(tipoCard)) {
            // Debit rows. The unit label is "id - name" when an establishment is linked, otherwise
            // the stored name. Slots that do not apply get "-" or zero, and the last argument, the
            // record id, is what getRaioX later receives.
            return recPagoRepo.buscarDetalhesDebito(inicio, fim, lojaId).stream()
                    .map(r -> new DetalheCardDTO(
                            r.getEstabelecimento() != null
                                    ? r.getEstabelecimento().getId() + " - " + r.getEstabelecimento().getNome()
                                    : r.getNomeEstabelecimento(),
                            r.getDataPagamento().toString(),
                            r.getProduto(),
                            "-",
                            r.getBrutoParcela(),
                            r.getDescontoMdr(),
                            r.getLiquidoVenda(),
                            r.getBandeira(),
                            r.getCodigoAutorizacao(),
                            "-",
                            BigDecimal.ZERO,
                            "-",
                            "-",
                            r.getId()))
                    .collect(Collectors.toList());
        }

        // Same mapping as debit; only the query differs.
        if ("CREDITO".equalsIgnoreCase(tipoCard)) {
            return recPagoRepo.buscarDetalhesCredito(inicio, fim, lojaId).stream()
                    .map(r -> new DetalheCardDTO(
                            r.getEstabelecimento() != null
                                    ? r.getEstabelecimento().getId() + " - " + r.getEstabelecimento().getNome()
                                    : r.getNomeEstabelecimento(),
                            r.getDataPagamento().toString(),
                            r.getProduto(),
                            "-",
                            r.getBrutoParcela(),
                            r.getDescontoMdr(),
                            r.getLiquidoVenda(),
                            r.getBandeira(),
                            r.getCodigoAutorizacao(),
                            "-",
                            BigDecimal.ZERO,
                            "-",
                            "-",
                            r.getId()))
                    .collect(Collectors.toList());
        }

        // Anticipation rows put the payment type where other cards put the product, and fixed text
        // where they put the card brand.
        if ("ANTECIPACAO".equalsIgnoreCase(tipoCard)) {
            return recPagoRepo.buscarDetalhesAntecipacao(inicio, fim, lojaId).stream()
                    .map(r -> new DetalheCardDTO(
                            r.getEstabelecimento() != null
                                    ? r.getEstabelecimento().getId() + " - " + r.getEstabelecimento().getNome()
                                    : r.getNomeEstabelecimento(),
                            r.getDataPagamento().toString(),
                            r.getTipoPagamento(),
                            "-",
                            r.getBrutoParcela(),
                            r.getDescontoMdr(),
                            r.getLiquidoVenda(),
                            "Antecipação",
                            r.getCodigoAutorizacao(),
                            "-",
                            BigDecimal.ZERO,
                            "-",
                            "-",
                            r.getId()))
                    .collect(Collectors.toList());
        }

        // Rent rows carry no fee, so MDR is zero and net equals gross; the terminal number takes
        // the eighth slot, which debit and credit fill with the brand.
        if ("ALUGUEL".equalsIgnoreCase(tipoCard)) {
            return recPagoRepo.buscarDetalhesAluguel(inicio, fim, lojaId).stream()
                    .map(r -> new DetalheCardDTO(
                            r.getEstabelecimento() != null
                                    ? r.getEstabelecimento().getId() + " - " + r.getEstabelecimento().getNome()
                                    : r.getNomeEstabelecimento(),
                            r.getDataPagamento().toString(),
                            r.getProduto(),
                            "-",
                            r.getBrutoParcela(),
                            BigDecimal.ZERO,
                            r.getBrutoParcela(),
                            r.getNumeroTerminal(),
                            "-",
                            "-",
                            BigDecimal.ZERO,
                            "-",
                            "-",
                            r.getId()))
                    .collect(Collectors.toList());
        }

        // 2. DETALHES COMERCIAIS (DASHBOARD EVO)
        if ("EVO_VENDAS".equalsIgnoreCase(tipoCard) || "EVO_VENDAS_ORFA".equalsIgnoreCase(tipoCard)
                || "EVO_VENDAS_DIVERGENTES".equalsIgnoreCase(tipoCard)) {

            // Exactly one of the three sales queries fills this, depending on which Evo sales card
            // was asked for.
            List<Venda> listaVendas;

            if ("EVO_VENDAS".equalsIgnoreCase(tipoCard)) {
                listaVendas = vendaRepo.buscarVendasNoPeriodo(dataInicio, dataFim, lojaId);
            } else if ("EVO_VENDAS_ORFA".equalsIgnoreCase(tipoCard)) {
                listaVendas = vendaRepo.buscarVendasSemRecebivel(dataInicio, dataFim, lojaId);
            } else {
                listaVendas = vendaRepo.buscarVendasDivergentesTabela(dataInicio, dataFim, lojaId);
            }

            // Turns each sale into one row: totals from its items, plus readable labels for unit,
            // seller, type and status.
            return listaVendas.stream().map(v -> {

                BigDecimal totalVenda = BigDecimal.ZERO;
                BigDecimal totalTabela = BigDecimal.ZERO;
                String nomesItens = "-";
                String descItens = "-";

                // A sale with null or empty items keeps "-" for names and descriptions and zero
                // totals.
                if (v.getItens() != null && !v.getItens().isEmpty()) {

                    // Null names become empty strings but are still joined, so items "Plano" and
                    // null give "Plano + ".
                    nomesItens = v.getItens().stream()
                            .map(i -> i.getNomeItem() != null ? i.getNomeItem() : "")
                            .collect(Collectors.joining(" + "));

                    descItens = v.getItens().stream()
                            .map(i -> i.getDescricao() != null ? i.getDescricao() : "")
                            .collect(Collectors.joining(" | "));

                    // Two totals per sale: valorTotal is added as-is, while valorTabela is
                    // multiplied by quantity, with a null quantity counting as 1. Example:
                    // valorTabela 99.90 with quantity 2 adds 199.80 to totalTabela.
                    for (VendaItem item : v.getItens()) {

                        BigDecimal valTabelaSafe = (item.getValorTabela() != null) ? item.getValorTabela()
                                : BigDecimal.ZERO;
                        BigDecimal valTotalSafe = (item.getValorTotal() != null) ? item.getValorTotal()
                                : BigDecimal.ZERO;
                        Integer qtdSafe = (item.getQuantidade() != null) ? item.getQuantidade() : 1;

                        totalVenda = totalVenda.add(valTotalSafe);
                        totalTabela = totalTabela.add(valTabelaSafe.multiply(java.math.BigDecimal.valueOf(qtdSafe)));
                    }
                }

                // Needs both an establishment and its id; otherwise the unit reads "Desconhecida".
                String unidade = (v.getEstabelecimento() != null && v.getEstabelecimento().getId() != null)
                        ? v.getEstabelecimento().getId() + " - " + v.getEstabelecimento().getNome()
                        : "Desconhecida";

                // Extrai o vendedor
                String vendedor = (v.getNomeFuncionarioVenda() != null) ? v.getNomeFuncionarioVenda()
                        : "Online / S. Vendedor";

                // Traduz o tipo de registro
                String tipo = "Desconhecido";
                // "renewal" and "new", in any case, map to Portuguese labels; any other value is
                // shown unchanged, and a null value stays "Desconhecido".
                if (v.getTipoRegistro() != null) {
                    tipo = v.getTipoRegistro().equalsIgnoreCase("renewal") ? "Renovação"
                            : v.getTipoRegistro().equalsIgnoreCase("new") ? "Venda Nova" : v.getTipoRegistro();
                }

                // Traduz o status da venda (se foi cancelada)
                String status = (v.getRemovida() != null && v.getRemovida()) ? "Cancelada" : "Ativa";

                // Gross and net are both totalVenda with a zero fee. totalTabela fills the
                // eleventh slot, which the financial cards set to zero.
                return new DetalheCardDTO(
                        unidade,
                        v.getDataVenda() != null ? v.getDataVenda().toString() : "-",
                        nomesItens,
                        descItens,
                        totalVenda,
                        BigDecimal.ZERO,
                        totalVenda,
                        v.getNomeCliente() != null ? v.getNomeCliente() : "Não Informado",
                        v.getDocumentoCliente() != null ? v.getDocumentoCliente() : "-",
                        vendedor,
                        totalTabela,
                        tipo,
                        status,
                        v.getId());
            }).collect(Collectors.toList());
        }

        // One receivable query per card type: all receivables in the period, or only those without
        // a sale.
        if ("EVO_RECEBIVEIS".equalsIgnoreCase(tipoCard) || "EVO_REC_ORFAO".equalsIgnoreCase(tipoCard)) {

            List<br.com.selmenia.backend_ufit.model.Recebivel> listaRec = "EVO_RECEBIVEIS".equalsIgnoreCase(tipoCard)
                    ? recebivelEvoRepo.buscarRecebiveisNoPeriodo(dataInicio, dataFim, lojaId)
                    : recebivelEvoRepo.buscarRecebiveisSemVenda(dataInicio, dataFim, lojaId);

            return listaRec.stream().map(r -> {
                String unidade = (r.getEstabelecimento() != null && r.getEstabelecimento().getId() != null)
                        ? r.getEstabelecimento().getId() + " - " + r.getEstabelecimento().getNome()
                        : "Desconhecida";

                // Every nullable field gets a default, so a row is built even from a partly empty
                // receivable.
                return new DetalheCardDTO(
                        unidade,
                        r.getDataRegistro() != null ? r.getDataRegistro().toString() : "-",
                        "-",
                        r.getDescricao() != null ? r.getDescricao() : "S/ Descrição",
                        r.getValorBruto() != null ? r.getValorBruto() : java.math.BigDecimal.ZERO,
                        r.getTaxas() != null ? r.getTaxas() : java.math.BigDecimal.ZERO,
                        r.getValorPago() != null ? r.getValorPago() : java.math.BigDecimal.ZERO,
                        r.getNomeContaBancaria() != null ? r.getNomeContaBancaria() : "Outros",
                        r.getCodigoAutorizacao() != null ? r.getCodigoAutorizacao() : "-",
                        "-",
                        java.math.BigDecimal.ZERO,
                        "-",
                        "-",
                        r.getId());
            }).collect(Collectors.toList());
        }

        // Reached for a null or unrecognised tipoCard.
        return List.of();
    }

    /**
     * Uses the card type to choose the repository and returns the entity whose id a
     * getDetalhesCard row carried: the four financial types give a payment record, the three sales
     * types a Venda and the two receivable types a Recebivel. An unknown or null type, or an id
     * with no match, gives null. Because the return type is Object, the caller must check what it
     * received.
     */
    public Object getRaioX(String tipoCard, Long id) {
        if ("DEBITO".equalsIgnoreCase(tipoCard) || "CREDITO".equalsIgnoreCase(tipoCard) ||
                "ANTECIPACAO".equalsIgnoreCase(tipoCard) || "ALUGUEL".equalsIgnoreCase(tipoCard)) {
            return recPagoRepo.findById(id).orElse(null);
        } else if ("EVO_VENDAS".equalsIgnoreCase(tipoCard) || "EVO_VENDAS_ORFA".equalsIgnoreCase(tipoCard)
                || "EVO_VENDAS_DIVERGENTES".equalsIgnoreCase(tipoCard)) {
            return vendaRepo.findById(id).orElse(null); // Puxa a Venda Pai
        } else if ("EVO_RECEBIVEIS".equalsIgnoreCase(tipoCard) || "EVO_REC_ORFAO".equalsIgnoreCase(tipoCard)) {
            return recebivelEvoRepo.findById(id).orElse(null); // Puxa o Recebivel
        }
        return null;
    }
}
