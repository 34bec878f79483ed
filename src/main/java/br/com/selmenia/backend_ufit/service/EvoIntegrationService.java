/*
 * Pulls sales, receivables and invoices from the EVO HTTP API for each branch (Estabelecimento)
 * that has EVO credentials, and upserts them into local tables keyed by the EVO ids. The full
 * historical pass calls the paging methods processarVendas, processarRecebiveis and
 * processarNotasFiscais month by month; the manual per-range calls and the scheduled job reach
 * them through fatiarEProcessar, which cuts a range into 16-day chunks. Each paging method pages
 * with take/skip, keeps its progress in an EvoSyncControl row so a broken range can resume, and
 * saves every record through the self proxy in its own transaction. Sales run before receivables
 * and receivables before invoices, because receivables link to stored sales and invoices to stored
 * receivables.
 */
package br.com.selmenia.backend_ufit.service;

import br.com.selmenia.backend_ufit.dto.EvoInvoiceDTO;
import br.com.selmenia.backend_ufit.dto.EvoReceivableDTO;
import br.com.selmenia.backend_ufit.dto.EvoSaleDTO;
import br.com.selmenia.backend_ufit.dto.EvoSaleItemDTO;
import br.com.selmenia.backend_ufit.model.Estabelecimento;
import br.com.selmenia.backend_ufit.model.EvoSyncControl;
import br.com.selmenia.backend_ufit.model.NotaFiscal;
import br.com.selmenia.backend_ufit.model.Recebivel;
import br.com.selmenia.backend_ufit.model.Venda;
import br.com.selmenia.backend_ufit.model.VendaItem;
import br.com.selmenia.backend_ufit.repository.EstabelecimentoRepository;
import br.com.selmenia.backend_ufit.repository.EvoSyncControlRepository;
import br.com.selmenia.backend_ufit.repository.NotaFiscalRepository;
import br.com.selmenia.backend_ufit.repository.RecebivelRepository;
import br.com.selmenia.backend_ufit.repository.VendaRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
public class EvoIntegrationService {

    @Autowired private EstabelecimentoRepository estabelecimentoRepository;
    @Autowired private VendaRepository vendaRepository;
    @Autowired private RecebivelRepository recebivelRepository;
    @Autowired private NotaFiscalRepository notaFiscalRepository;
    @Autowired private CryptoService cryptoService;
    @Autowired private EvoSyncControlRepository syncControlRepository;
    @Autowired @Lazy private EvoIntegrationService self;

    /**
     * Built in the constructor with its own timeouts, not taken from a shared bean, so these
     * limits apply to every EVO call made here.
     */
    private final RestTemplate restTemplate;
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    // Built from the EVO base address in the setting api.evo.url
    private final String EVO_API_SALES;
    private final String EVO_API_RECEIVABLES;
    private final String EVO_API_INVOICES;

    public EvoIntegrationService(@Value("${api.evo.url}") String evoApiUrl) {
        EVO_API_SALES = evoApiUrl + "/api/v2/sales";
        EVO_API_RECEIVABLES = evoApiUrl + "/api/v1/receivables";
        EVO_API_INVOICES = evoApiUrl + "/api/v1/invoices/get-invoices";
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        // A request that cannot connect within 15s, or gets no data for 30s while reading, throws.
        // The paging loops catch that as a non-HTTP error and retry.
        factory.setConnectTimeout(15000); // 15s
        factory.setReadTimeout(30000);    // 30s
        this.restTemplate = new RestTemplate(factory);
    }

    // =========================================================================
    // 1. FLUXOS MANUAIS
    // =========================================================================

    public void sincronizarHistoricoCompleto() {
        // Walks every month from January of the current year through the current month, inclusive.
        // For example, in the fourth month of the year it makes four passes per branch. Each pass
        // hands the whole month straight to the paging methods without 16-day chunking. There is
        // no try/catch here, so an exception that escapes one branch ends the loop for all later
        // branches.
        log.info("=== INICIANDO SINCRONIZAÇÃO GLOBAL EVO ===");
        List<Estabelecimento> filiais = estabelecimentoRepository.findAll();

        YearMonth mesProcessamento = YearMonth.of(LocalDate.now().getYear(), 1);
        YearMonth mesAtual = YearMonth.now();

        for (Estabelecimento filial : filiais) {
            // A branch missing any of the EVO branch id, user or token is skipped without a log
            // line. The same test guards the scheduled job.
            if (filial.getEvoIdFilial() != null && filial.getEvoUser() != null && filial.getEvoToken() != null) {
                YearMonth iterador = mesProcessamento;
                while (!iterador.isAfter(mesAtual)) {
                    String dataInicio = iterador.atDay(1).format(DATE_FORMATTER);
                    String dataFim = iterador.atEndOfMonth().format(DATE_FORMATTER);

                    processarVendas(filial, dataInicio, dataFim);
                    processarRecebiveis(filial, dataInicio, dataFim);
                    processarNotasFiscais(filial, dataInicio, dataFim);

                    iterador = iterador.plusMonths(1);
                }
            }
        }
    }

    /**
     * An unknown id does nothing and raises no error. Dates must be yyyy-MM-dd, or LocalDate.parse
     * in fatiarEProcessar throws. The same holds for the two methods below.
     */
    public void sincronizarVendasPorPeriodo(Long estabelecimentoId, String dataInicio, String dataFim) {
        estabelecimentoRepository.findById(estabelecimentoId).ifPresent(filial -> {
            fatiarEProcessar(filial, dataInicio, dataFim, "VENDA");
        });
    }

    public void sincronizarRecebiveisPorPeriodo(Long estabelecimentoId, String dataInicio, String dataFim) {
        estabelecimentoRepository.findById(estabelecimentoId).ifPresent(filial -> {
            fatiarEProcessar(filial, dataInicio, dataFim, "RECEBIVEL");
        });
    }

    public void sincronizarNotasFiscaisPorPeriodo(Long estabelecimentoId, String dataInicio, String dataFim) {
        estabelecimentoRepository.findById(estabelecimentoId).ifPresent(filial -> {
            fatiarEProcessar(filial, dataInicio, dataFim, "NOTA");
        });
    }

    // =========================================================================
    // 2. JOB AUTOMÁTICO (DE 6 EM 6 HORAS)
    // =========================================================================

    // Executa às 0h, 6h, 12h e 18h (Horário de Brasília)
    @Scheduled(cron = "0 0 0,6,12,18 * * *", zone = "America/Sao_Paulo")
    public void sincronizacaoAutomaticaEvo() {
        log.info(">>>> [CRON 6H] INICIANDO PROCESSAMENTO AUTOMÁTICO <<<<");
        List<Estabelecimento> filiais = estabelecimentoRepository.findAll();
        LocalDate hoje = LocalDate.now();

        // The window runs from five days ago through today, six calendar days, so with 16-day
        // chunks it is always a single chunk per type. Runs later on the same day use the same
        // window strings, so they can find and resume any EvoSyncControl row left by an earlier
        // run.
        String dataInicioStr = hoje.minusDays(5).format(DATE_FORMATTER);
        String dataFimStr = hoje.format(DATE_FORMATTER);

        for (Estabelecimento filial : filiais) {
            if (filial.getEvoIdFilial() != null && filial.getEvoUser() != null && filial.getEvoToken() != null) {
                log.info("[CRON] Unidade: {} | Janela: {} até {}", filial.getNome(), dataInicioStr, dataFimStr);
                try {
                    // Order matters: sales are stored first so receivables can link to them, and
                    // receivables before invoices. An exception from any of the three skips the
                    // rest for this branch only; the next branch still runs.
                    fatiarEProcessar(filial, dataInicioStr, dataFimStr, "VENDA");
                    fatiarEProcessar(filial, dataInicioStr, dataFimStr, "RECEBIVEL");
                    fatiarEProcessar(filial, dataInicioStr, dataFimStr, "NOTA");
                } catch (Exception e) {
                    log.error("[CRON] Falha na filial {}: {}", filial.getNome(), e.getMessage());
                }
            }
        }
        log.info(">>>> [CRON 6H] PROCESSAMENTO FINALIZADO COM SUCESSO <<<<");
    }

    // =========================================================================
    // 3. MOTOR DE FATIAMENTO
    // =========================================================================

    private void fatiarEProcessar(Estabelecimento filial, String dataInicio, String dataFim, String tipo) {
        // Cuts [inicio, fim] into inclusive chunks of at most 16 days: start through start plus
        // 15. For example, day 1 to day 31 of a month gives day 1–16, then day 17–31 (clipped to
        // fim). If inicio is after fim, the loop runs zero times. Since the cuts depend only on
        // the inputs, repeating a range gives the same chunk strings, and these are the
        // EvoSyncControl keys.
        LocalDate inicio = LocalDate.parse(dataInicio, DATE_FORMATTER);
        LocalDate fim = LocalDate.parse(dataFim, DATE_FORMATTER);

        LocalDate iteradorInicio = inicio;

        while (!iteradorInicio.isAfter(fim)) {
            LocalDate iteradorFim = iteradorInicio.plusDays(15);
            if (iteradorFim.isAfter(fim)) {
                iteradorFim = fim;
            }

            String dataInicioChunk = iteradorInicio.format(DATE_FORMATTER);
            String dataFimChunk = iteradorFim.format(DATE_FORMATTER);

            log.info(">>> INICIANDO LOTE ({}): {} a {} <<<", tipo, dataInicioChunk, dataFimChunk);

            // Any other tipo string matches none of the branches. The chunk is then logged and
            // skipped.
            if (tipo.equals("VENDA")) processarVendas(filial, dataInicioChunk, dataFimChunk);
            else if (tipo.equals("RECEBIVEL")) processarRecebiveis(filial, dataInicioChunk, dataFimChunk);
            else if (tipo.equals("NOTA")) processarNotasFiscais(filial, dataInicioChunk, dataFimChunk);

            // The next chunk starts the day after this one ends, so no day is fetched twice and
            // none is missed.
            iteradorInicio = iteradorFim.plusDays(1);
        }
    }

    // =========================================================================
    // 4. PROCESSAMENTO INDIVIDUAL
    // =========================================================================

    protected void processarVendas(Estabelecimento filial, String dataInicio, String dataFim) {
        // Progress is keyed by branch, type and the exact date strings. With no saved row, a new
        // unsaved EvoSyncControl starts paging at skip 0. A saved row holds the skip of the first
        // page not yet processed.
        EvoSyncControl controle = syncControlRepository
                .findByEstabelecimentoIdAndTipoAndDataInicioAndDataFim(filial.getId(), "VENDA", dataInicio, dataFim)
                .orElse(new EvoSyncControl());

        int take = 100;
        int skip = controle.getUltimoSkip() != null ? controle.getUltimoSkip() : 0;
        boolean temMais = true;
        boolean usarIdBranch = true;
        int tentativasErro = 0;
        // Credentials are decrypted once per call, and the same header is reused for every page
        // and retry.
        HttpEntity<String> auth = montarCabecalhoAuth(filial);

        while (temMais) {
            // Without idBranch the query relies only on the token to scope the branch. This form
            // is used after the "adm geral" fallback below.
            String url = usarIdBranch
                    ? String.format("%s?idBranch=%d&dateSaleStart=%s&dateSaleEnd=%s&showReceivables=false&take=%d&skip=%d",
                    EVO_API_SALES, filial.getEvoIdFilial(), dataInicio, dataFim, take, skip)
                    : String.format("%s?dateSaleStart=%s&dateSaleEnd=%s&showReceivables=false&take=%d&skip=%d",
                    EVO_API_SALES, dataInicio, dataFim, take, skip);

            try {
                ResponseEntity<EvoSaleDTO[]> response = restTemplate.exchange(url, HttpMethod.GET, auth, EvoSaleDTO[].class);
                EvoSaleDTO[] vendasApi = response.getBody();
                // The error counter counts consecutive failures only; any successful response
                // clears it.
                tentativasErro = 0; // Zera contador de erros ao ter sucesso

                if (vendasApi != null && vendasApi.length > 0) {
                    log.info("[VENDAS] Lote recebido: {} registros. Processando...", vendasApi.length);
                    for (EvoSaleDTO dto : vendasApi) {
                        try {
                            // Each sale commits or rolls back on its own. A failing sale is logged
                            // and skipped, and the rest of the page is still saved. The page
                            // counts as done either way.
                            self.salvarVendaNoBanco(dto, filial);
                        } catch (Exception ex) {
                            log.error("[VENDAS] Erro ao salvar Venda ID {}: {}", dto.getIdSale(), ex.getMessage());
                        }
                    }

                    // LÓGICA ADAPTATIVA: Se voltaram menos registros do que o 'take', acabou!
                    if (vendasApi.length < take) {
                        // A page shorter than take is the last. With take 100, pages of 100, 100
                        // and 37 mean requests at skip 0, 100 and 200, then stop. If the total is
                        // an exact multiple, say 200, a third request returns an empty page and
                        // the else branch below ends the loop. In both cases the progress row is
                        // removed.
                        temMais = false;
                        syncControlRepository.delete(controle);
                    } else {
                        skip += take;
                        controle.setEstabelecimentoId(filial.getId());
                        controle.setTipo("VENDA");
                        controle.setDataInicio(dataInicio);
                        controle.setDataFim(dataFim);
                        // skip is advanced before saving, so a resumed run starts at the next
                        // unfetched page rather than repeating this one.
                        controle.setUltimoSkip(skip);
                        controle.setDataUltimaAtualizacao(LocalDateTime.now());
                        syncControlRepository.save(controle);
                    }

                    // An interrupt here lands in the general catch below as a non-HTTP error.
                    // Since skip has already moved on, the retry asks for the next page.
                    Thread.sleep(300); // Respiro padrão entre as páginas
                } else {
                    temMais = false;
                    syncControlRepository.delete(controle);
                }

            } catch (Exception e) {
                // An error whose message contains "adm geral" while idBranch is still in use
                // switches to the query without idBranch. It then repeats the same skip at once,
                // with no wait and without counting an attempt. Since the flag stays false
                // afterwards, this happens at most once per call.
                if (e.getMessage() != null && e.getMessage().contains("adm geral") && usarIdBranch) {
                    log.warn("[EVO] Token de filial detectado. Retentando sem idBranch...");
                    usarIdBranch = false;
                    continue;
                }

                tentativasErro++;

                // EXTRAINDO O CÓDIGO DA API PARA SABER COMO NOS COMPORTAR
                long tempoEspera = 5000; // 5 segundos base

                if (e instanceof HttpStatusCodeException httpEx) {
                    int statusCode = httpEx.getStatusCode().value();

                    if (statusCode == 429) {
                        log.warn("[EVO - 429] Rate Limit atingido! A EVO mandou desacelerar. Pausando 30s... (Tentativa {}/5)", tentativasErro);
                        tempoEspera = 30000; // 30 segundos de "Castigo" econômico
                    } else if (statusCode >= 500) {
                        log.warn("[EVO - {}] Servidor da W12 instável. Pausando 15s... (Tentativa {}/5)", statusCode, tentativasErro);
                        tempoEspera = 15000; // 15 segundos
                    } else if (statusCode == 401 || statusCode == 403) {
                        log.error("[EVO - {}] Credenciais inválidas ou bloqueadas para a unidade. Abortando unidade.", statusCode);
                        // Credential errors end this chunk with no further retry. The progress row
                        // is neither saved nor deleted here, so a later run over the same range
                        // resumes at the last saved skip.
                        temMais = false; // Mata a unidade, não adianta insistir
                        continue;
                    }
                } else {
                    // Erro genérico (Falta de internet, DNS, Timeout de conexão, etc)
                    log.warn("[EVO] Erro de conexão (Timeout/Network). Pausando 10s... Erro: {}", e.getMessage());
                    tempoEspera = 10000;
                }

                // Se passou do limite mesmo esperando do jeito econômico, desiste
                if (tentativasErro > 5) {
                    log.error("[EVO] Falha crítica no skip {}. Desistindo após 5 tentativas.", skip);
                    temMais = false;
                    continue;
                }

                // An interrupt during the wait stops paging for this chunk and stays set for the caller.
                try { Thread.sleep(tempoEspera); }
                catch (InterruptedException ex) { Thread.currentThread().interrupt(); temMais = false; }
            }
        }
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void salvarVendaNoBanco(EvoSaleDTO dto, Estabelecimento filial) {
        // Upsert by the EVO sale id. An existing row is loaded and overwritten field by field;
        // otherwise a new Venda receives that id.
        Venda venda = vendaRepository.findById(dto.getIdSale()).orElse(new Venda());
        // Reads the id before it is set below, so a freshly built Venda counts as new. This flag
        // only changes the log text.
        boolean isNova = (venda.getId() == null);

        venda.setId(dto.getIdSale());
        venda.setEstabelecimento(filial);
        venda.setIdFilialApi(dto.getIdBranch());
        venda.setDataVenda(dto.getSaleDate());
        venda.setObservacoes(dto.getObservations());
        venda.setIdFuncionarioVenda(dto.getIdEmployeeSale());
        venda.setNomeFuncionarioVenda(dto.getNameEmployeeSale());
        venda.setTipoRegistro(dto.getRegistrationKind());
        venda.setIdVendaRecorrencia(dto.getIdSaleRecurrency());
        // A missing removed flag is stored as false, not null.
        venda.setRemovida(dto.getRemoved() != null ? dto.getRemoved() : false);
        venda.setDataRemocao(dto.getRemovalDate());
        venda.setIdFuncionarioRemocao(dto.getIdEmployeeRemoval());

        // Without member data, the client fields keep whatever the stored sale already had.
        if (dto.getMember() != null) {
            venda.setIdMembroApi(dto.getMember().getIdMember());
            venda.setDocumentoCliente(dto.getMember().getDocument());
            // Missing name parts become empty strings and the result is trimmed. A first name
            // alone gives just that name, and both missing give an empty string.
            String nome = dto.getMember().getFirstName() != null ? dto.getMember().getFirstName() : "";
            String sobrenome = dto.getMember().getLastName() != null ? dto.getMember().getLastName() : "";
            venda.setNomeCliente((nome + " " + sobrenome).trim());
        }

        // A null item list leaves the stored items untouched. A non-null list, even an empty one,
        // replaces them all.
        if (dto.getSaleItens() != null) {
            List<VendaItem> itens = new ArrayList<>();
            for (EvoSaleItemDTO itemDto : dto.getSaleItens()) {
                VendaItem item = new VendaItem();
                item.setId(itemDto.getIdSaleItem());
                item.setVenda(venda);
                item.setDescricao(itemDto.getDescription());
                item.setNomeItem(itemDto.getItem());
                // A missing quantity counts as 1, both when stored and when the line total is
                // computed.
                int qtd = itemDto.getQuantity() != null ? itemDto.getQuantity() : 1;
                item.setQuantidade(qtd);

                // BigDecimal.valueOf(double) goes through the double's shortest decimal string, so
                // a value such as 49.9 stays 49.9 rather than its binary expansion. Missing prices
                // become zero.
                BigDecimal valorTabela = itemDto.getItemValue() != null ? BigDecimal.valueOf(itemDto.getItemValue()) : BigDecimal.ZERO;
                BigDecimal valorVendido = itemDto.getSaleValue() != null ? BigDecimal.valueOf(itemDto.getSaleValue()) : BigDecimal.ZERO;

                item.setValorTabela(valorTabela);
                item.setValorVendido(valorVendido);
                // The line total uses the sold price, not the list price. A sold value of 49.9
                // with quantity 2 gives 99.8; a missing sold value gives 0.
                item.setValorTotal(valorVendido.multiply(BigDecimal.valueOf(qtd)));
                itens.add(item);
            }
            // Clears and refills the list the entity already holds instead of assigning a new one,
            // so that collection object stays the same.
            venda.getItens().clear();
            venda.getItens().addAll(itens);
        }
        // Flushing writes the SQL inside this new transaction. Database errors surface as an
        // exception from this call, which the paging loop logs per sale.
        vendaRepository.saveAndFlush(venda);
        log.info("[VENDAS] {} - ID: {} | Cliente: {}", isNova ? "CRIADA" : "ATUALIZADA", venda.getId(), venda.getNomeCliente());
    }

    /**
     * Same paging, resume and "adm geral" fallback as processarVendas, with take 50 and a simpler
     * retry: a fixed 5s wait for any error and no handling by status code.
     */
    protected void processarRecebiveis(Estabelecimento filial, String dataInicio, String dataFim) {
        EvoSyncControl controle = syncControlRepository.findByEstabelecimentoIdAndTipoAndDataInicioAndDataFim(filial.getId(), "RECEBIVEL", dataInicio, dataFim).orElse(new EvoSyncControl());
        // The end test below compares against this value, so the page size and the "shorter than
        // take" rule must change together.
        int take = 50;
        int skip = controle.getUltimoSkip() != null ? controle.getUltimoSkip() : 0;
        boolean temMais = true;
        boolean usarIdBranch = true;
        int tentativasErro = 0;
        HttpEntity<String> auth = montarCabecalhoAuth(filial);

        while (temMais) {
            String url = usarIdBranch
                    ? String.format("%s?idBranch=%d&registrationDateStart=%s&registrationDateEnd=%s&take=%d&skip=%d", EVO_API_RECEIVABLES, filial.getEvoIdFilial(), dataInicio, dataFim, take, skip)
                    : String.format("%s?registrationDateStart=%s&registrationDateEnd=%s&take=%d&skip=%d", EVO_API_RECEIVABLES, dataInicio, dataFim, take, skip);

            try {
                ResponseEntity<EvoReceivableDTO[]> response = restTemplate.exchange(url, HttpMethod.GET, auth, EvoReceivableDTO[].class);
                EvoReceivableDTO[] recApi = response.getBody();
                tentativasErro = 0;

                if (recApi != null && recApi.length > 0) {
                    for (EvoReceivableDTO dto : recApi) {
                        try { self.salvarRecebivelNoBanco(dto, filial); }
                        catch (Exception ex) { log.error("[RECEBÍVEIS] Erro ao salvar ID {}: {}", dto.getIdReceivable(), ex.getMessage()); }
                    }

                    // Validação c/ Take = 50
                    if (recApi.length < take) {
                        temMais = false;
                        syncControlRepository.delete(controle);
                    } else {
                        skip += take;
                        controle.setEstabelecimentoId(filial.getId());
                        controle.setTipo("RECEBIVEL");
                        controle.setDataInicio(dataInicio);
                        controle.setDataFim(dataFim);
                        controle.setUltimoSkip(skip);
                        controle.setDataUltimaAtualizacao(LocalDateTime.now());
                        syncControlRepository.save(controle);
                    }
                    Thread.sleep(300); // Respiro entre as páginas
                } else {
                    temMais = false;
                    syncControlRepository.delete(controle);
                }
            } catch (Exception e) {
                // Same once-only switch to the query without idBranch as for sales: same skip, no
                // wait, no attempt counted.
                if (e.getMessage() != null && e.getMessage().contains("adm geral") && usarIdBranch) { usarIdBranch = false; continue; }

                // The increment happens before the comparison. Failures one to three each wait 5s;
                // the fourth consecutive failure ends the chunk and leaves the progress row as it
                // was. Credential errors are retried like any other.
                if (++tentativasErro > 3) { temMais = false; continue; }
                try { Thread.sleep(5000); } catch (InterruptedException ex) { Thread.currentThread().interrupt(); temMais = false; }
            }
        }
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void salvarRecebivelNoBanco(EvoReceivableDTO dto, Estabelecimento filial) {
        // Upsert by the EVO receivable id, overwriting every mapped field on an existing row.
        Recebivel rec = recebivelRepository.findById(dto.getIdReceivable()).orElse(new Recebivel());
        rec.setId(dto.getIdReceivable());
        rec.setEstabelecimento(filial);

        // The sale link is set only when that sale is already stored locally. If it is not found,
        // or the id is null, an existing link is left as it was. This is why sales are synced
        // first.
        if (dto.getIdSale() != null) { vendaRepository.findById(dto.getIdSale()).ifPresent(rec::setVenda); }

        rec.setDescricao(dto.getDescription());
        rec.setDataRegistro(dto.getRegistrationDate());
        rec.setDataVencimento(dto.getDueDate());
        rec.setDataRecebimento(dto.getReceivingDate());
        // Missing amounts, paid amounts and fees are stored as zero rather than null.
        rec.setValorBruto(dto.getAmmount() != null ? BigDecimal.valueOf(dto.getAmmount()) : BigDecimal.ZERO);
        rec.setValorPago(dto.getAmmountPaid() != null ? BigDecimal.valueOf(dto.getAmmountPaid()) : BigDecimal.ZERO);
        rec.setTaxas(dto.getFees() != null ? BigDecimal.valueOf(dto.getFees()) : BigDecimal.ZERO);
        rec.setParcelaAtual(dto.getCurrentInstallment());
        rec.setTotalParcelas(dto.getTotalInstallments());
        rec.setCodigoAutorizacao(dto.getAuthorization());
        rec.setNsu(dto.getNsu());
        rec.setTid(dto.getTid());
        rec.setNomePagador(dto.getPayerName());
        rec.setIdMembroPagadorApi(dto.getIdMemberPayer());

        // A null status or payment type keeps the previously stored ids.
        if (dto.getStatus() != null) rec.setIdStatus(dto.getStatus().getId());
        if (dto.getPaymentType() != null) rec.setIdTipoPagamento(dto.getPaymentType().getId());

        // Unlike status and payment type, missing bank account data clears both stored fields.
        if (dto.getBankAccount() != null) {
            rec.setIdContaBancariaApi(dto.getBankAccount().getId());
            rec.setNomeContaBancaria(dto.getBankAccount().getName());
        } else {
            rec.setIdContaBancariaApi(null); rec.setNomeContaBancaria(null);
        }

        rec.setAdquirenteCartao(dto.getCardAcquirer());
        rec.setBandeiraCartao(dto.getCardFlag());
        recebivelRepository.saveAndFlush(rec);
    }

    /**
     * Same paging, resume, fallback and retry scheme as processarRecebiveis, with take 250.
     */
    protected void processarNotasFiscais(Estabelecimento filial, String dataInicio, String dataFim) {
        EvoSyncControl controle = syncControlRepository.findByEstabelecimentoIdAndTipoAndDataInicioAndDataFim(filial.getId(), "NOTA", dataInicio, dataFim).orElse(new EvoSyncControl());
        int take = 250;
        int skip = controle.getUltimoSkip() != null ? controle.getUltimoSkip() : 0;
        boolean temMais = true;
        boolean usarIdBranch = true;
        int tentativasErro = 0;
        HttpEntity<String> auth = montarCabecalhoAuth(filial);

        while (temMais) {
            String url = usarIdBranch
                    ? String.format("%s?idBranch=%d&issueDateStart=%s&issueDateEnd=%s&take=%d&skip=%d", EVO_API_INVOICES, filial.getEvoIdFilial(), dataInicio, dataFim, take, skip)
                    : String.format("%s?issueDateStart=%s&issueDateEnd=%s&take=%d&skip=%d", EVO_API_INVOICES, dataInicio, dataFim, take, skip);

            try {
                ResponseEntity<EvoInvoiceDTO[]> response = restTemplate.exchange(url, HttpMethod.GET, auth, EvoInvoiceDTO[].class);
                EvoInvoiceDTO[] invApi = response.getBody();
                tentativasErro = 0;

                if (invApi != null && invApi.length > 0) {
                    for (EvoInvoiceDTO dto : invApi) {
                        // Only the DTO is passed, so the stored invoice is not tied to this
                        // branch. Its link goes through the receivable instead.
                        try { self.salvarNotaFiscalNoBanco(dto); }
                        catch (Exception ex) { log.error("[NOTAS] Erro ao salvar ID {}: {}", dto.getId(), ex.getMessage()); }
                    }

                    // Validação c/ Take = 250
                    if (invApi.length < take) {
                        temMais = false;
                        syncControlRepository.delete(controle);
                    } else {
                        skip += take;
                        controle.setEstabelecimentoId(filial.getId());
                        controle.setTipo("NOTA");
                        controle.setDataInicio(dataInicio);
                        controle.setDataFim(dataFim);
                        controle.setUltimoSkip(skip);
                        controle.setDataUltimaAtualizacao(LocalDateTime.now());
                        syncControlRepository.save(controle);
                    }
                    Thread.sleep(300); // Respiro entre paginas
                } else {
                    temMais = false;
                    syncControlRepository.delete(controle);
                }
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("adm geral") && usarIdBranch) { usarIdBranch = false; continue; }

                // Same rule as for receivables: three 5s waits, then the fourth consecutive
                // failure stops the chunk.
                if (++tentativasErro > 3) { temMais = false; continue; }
                try { Thread.sleep(5000); } catch (InterruptedException ex) { Thread.currentThread().interrupt(); temMais = false; }
            }
        }
    }

    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void salvarNotaFiscalNoBanco(EvoInvoiceDTO dto) {
        // Upsert by the EVO invoice id.
        NotaFiscal nf = notaFiscalRepository.findById(dto.getId()).orElse(new NotaFiscal());
        nf.setId(dto.getId());

        // Links the receivable only if it is already stored. Otherwise an existing link stays as
        // it was, which depends on receivables having been synced before invoices.
        if (dto.getIdRecebimento() != null) { recebivelRepository.findById(dto.getIdRecebimento()).ifPresent(nf::setRecebivel); }

        nf.setNumero(dto.getNumero());
        nf.setTipo(dto.getTipo());
        nf.setStatus(dto.getStatus());
        nf.setDataEmissao(dto.getDataEmissao());
        nf.setChaveAcesso(dto.getChaveAcesso());
        nf.setLinkPdf(dto.getLinkDownloadPDF());
        // Missing totals and ISS become zero. A missing service block leaves the stored
        // description unchanged.
        nf.setValorTotal(dto.getValorTotal() != null ? BigDecimal.valueOf(dto.getValorTotal()) : BigDecimal.ZERO);
        nf.setValorIss(dto.getValorIss() != null ? BigDecimal.valueOf(dto.getValorIss()) : BigDecimal.ZERO);

        if (dto.getServico() != null) nf.setDescricaoServico(dto.getServico().getDescricao());

        notaFiscalRepository.saveAndFlush(nf);
    }

    private HttpEntity<String> montarCabecalhoAuth(Estabelecimento filial) {
        // Both values are stored encrypted on the branch and decrypted on every call of this
        // method.
        String user = cryptoService.decrypt(filial.getEvoUser());
        String token = cryptoService.decrypt(filial.getEvoToken());
        String authStr = user + ":" + token;
        // HTTP Basic credentials: Base64 of "user:token". getBytes() with no argument uses the
        // platform default charset, so non-ASCII characters depend on the JVM settings.
        String base64Auth = Base64.getEncoder().encodeToString(authStr.getBytes());

        HttpHeaders headers = new HttpHeaders();
        headers.set("accept", "application/json");
        headers.set("authorization", "Basic " + base64Auth);
        headers.set("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) Chrome/120.0.0.0 Safari/537.36");
        // The entity has headers and no body, which fits the GET requests that use it.
        return new HttpEntity<>(headers);
    }
}
