/*
 * Tests CNAB 240 remittance generation. Over HTTP, the payment route turns a JSON list of payments
 * into a file of fixed 240-character lines joined by CRLF and named with the day of month and a
 * daily counter. Called directly, CnabUtils pads, truncates and formats fields and turns digitable
 * lines into barcodes, and Cnab240GeradorService lays out a PIX segment B according to the key
 * type. TED and BOLETO are map payloads sent as JSON bodies.
 */
package br.com.selmenia.backend_ufit;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.selmenia.backend_ufit.dto.PagamentoCnabDTO;
import br.com.selmenia.backend_ufit.model.Estabelecimento;
import br.com.selmenia.backend_ufit.service.Cnab240GeradorService;
import br.com.selmenia.backend_ufit.utils.CnabUtils;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

class RemessaCnabTest extends ApiTestBase {

    /**
     * 1500.75 appears in the file as the 15-digit cents field "000000000150075", and the accented
     * name appears as "Fornecedor Acao".
     */
    private static final Map<String, Object> TED = Map.of("tipoPagamento", "TED", "valorPagamento", 1500.75,
            "dataPagamento", "2026-12-18", "nomeFavorecido", "Fornecedor Ação", "documentoFavorecido", "12.345.678/0001-90",
            "bancoFavorecido", "001", "agenciaFavorecido", "1234", "contaFavorecido", "56789", "cidade", "São Paulo");
    /**
     * The boleto is given as a digitable line with dots and spaces.
     */
    private static final Map<String, Object> BOLETO = Map.of("tipoPagamento", "BOLETO", "valorPagamento", 200,
            "nomeFavorecido", "Luz SA", "codigoBarras", "23790.12345 60000.000003 00000.000001 1 96310000020000",
            "dataVencimento", "2026-12-20", "valorNominal", 200);

    @Test
    void remittanceFileHasFixedLinesRightTrailersAndADailySequence() throws Exception {
        long loja = criarEstabelecimento("Centro", null, "t");
        String rota = "/api/pagamentos/gerar-remessa/" + loja;

        var resposta = rest.exchange(rota, HttpMethod.POST, new HttpEntity<>(List.of(TED, BOLETO), auth), byte[].class);
        assertThat(resposta.getStatusCode().value()).isEqualTo(200);
        String dia = LocalDate.now().format(DateTimeFormatter.ofPattern("dd"));
        // The name is "CV77", then the two-digit day, then a two-digit sequence starting at "00";
        // a second call on the same day gives "01".
        assertThat(resposta.getHeaders().getContentDisposition().getFilename()).isEqualTo("CV77" + dia + "00.REM");

        String arquivo = new String(resposta.getBody(), StandardCharsets.ISO_8859_1);
        assertThat(arquivo).endsWith("\r\n");
        String[] linhas = arquivo.split("\r\n");
        assertThat(linhas).hasSize(10).allSatisfy(l -> assertThat(l).hasSize(240));
        // header, then per batch: header, two segments, trailer, and the file trailer
        assertThat(linhas[4].substring(7, 8)).isEqualTo("5");
        // Characters 18 to 23 count the records of the batch: header, two segments and trailer
        // make 4.
        assertThat(linhas[4].substring(17, 23)).isEqualTo("000004");
        assertThat(linhas[9].substring(3, 8)).isEqualTo("99999");
        // Characters 18 to 29 of the file trailer hold 2 batches, then 10 lines in total.
        assertThat(linhas[9].substring(17, 29)).isEqualTo("000002000010");
        assertThat(arquivo).contains("Fornecedor Acao").contains("000000000150075");

        var segunda = rest.exchange(rota, HttpMethod.POST, new HttpEntity<>(List.of(TED), auth), byte[].class);
        assertThat(segunda.getHeaders().getContentDisposition().getFilename()).isEqualTo("CV77" + dia + "01.REM");

        // An empty list gives 400, and an unknown store id gives 404.
        assertThat(call(HttpMethod.POST, rota, List.of()).getStatusCode().value()).isEqualTo(400);
        assertThat(call(HttpMethod.POST, "/api/pagamentos/gerar-remessa/999", List.of(TED)).getStatusCode().value()).isEqualTo(404);
    }

    @Test
    void cnabFieldsArePaddedCutAndConverted() {
        // padRight strips accents, pads with spaces and cuts from the right; padLeft drops
        // non-digits, fills with zeros on the left and keeps the rightmost digits when too long
        // ("12345" to width 3 gives "345").
        assertThat(CnabUtils.padRight("Ação", 6)).isEqualTo("Acao  ");
        assertThat(CnabUtils.padRight("Fornecedor", 4)).isEqualTo("Forn");
        assertThat(CnabUtils.padLeft("12-3", 5)).isEqualTo("00123");
        assertThat(CnabUtils.padLeft("12345", 3)).isEqualTo("345");
        // Values become cents with no separator; 150.509 gives 15050, so the third decimal is cut
        // rather than rounded up, and null gives all zeros.
        assertThat(CnabUtils.formatarValor(new BigDecimal("150.509"), 8)).isEqualTo("00015050");
        assertThat(CnabUtils.formatarValor(null, 3)).isEqualTo("000");

        // The 47-digit line maps to the 44-digit barcode "2379" + check digit "1" +
        // "96310000020000" + the free field 12345, 6789012345, 6789012345, taken from the three
        // blocks without their last check digits.
        String codigoBarras = "23791963100000200001234567890123456789012345";
        String linhaDigitavel = "2379123457" + "67890123458" + "67890123459" + "1" + "96310000020000";
        assertThat(CnabUtils.converterLinhaDigitavelParaCodigoBarras(linhaDigitavel)).isEqualTo(codigoBarras);
        // A line starting with 8, in four blocks of 12, loses the last digit of each block,
        // leaving 44 digits.
        assertThat(CnabUtils.converterLinhaDigitavelParaCodigoBarras("836200000015 843100790008 012345678905 123456789012"))
                .isEqualTo("83620000001" + "84310079000" + "01234567890" + "12345678901");
    }

    @Test
    void pixSegmentBPlacesTheKeyByItsType() {
        Estabelecimento loja = new Estabelecimento();
        loja.setCnpj("12345678000190");

        // For key type 05, the type sits at characters 15 to 16, characters 63 to 67 stay blank,
        // and the key starts at character 68, padded with spaces to character 91.
        String aleatoria = segmentoBPix(loja, "05", "123e4567-e89b-12d3-a456");
        assertThat(aleatoria.substring(14, 16)).isEqualTo("05");
        assertThat(aleatoria.substring(62, 67)).isBlank();
        assertThat(aleatoria.substring(67, 91)).isEqualTo("123e4567-e89b-12d3-a456 ");

        // An email key is lowercased and placed from character 128, with characters 63 to 127 left
        // blank.
        String email = segmentoBPix(loja, "02", "Financeiro@Academia.com");
        assertThat(email.substring(62, 127)).isBlank();
        assertThat(email.substring(127, 226).trim()).isEqualTo("financeiro@academia.com");

        // For type 03, characters 63 to 232 stay blank.
        assertThat(segmentoBPix(loja, "03", "12345678000190").substring(62, 232)).isBlank();
    }

    /**
     * Builds a one-payment PIX remittance without Spring and returns the fourth line, its segment
     * B, after checking its fixed prefix and its length.
     */
    private String segmentoBPix(Estabelecimento loja, String tipoChave, String chave) {
        PagamentoCnabDTO pix = new PagamentoCnabDTO();
        pix.setTipoPagamento("PIX_TRANSFERENCIA");
        pix.setTipoChavePix(tipoChave);
        pix.setChavePix(chave);
        String[] linhas = new Cnab240GeradorService().gerarArquivoRemessa(List.of(pix), 1, loja).split("\r\n");
        assertThat(linhas[3]).hasSize(240).startsWith("7480001300002B");
        return linhas[3];
    }
}
