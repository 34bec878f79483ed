/*
 * Turns an uploaded CSV into Antecipacao entities tied to the given Estabelecimento. importarCsv
 * reads every row, skips short rows and rows whose simulation number already exists in the
 * repository, and converts columns with parseData and parseValorComMoeda. New entities are kept in
 * a list and saved in a single saveAll call at the end, so a parse exception on any row is thrown
 * before this call saves anything.
 */
package br.com.selmenia.backend_ufit.service;

import br.com.selmenia.backend_ufit.model.Antecipacao;
import br.com.selmenia.backend_ufit.model.Estabelecimento;
import br.com.selmenia.backend_ufit.repository.AntecipacaoRepository;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class AntecipacaoService {

    @Autowired
    private AntecipacaoRepository repository;

    /**
     * DateTimeFormatter is immutable, so one instance is shared by all calls.
     */
    private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    public void importarCsv(MultipartFile file, Estabelecimento estabelecimento) throws Exception {
        // The file is decoded as ISO-8859-1, and try-with-resources closes the stream even when
        // parsing throws.
        try (Reader reader = new InputStreamReader(file.getInputStream(), "ISO-8859-1")) {
            // Columns are split on ';' and the first line, taken as a header, is skipped.
            CSVReader csvReader = new CSVReaderBuilder(reader)
                .withCSVParser(new CSVParserBuilder().withSeparator(';').build())
                .withSkipLines(1)
                .build();
            
            // All rows are loaded into memory before processing.
            List<String[]> linhas = csvReader.readAll();
            List<Antecipacao> antecipacoesParaSalvar = new ArrayList<>();
            
            // Um mapa temporário para evitar hits no banco para simulações já vistas no mesmo arquivo
            Map<String, Boolean> simulacoesVerificadas = new HashMap<>();

            for (String[] linha : linhas) {
                // Columns 0 to 11 are read below, so a row with fewer than 12 columns would throw
                // ArrayIndexOutOfBoundsException.
                if (linha == null || linha.length < 12) continue;

                String numeroSimulacao = linha[0].trim();

                // Checa se já existe no map de verificação rápida ou no banco (APENAS UMA VEZ)
                boolean jaExisteNoBanco = simulacoesVerificadas.computeIfAbsent(numeroSimulacao, 
                    sim -> repository.existsByNumeroSimulacao(sim));

                if (jaExisteNoBanco) {
                    continue; // Pula a linha se a simulação já foi registrada
                }

                Antecipacao antecipacao = new Antecipacao();
                antecipacao.setEstabelecimento(estabelecimento);
                
                antecipacao.setNumeroSimulacao(numeroSimulacao);
                antecipacao.setDataSolicitacao(parseData(linha[1]));
                antecipacao.setDataPagamento(parseData(linha[2]));
                antecipacao.setTipo(linha[3]);
                antecipacao.setBandeira(linha[4]);
                antecipacao.setProduto(linha[5]);
                antecipacao.setDataVendas(parseData(linha[6]));
                antecipacao.setValorBrutoVendas(parseValorComMoeda(linha[7]));
                antecipacao.setValorDescontoMdr(parseValorComMoeda(linha[8]));
                antecipacao.setValorLiquidoVendas(parseValorComMoeda(linha[9]));
                antecipacao.setValorDescontoAntecipacao(parseValorComMoeda(linha[10]));
                antecipacao.setValorPago(parseValorComMoeda(linha[11]));

                antecipacoesParaSalvar.add(antecipacao);
            }
            
            // An empty list skips the repository call entirely.
            if (!antecipacoesParaSalvar.isEmpty()) {
                repository.saveAll(antecipacoesParaSalvar);
            }
        }
    }

    private LocalDate parseData(String data) {
        // A blank or missing date becomes null rather than an error.
        if (data == null || data.trim().isEmpty()) return null;
        // Any text not in dd/MM/yyyy form throws DateTimeParseException and aborts the whole
        // import.
        return LocalDate.parse(data.trim(), dateFormatter);
    }

    private BigDecimal parseValorComMoeda(String valor) {
        // A blank amount becomes ZERO, never null.
        if (valor == null || valor.trim().isEmpty()) return BigDecimal.ZERO;
        // Removing thousands dots and turning the comma into a decimal point maps "R$ 1.234,56" to
        // "1234.56".
        String valorLimpo = valor.replace("R$", "").replace(" ", "").replace(".", "").replace(",", ".");
        return new BigDecimal(valorLimpo);
    }
}
