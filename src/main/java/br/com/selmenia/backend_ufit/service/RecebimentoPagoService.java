/*
 * Imports a semicolon-separated card-receipt CSV, with one data row per paid order, as
 * RecebimentoPago records for one establishment. The whole file is read into memory. Rows that are
 * too short or whose order code was already seen are skipped. Each surviving row is mapped by
 * fixed column position, and the batch is saved in one saveAll call at the end. Dates, times and
 * amounts are parsed by the private helpers, and any parse failure stops the import before
 * anything is saved.
 */
package br.com.selmenia.backend_ufit.service;

import br.com.selmenia.backend_ufit.model.Estabelecimento;
import br.com.selmenia.backend_ufit.model.RecebimentoPago;
import br.com.selmenia.backend_ufit.repository.RecebimentoPagoRepository;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class RecebimentoPagoService {

    @Autowired
    private RecebimentoPagoRepository repository;

    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss");

    public void importarCsv(MultipartFile file, Estabelecimento estabelecimento) throws Exception {
        // The file bytes are decoded as ISO-8859-1, so accented text in the CSV must use that
        // encoding.
        try (Reader reader = new InputStreamReader(file.getInputStream(), "ISO-8859-1")) {
            
            // Exactly one leading line is skipped as the header, and fields are split on ';'
            // rather than commas.
            CSVReader csvReader = new CSVReaderBuilder(reader)
                    .withCSVParser(new CSVParserBuilder().withSeparator(';').build())
                    .withSkipLines(1) // Pula o cabeçalho
                    .build();

            // readAll loads every remaining row before processing starts, so memory grows with
            // file size.
            List<String[]> linhas = csvReader.readAll();
            List<RecebimentoPago> recebimentosParaSalvar = new ArrayList<>();
            
            // Controle para ignorar duplicados DENTRO do mesmo arquivo
            Set<String> pedidosLidosNesteArquivo = new HashSet<>();

            for (String[] linha : linhas) {
                // Mapping reads columns 0 through 25, so any row with fewer than 26 fields is
                // dropped silently.
                if (linha == null || linha.length < 26) continue;

                // The trimmed order code is the dedupe key: if one code appears twice in a file,
                // only its first row is kept.
                String codigoPedido = linha[9].trim();

                // REGRA 1: Ignora duplicado no próprio arquivo
                if (pedidosLidosNesteArquivo.contains(codigoPedido)) {
                    continue;
                }

                // REGRA 2: Ignora se já existe no banco de dados
                if (repository.existsByCodigoPedido(codigoPedido)) {
                    // Only the order code is passed to the lookup, so a code stored for any
                    // establishment blocks the row. This costs one query per row not already seen
                    // in the file.
                    continue; // Pula para a próxima linha sem adicionar ao save
                }

                // Se passou pelas regras, instancia o objeto
                RecebimentoPago recebimento = new RecebimentoPago();
                recebimento.setEstabelecimento(estabelecimento);
                
                // Mapeamento completo
                recebimento.setDataPagamento(parseData(linha[0]));
                // Only the payment code and the order code are trimmed; the other text columns are
                // stored exactly as read.
                recebimento.setCodigoPagamento(linha[1].trim());
                recebimento.setTipoPagamento(linha[2]);
                recebimento.setDataVenda(parseData(linha[3]));
                recebimento.setHoraVenda(parseHora(linha[4]));
                recebimento.setNumeroEstabelecimento(linha[5]);
                recebimento.setNomeEstabelecimento(linha[6]);
                recebimento.setCodigoAutorizacao(linha[7]);
                recebimento.setComprovanteVenda(linha[8]);
                
                recebimento.setCodigoPedido(codigoPedido);
                recebimento.setCanal(linha[10]);
                recebimento.setNumeroTerminal(linha[11]);
                recebimento.setProduto(linha[12]);
                recebimento.setParcelas(linha[13]);
                recebimento.setTipoTransacao(linha[14]);
                recebimento.setBandeira(linha[15]);
                recebimento.setStatusVenda(linha[16]);
                
                // Amounts in Brazilian format become BigDecimal, and a blank cell becomes zero
                // rather than null.
                recebimento.setValorBruto(parseValor(linha[17]));
                recebimento.setBrutoParcela(parseValor(linha[18]));
                recebimento.setDescontoMdr(parseValor(linha[19]));
                recebimento.setLiquidoVenda(parseValor(linha[20]));
                
                recebimento.setNumeroCartao(linha[21]);
                recebimento.setTipoCartao(linha[22]);
                recebimento.setBanco(linha[23]);
                recebimento.setAgencia(linha[24]);
                recebimento.setConta(linha[25]);

                // Adiciona à lista do lote e anota que esse ID já foi visto
                recebimentosParaSalvar.add(recebimento);
                // A code is recorded only after its row is accepted, so later rows with that code
                // fall into the in-file duplicate check.
                pedidosLidosNesteArquivo.add(codigoPedido);
            }

            // A file with no new rows makes no repository write call.
            if (!recebimentosParaSalvar.isEmpty()) {
                repository.saveAll(recebimentosParaSalvar);
            }
        }
    }

    /**
     * Expects a two-digit day, a two-digit month and a four-digit year, separated by slashes.
     * Blank input gives null; any other layout throws, which aborts the import.
     */
    private LocalDate parseData(String data) {
        if (data == null || data.trim().isEmpty()) return null;
        return LocalDate.parse(data.trim(), dateFormatter);
    }

    /**
     * Expects 24-hour hours, minutes and seconds separated by colons; blank input gives null.
     */
    private LocalTime parseHora(String hora) {
        if (hora == null || hora.trim().isEmpty()) return null;
        return LocalTime.parse(hora.trim(), timeFormatter);
    }

    private BigDecimal parseValor(String valor) {
        if (valor == null || valor.trim().isEmpty()) return BigDecimal.ZERO;
        // Thousands dots are removed and the decimal comma becomes a point, so "1.234,56" becomes
        // "1234.56".
        String valorFormatado = valor.trim().replace(".", "").replace(",", ".");
        return new BigDecimal(valorFormatado);
    }
}
