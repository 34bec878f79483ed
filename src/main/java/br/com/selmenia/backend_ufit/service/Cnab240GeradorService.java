/*
 * Builds a payment remittance file in the CNAB 240 layout as one text block: payments are grouped
 * by type, each group becomes a batch framed by a batch header and trailer, and the batches are
 * framed by a file header and trailer, every record being a fixed-width line ended by CRLF. Each
 * record is concatenated from padded fields through CnabUtils, with agency, account and document
 * values split or cleaned by the local helpers at the end. A per-day file counter is kept in
 * ControleRemessa through the repository; gerarArquivoRemessa only receives that number, so
 * callers fetch it with obterProximoSequencial first.
 */
package br.com.selmenia.backend_ufit.service;

import br.com.selmenia.backend_ufit.dto.PagamentoCnabDTO;
import br.com.selmenia.backend_ufit.model.ControleRemessa;
import br.com.selmenia.backend_ufit.model.Estabelecimento;
import br.com.selmenia.backend_ufit.repository.ControleRemessaRepository;
import br.com.selmenia.backend_ufit.utils.CnabUtils;

import jakarta.transaction.Transactional;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class Cnab240GeradorService {

    /**
     * Holds at most the one counter row looked up per generation date through findByDataGeracao.
     */
    @Autowired
    private ControleRemessaRepository controleRepository;

    private static final String BANCO = "748"; // Sicredi

    private static final String TIPO_INSCRICAO_EMPRESA = "2"; // CNPJ

    /**
     * Returns the file sequence number for today and persists the counter in the same transaction,
     * so the lookup and the save commit together.
     */
    @Transactional
    public int obterProximoSequencial() {
        LocalDate hoje = LocalDate.now();

        // With no row for today, an unsaved entity starting at 0 is built; its null id is what the
        // check below uses to tell it apart from a stored row.
        ControleRemessa controle = controleRepository.findByDataGeracao(hoje)
                .orElseGet(() -> {
                    ControleRemessa novo = new ControleRemessa();
                    novo.setDataGeracao(hoje);
                    novo.setSequencial(0);
                    return novo;
                });

        // Worked trace: the day's first call stores and returns 0, the second finds that row and
        // returns 1, the third returns 2.
        int sequencialAtual = controle.getSequencial();

        // Registro novo do dia fica com o sequencial inicial; existente avanca
        if (controle.getId() != null) {
            sequencialAtual++;
            controle.setSequencial(sequencialAtual);
        }

        // Saving is required in both branches: it inserts the day's first row or writes the
        // increment, and the next call reads whatever was saved here.
        controleRepository.save(controle);
        return sequencialAtual;
    }

    /**
     * Writes the file header first, then one batch per payment type, then the file trailer,
     * counting records and batches on the way so both trailers match what was written.
     */
    public String gerarArquivoRemessa(List<PagamentoCnabDTO> pagamentos, int sequencialArquivo,
            Estabelecimento estabelecimento) {
        StringBuilder cnab = new StringBuilder();
        // Taken once so the date and time written in the file header come from the same instant.
        LocalDateTime agora = LocalDateTime.now();

        cnab.append(gerarHeaderArquivo(agora, sequencialArquivo, estabelecimento)).append("\r\n");

        // groupingBy collects into a map whose iteration order does not follow the input list, so
        // batch numbers are assigned in map order; a payment with a null type makes the collector
        // throw.
        Map<String, List<PagamentoCnabDTO>> pagamentosAgrupados = pagamentos.stream()
                .collect(Collectors.groupingBy(PagamentoCnabDTO::getTipoPagamento));

        // Batch numbers start at 1 and go up by one per group.
        int numeroLote = 1;
        // Starts at 2 for the file header and trailer; each batch's own count is added after it is
        // written.
        int totalRegistrosArquivo = 2; // Header Arq + Trailer Arq

        for (Map.Entry<String, List<PagamentoCnabDTO>> entry : pagamentosAgrupados.entrySet()) {
            String tipo = entry.getKey();
            List<PagamentoCnabDTO> pagamentosDoLote = entry.getValue();

            String formaLancamento = definirFormaLancamento(tipo);
            String tipoServico = definirTipoServico(tipo);
            String versaoLote = definirVersaoLote(tipo);

            cnab.append(gerarHeaderLote(numeroLote, tipoServico, formaLancamento, versaoLote, estabelecimento))
                    .append("\r\n");

            // Record numbers restart at 1 in each batch and are shared by both segments of a
            // payment.
            int sequencialRegistroNoLote = 1;
            // Each batch's count includes its own header and trailer, which is the figure its
            // trailer reports.
            int totalRegistrosNoLote = 2; // Header Lote + Trailer Lote
            BigDecimal totalValorLote = BigDecimal.ZERO;

            for (PagamentoCnabDTO pag : pagamentosDoLote) {

                // Payments with no value are left out of the batch total but still produce their
                // segments.
                if (pag.getValorPagamento() != null) {
                    totalValorLote = totalValorLote.add(pag.getValorPagamento());
                }

                if ("CREDITO_CONTA".equals(tipo) || "TED".equals(tipo)) {
                    // Post-increment gives segment A the current number and its companion the
                    // next, so the first payment uses 1 and 2, the second 3 and 4.
                    cnab.append(gerarSegmentoA(numeroLote, sequencialRegistroNoLote++, pag, tipo)).append("\r\n");
                    cnab.append(gerarSegmentoB(numeroLote, sequencialRegistroNoLote++, pag)).append("\r\n");
                    totalRegistrosNoLote += 2;
                } else if ("PIX_TRANSFERENCIA".equals(tipo)) {
                    cnab.append(gerarSegmentoA(numeroLote, sequencialRegistroNoLote++, pag, tipo)).append("\r\n");
                    cnab.append(gerarSegmentoBPix(numeroLote, sequencialRegistroNoLote++, pag)).append("\r\n");
                    totalRegistrosNoLote += 2;
                } else if ("BOLETO".equals(tipo)) {
                    // Boleto payments use segment J with its J52 complement instead of the A/B
                    // pair; the PIX_QRCODE branch below uses the same pair with a different J52
                    // body.
                    cnab.append(gerarSegmentoJ(numeroLote, sequencialRegistroNoLote++, pag)).append("\r\n");
                    cnab.append(gerarSegmentoJ52(numeroLote, sequencialRegistroNoLote++, pag, estabelecimento))
                            .append("\r\n");
                    totalRegistrosNoLote += 2;
                } else if ("PIX_QRCODE".equals(tipo)) {
                    cnab.append(gerarSegmentoJPix(numeroLote, sequencialRegistroNoLote++, pag)).append("\r\n");
                    cnab.append(gerarSegmentoJ52Pix(numeroLote, sequencialRegistroNoLote++, pag, estabelecimento))
                            .append("\r\n");
                    totalRegistrosNoLote += 2;
                }
            }

            // Written after the loop so the record count and summed value cover every payment in
            // the group.
            cnab.append(gerarTrailerLote(numeroLote, totalRegistrosNoLote, totalValorLote)).append("\r\n");

            // Worked count: a batch holding one TED payment has 4 records, so a file with only
            // that batch reports 2 + 4 = 6 records.
            totalRegistrosArquivo += totalRegistrosNoLote;
            numeroLote++;
        }

        // numeroLote is one past the last batch written; with an empty payment list the loop never
        // runs and the trailer reports 0 batches and 2 records.
        int totalLotes = numeroLote - 1;
        cnab.append(gerarTrailerArquivo(totalLotes, totalRegistrosArquivo)).append("\r\n");

        return cnab.toString();
    }

    /**
     * File header record (batch field "0000", record type "0"), carrying the company registration,
     * agreement code, agency and account with their check digits, the file date and time, and the
     * sequence number passed in.
     */
    private String gerarHeaderArquivo(LocalDateTime agora, int sequencial, Estabelecimento estab) {
        String cnpj = extrairNumeros(estab.getCnpj());

        // Agency and account may arrive as "1234-5" or as plain digits whose last character is the
        // check digit; both forms are split by extrairBase and extrairDigito.
        String agencia = extrairBase(estab.getCodigoCooperativa());
        String digitoAg = extrairDigito(estab.getCodigoCooperativa());
        String conta = extrairBase(estab.getConta());
        String digitoConta = extrairDigito(estab.getConta());

        String nomeTruncado = truncar(estab.getNomeBancario(), 30);
        // A missing agreement code becomes an empty string, which padRight writes out as a
        // 20-character field.
        String convenio = estab.getCodigoConvenio() != null ? estab.getCodigoConvenio() : "";

        return BANCO + "0000" + "0" +
                CnabUtils.padRight("", 9) +
                TIPO_INSCRICAO_EMPRESA +
                CnabUtils.padLeft(cnpj, 14) +
                CnabUtils.padRight(convenio, 20) +
                CnabUtils.padLeft(agencia, 5) +
                CnabUtils.padRight(digitoAg, 1) +
                CnabUtils.padLeft(conta, 12) +
                CnabUtils.padRight(digitoConta, 1) +
                " " +
                CnabUtils.padRight(nomeTruncado, 30) +
                CnabUtils.padRight("SICREDI", 30) +
                CnabUtils.padRight("", 10) +
                "1" +
                CnabUtils.formatarData(agora.toLocalDate()) +
                CnabUtils.formatarHora(agora) +
                CnabUtils.padLeft(String.valueOf(sequencial), 6) +
                "089" +
                "01600" +
                CnabUtils.padRight("", 20) +
                CnabUtils.padRight("", 20) +
                CnabUtils.padRight("", 29);
    }

    /**
     * Batch header (record type "1"); service type, entry form and layout version come from the
     * payment type of the group, while the company block repeats the file header's.
     */
    private String gerarHeaderLote(int lote, String tipoServico, String formaLancamento, String versaoLote,
            Estabelecimento estab) {
        String cnpj = extrairNumeros(estab.getCnpj());

        String agencia = extrairBase(estab.getCodigoCooperativa());
        String digitoAg = extrairDigito(estab.getCodigoCooperativa());
        String conta = extrairBase(estab.getConta());
        String digitoConta = extrairDigito(estab.getConta());

        String nomeTruncado = truncar(estab.getNomeBancario(), 30);
        String convenio = estab.getCodigoConvenio() != null ? estab.getCodigoConvenio() : "";

        return BANCO +
                CnabUtils.padLeft(String.valueOf(lote), 4) +
                "1" +
                "C" +
                tipoServico +
                formaLancamento +
                versaoLote +
                " " +
                TIPO_INSCRICAO_EMPRESA +
                CnabUtils.padLeft(cnpj, 14) +
                CnabUtils.padRight(convenio, 20) +
                CnabUtils.padLeft(agencia, 5) +
                CnabUtils.padRight(digitoAg, 1) +
                CnabUtils.padLeft(conta, 12) +
                CnabUtils.padRight(digitoConta, 1) +
                " " +
                CnabUtils.padRight(nomeTruncado, 30) +
                CnabUtils.padRight("PAGAMENTO DE FORNECEDOR", 40) +
                CnabUtils.padRight("", 30) +
                CnabUtils.padLeft("0", 5) +
                CnabUtils.padRight("", 15) +
                CnabUtils.padRight("", 20) +
                CnabUtils.padLeft("0", 5) +
                CnabUtils.padLeft("0", 3) +
                CnabUtils.padRight("", 2) +
                CnabUtils.padRight("", 8) +
                CnabUtils.padRight("", 10);
    }

    /**
     * Segment A, the transfer detail: payee bank, agency, account, name, the caller's reference
     * number, payment date, currency and amount.
     */
    private String gerarSegmentoA(int lote, int sequencial, PagamentoCnabDTO pag, String tipoPagamento) {
        // The clearing field is "000" unless the type is TED ("018") or PIX_TRANSFERENCIA ("009").
        String camara = "000";
        if ("TED".equals(tipoPagamento))
            camara = "018";
        if ("PIX_TRANSFERENCIA".equals(tipoPagamento))
            camara = "009";

        // Missing payee bank data falls back to "0", which padLeft widens into a zero-filled
        // field.
        String bancoFav = pag.getBancoFavorecido() != null ? pag.getBancoFavorecido() : "0";
        String agFav = pag.getAgenciaFavorecido() != null ? pag.getAgenciaFavorecido() : "0";

        String contaFav = pag.getContaFavorecido() != null ? pag.getContaFavorecido() : "0";
        String digContaFav = pag.getDigitoContaFavorecido() != null ? pag.getDigitoContaFavorecido() : "0";

        return BANCO +
                CnabUtils.padLeft(String.valueOf(lote), 4) +
                "3" +
                CnabUtils.padLeft(String.valueOf(sequencial), 5) +
                "A" +
                "000" +
                camara +
                CnabUtils.padLeft(bancoFav, 3) +
                CnabUtils.padLeft(agFav, 5) +
                CnabUtils.padRight("", 1) +
                CnabUtils.padLeft(contaFav, 12) +
                CnabUtils.padRight(digContaFav, 1) +
                " " +
                CnabUtils.padRight(pag.getNomeFavorecido(), 30) +
                CnabUtils.padRight(pag.getSeuNumero(), 20) +
                CnabUtils.formatarData(pag.getDataPagamento()) +
                "BRL" +
                CnabUtils.padLeft("0", 15) +
                CnabUtils.formatarValor(pag.getValorPagamento(), 15) +
                CnabUtils.padRight("", 20) +
                CnabUtils.padLeft("0", 8) +
                CnabUtils.padLeft("0", 15) +
                CnabUtils.padRight("", 40) +
                "  00001" +
                "     0" +
                CnabUtils.padRight("", 10);
    }

    /**
     * Segment B for account credit and TED: payee registration type and document, followed by the
     * address fields.
     */
    private String gerarSegmentoB(int lote, int sequencial, PagamentoCnabDTO pag) {
        String docLimpo = pag.getDocumentoFavorecido() != null ? pag.getDocumentoFavorecido().replaceAll("[^0-9]", "")
                : "0";
        // Derived from the digit count: a 14-digit document gives "2", an 11-digit one "1"; a
        // missing document becomes "0" and so is written as type "1".
        String tipoInscricao = docLimpo.length() > 11 ? "2" : "1";

        return BANCO +
                CnabUtils.padLeft(String.valueOf(lote), 4) +
                "3" +
                CnabUtils.padLeft(String.valueOf(sequencial), 5) +
                "B" +
                "   " +
                tipoInscricao +
                CnabUtils.padLeft(docLimpo, 14) +
                CnabUtils.padRight(pag.getLogradouro(), 30) +
                CnabUtils.padLeft(pag.getNumero(), 5) +
                CnabUtils.padRight("", 15) +
                CnabUtils.padRight("", 15) +
                CnabUtils.padRight(pag.getCidade(), 20) +
                CnabUtils.padLeft(pag.getCep(), 8) +
                CnabUtils.padRight(pag.getUf(), 2) +
                CnabUtils.padLeft("0", 8) +
                CnabUtils.padLeft("0", 15) +
                CnabUtils.padLeft("0", 15) +
                CnabUtils.padLeft("0", 15) +
                CnabUtils.padLeft("0", 15) +
                CnabUtils.padLeft("0", 15) +
                CnabUtils.padRight("", 15) +
                "0" +
                CnabUtils.padRight("", 6) +
                CnabUtils.padRight("", 8);
    }

    /**
     * Segment B variant for PIX transfers, carrying the key type and the key instead of an
     * address.
     */
    private String gerarSegmentoBPix(int lote, int sequencial, PagamentoCnabDTO pag) {
        String docLimpo = pag.getDocumentoFavorecido() != null ? pag.getDocumentoFavorecido().replaceAll("[^0-9]", "")
                : "0";

        // Unlike segmentB, a missing document gives registration type "0" rather than "1".
        String tipoInscricao = docLimpo.equals("0") ? "0" : (docLimpo.length() > 11 ? "2" : "1");

        // With no key type given, "01" is used.
        String tipoChave = pag.getTipoChavePix() != null ? pag.getTipoChavePix() : "01";
        String chave = pag.getChavePix() != null ? pag.getChavePix() : "";

        // Only key type "02" is lower-cased before it is written.
        if ("02".equals(tipoChave)) {
            chave = chave.toLowerCase();
        }

        String info11; 
        String blocoChave;
        String reservadoBanco;

        // Both layouts fill the same 170 characters: 5 + 24 + 141 in this branch and 65 + 99 + 6
        // in the other, so the record length does not depend on the key type.
        if ("05".equals(tipoChave)) {
            info11 = CnabUtils.padRight("", 5); 
            blocoChave = CnabUtils.padRight(chave, 24); 
            reservadoBanco = CnabUtils.padRight("", 141);
        } else {
            info11 = CnabUtils.padRight("", 65);
            if ("03".equals(tipoChave)) {
                // For key type "03" the key itself is left out and the field is all spaces.
                blocoChave = CnabUtils.padRight("", 99);
            } else {
                blocoChave = CnabUtils.padRight(chave, 99);
            }
            reservadoBanco = CnabUtils.padRight("", 6);
        }

        return BANCO +
                CnabUtils.padLeft(String.valueOf(lote), 4) +
                "3" +
                CnabUtils.padLeft(String.valueOf(sequencial), 5) +
                "B" +
                CnabUtils.padLeft(tipoChave, 2) +
                " " +
                tipoInscricao +
                CnabUtils.padLeft(docLimpo, 14) +
                CnabUtils.padRight("", 30) +
                info11 +
                blocoChave +
                reservadoBanco +
                CnabUtils.padRight("", 8);
    }

    private String gerarSegmentoJPix(int lote, int sequencial, PagamentoCnabDTO pag) {
        // The 44-character barcode field is filled with zeros here; the rest of the record matches
        // segment J.
        return BANCO +
                CnabUtils.padLeft(String.valueOf(lote), 4) +
                "3" +
                CnabUtils.padLeft(String.valueOf(sequencial), 5) +
                "J000" +
                CnabUtils.padLeft("0", 44) +
                CnabUtils.padRight(pag.getNomeFavorecido(), 30) +
                CnabUtils.formatarData(pag.getDataVencimento()) +
                CnabUtils.formatarValor(pag.getValorNominal(), 15) +
                CnabUtils.formatarValor(pag.getValorDesconto(), 15) +
                CnabUtils.formatarValor(pag.getValorAcrescimo(), 15) +
                CnabUtils.formatarData(pag.getDataPagamento()) +
                CnabUtils.formatarValor(pag.getValorPagamento(), 15) +
                CnabUtils.padLeft("0", 15) +
                CnabUtils.padRight(pag.getSeuNumero(), 20) +
                CnabUtils.padRight("", 20) +
                "09" +
                CnabUtils.padRight("", 6) +
                CnabUtils.padRight("", 10);
    }

    /**
     * J52 complement for QR code payments: payer company, payee registration and the QR payload
     * written in a 79-character field.
     */
    private String gerarSegmentoJ52Pix(int lote, int sequencial, PagamentoCnabDTO pag, Estabelecimento estab) {
        String docLimpoFav = pag.getDocumentoFavorecido() != null
                ? pag.getDocumentoFavorecido().replaceAll("[^0-9]", "")
                : "0";
        String tipoInscricaoFavorecido = docLimpoFav.equals("0") ? "0" : (docLimpoFav.length() > 11 ? "2" : "1");
        String payloadPix = pag.getUrlPixQrCode() != null ? pag.getUrlPixQrCode() : "";

        String cnpj = extrairNumeros(estab.getCnpj());
        String nomeCompleto = truncar(estab.getNomeBancario(), 40);

        // The 79-character payload plus 30 spaces take the same width as segmentJ52's 1 + 15 + 40
        // + 53 trailing fields.
        return BANCO +
                CnabUtils.padLeft(String.valueOf(lote), 4) +
                "3" +
                CnabUtils.padLeft(String.valueOf(sequencial), 5) +
                "J" +
                " 00522" +
                CnabUtils.padLeft(cnpj, 15) +
                CnabUtils.padRight(nomeCompleto, 40) +
                tipoInscricaoFavorecido +
                CnabUtils.padLeft(docLimpoFav, 15) +
                CnabUtils.padRight(pag.getNomeFavorecido(), 40) +
                CnabUtils.padRight(payloadPix, 79) +
                CnabUtils.padRight("", 30);
    }

    /**
     * Segment J for boleto payments: barcode, payee name, due date, nominal, discount and
     * surcharge amounts, payment date and paid amount.
     */
    private String gerarSegmentoJ(int lote, int sequencial, PagamentoCnabDTO pag) {
        // The payment's code is passed through CnabUtils before use, and anything past 44
        // characters is cut so the barcode field never grows wider.
        String codigoBarras = CnabUtils.converterLinhaDigitavelParaCodigoBarras(pag.getCodigoBarras());
        if (codigoBarras.length() > 44)
            codigoBarras = codigoBarras.substring(0, 44);

        return BANCO +
                CnabUtils.padLeft(String.valueOf(lote), 4) +
                "3" +
                CnabUtils.padLeft(String.valueOf(sequencial), 5) +
                "J000" +
                CnabUtils.padRight(codigoBarras, 44) +
                CnabUtils.padRight(pag.getNomeFavorecido(), 30) +
                CnabUtils.formatarData(pag.getDataVencimento()) +
                CnabUtils.formatarValor(pag.getValorNominal(), 15) +
                CnabUtils.formatarValor(pag.getValorDesconto(), 15) +
                CnabUtils.formatarValor(pag.getValorAcrescimo(), 15) +
                CnabUtils.formatarData(pag.getDataPagamento()) +
                CnabUtils.formatarValor(pag.getValorPagamento(), 15) +
                CnabUtils.padLeft("0", 15) +
                CnabUtils.padRight(pag.getSeuNumero(), 20) +
                CnabUtils.padRight("", 20) +
                "09" +
                CnabUtils.padRight("", 6) +
                CnabUtils.padRight("", 10);
    }

    /**
     * J52 complement for boleto: payer company number (15 digits here, 14 in the headers) and name
     * cut to 40, then payee registration and name.
     */
    private String gerarSegmentoJ52(int lote, int sequencial, PagamentoCnabDTO pag, Estabelecimento estab) {
        String docLimpoFav = pag.getDocumentoFavorecido() != null
                ? pag.getDocumentoFavorecido().replaceAll("[^0-9]", "")
                : "0";
        // Same rule as segment B: a missing document becomes "0" and is written as registration
        // type "1".
        String tipoInscricaoFavorecido = docLimpoFav.length() > 11 ? "2" : "1";

        String cnpj = extrairNumeros(estab.getCnpj());
        String nomeCompleto = truncar(estab.getNomeBancario(), 40);

        return BANCO +
                CnabUtils.padLeft(String.valueOf(lote), 4) +
                "3" +
                CnabUtils.padLeft(String.valueOf(sequencial), 5) +
                "J" +
                " 00522" +
                CnabUtils.padLeft(cnpj, 15) +
                CnabUtils.padRight(nomeCompleto, 40) +
                tipoInscricaoFavorecido +
                CnabUtils.padLeft(docLimpoFav, 15) +
                CnabUtils.padRight(pag.getNomeFavorecido(), 40) +
                "0" +
                CnabUtils.padLeft("0", 15) +
                CnabUtils.padRight("", 40) +
                CnabUtils.padRight("", 53);
    }

    /**
     * Batch trailer (record type "5") with the record count from gerarArquivoRemessa, header and
     * trailer included, and the summed value in an 18-character field.
     */
    private String gerarTrailerLote(int lote, int qtdRegistros, BigDecimal totalValorLote) {
        return BANCO +
                CnabUtils.padLeft(String.valueOf(lote), 4) +
                "5" +
                CnabUtils.padRight("", 9) +
                CnabUtils.padLeft(String.valueOf(qtdRegistros), 6) +
                CnabUtils.formatarValor(totalValorLote, 18) +
                CnabUtils.padLeft("0", 18) +
                CnabUtils.padLeft("0", 6) +
                CnabUtils.padRight("", 165) +
                CnabUtils.padRight("", 10);
    }

    /**
     * File trailer (batch "9999", record type "9") with the batch count and the file-wide record
     * count.
     */
    private String gerarTrailerArquivo(int qtdLotes, int qtdRegistros) {
        return BANCO +
                "9999" +
                "9" +
                CnabUtils.padRight("", 9) +
                CnabUtils.padLeft(String.valueOf(qtdLotes), 6) +
                CnabUtils.padLeft(String.valueOf(qtdRegistros), 6) +
                CnabUtils.padLeft("0", 6) +
                CnabUtils.padRight("", 205);
    }

    /**
     * Entry form code for the batch header; an unrecognised type falls back to "01", the same code
     * as CREDITO_CONTA.
     */
    private String definirFormaLancamento(String tipo) {
        switch (tipo) {
            case "CREDITO_CONTA":
                return "01";
            case "TED":
                return "41";
            case "BOLETO":
                return "31";
            case "PIX_TRANSFERENCIA":
                return "45";
            case "PIX_QRCODE":
                return "47";
            default:
                return "01";
        }
    }

    /**
     * BOLETO and PIX_QRCODE share service type "03"; every other type, unknown ones included, gets
     * "20".
     */
    private String definirTipoServico(String tipo) {
        return ("BOLETO".equals(tipo) || "PIX_QRCODE".equals(tipo)) ? "03" : "20";
    }

    /**
     * Layout version follows the same split as the service type: "040" for the J-segment batches,
     * "045" for the others.
     */
    private String definirVersaoLote(String tipo) {
        return ("BOLETO".equals(tipo) || "PIX_QRCODE".equals(tipo)) ? "040" : "045";
    }

    /**
     * Strips punctuation from a document, so "12.345.678/0001-90" gives "12345678000190"; null
     * becomes "0".
     */
    private String extrairNumeros(String valor) {
        if (valor == null)
            return "0";
        return valor.replaceAll("[^0-9]", "");
    }

    /**
     * Null becomes an empty string, so padRight receives a non-null value.
     */
    private String truncar(String valor, int maxLen) {
        if (valor == null)
            return "";
        return valor.length() > maxLen ? valor.substring(0, maxLen) : valor;
    }

    /**
     * Returns the part before the check digit: "1234-5" gives "1234", "12345" gives "1234", a
     * single character such as "7" is returned as is, and null or blank gives "0".
     */
    private String extrairBase(String valorOriginal) {
        if (valorOriginal == null || valorOriginal.isBlank())
            return "0";

        if (valorOriginal.contains("-")) {
            return valorOriginal.split("-")[0];
        }

        return valorOriginal.length() > 1 ? valorOriginal.substring(0, valorOriginal.length() - 1) : valorOriginal;
    }

    /**
     * Companion to extrairBase on the same input: "1234-5" and "12345" both give "5", while a
     * single character or a null or blank value gives "0".
     */
    private String extrairDigito(String valorOriginal) {
        if (valorOriginal == null || valorOriginal.isBlank())
            return "0";

        if (valorOriginal.contains("-")) {
            return valorOriginal.split("-")[1];
        }

        return valorOriginal.length() > 1 ? valorOriginal.substring(valorOriginal.length() - 1) : "0";
    }


}
