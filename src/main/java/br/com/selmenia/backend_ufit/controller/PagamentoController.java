/*
 * Produces a CNAB 240 remittance file for one establishment from a list of PagamentoCnabDTO
 * payments. The controller checks the input and takes the next sequence number from
 * Cnab240GeradorService. The same service then builds the file text, and the controller names the
 * file and returns it as a Latin-1 download.
 */
package br.com.selmenia.backend_ufit.controller;

import br.com.selmenia.backend_ufit.dto.PagamentoCnabDTO;
import br.com.selmenia.backend_ufit.model.Estabelecimento;
import br.com.selmenia.backend_ufit.repository.EstabelecimentoRepository;
import br.com.selmenia.backend_ufit.service.Cnab240GeradorService;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/pagamentos")
public class PagamentoController {

    @Autowired
    private Cnab240GeradorService cnabGeradorService;

    @Autowired
    private EstabelecimentoRepository estabelecimentoRepository;

    @PostMapping("/gerar-remessa/{estabelecimentoId}")
    public ResponseEntity<byte[]> gerarArquivoRemessa(@PathVariable Long estabelecimentoId,
            @RequestBody List<PagamentoCnabDTO> pagamentos) {
        // An empty or missing list stops here with 400, before any lookup happens or a sequence
        // number is taken.
        if (pagamentos == null || pagamentos.isEmpty()) {
            return ResponseEntity.badRequest().body(null);
        }

        try {
            Optional<Estabelecimento> estabOpt = estabelecimentoRepository.findById(estabelecimentoId);
            if (estabOpt.isEmpty()) {
                return ResponseEntity.status(HttpStatus.NOT_FOUND).body(null);
            }
            Estabelecimento estabelecimento = estabOpt.get();

            // 1. Obtém o próximo sequencial do arquivo de remessa
            int sequencial = cnabGeradorService.obterProximoSequencial();

            // 2. Chama o serviço passando a entidade inteira.
            String conteudoCnab = cnabGeradorService.gerarArquivoRemessa(pagamentos, sequencial, estabelecimento);

            // 3. Monta o nome do arquivo dinamicamente
            // Regra: CONVENIO + [Dia] + [Sequencial]
            String diaAtual = LocalDate.now().format(DateTimeFormatter.ofPattern("dd"));
            // The sequence is padded to at least two digits: 7 becomes 07, while 123 keeps all
            // three. With convenio 1234 on day 05, the name becomes 12340507.REM.
            String seqFormatado = String.format("%02d", sequencial);
            String convenio = estabelecimento.getCodigoConvenio() != null ? estabelecimento.getCodigoConvenio()
                    : "0000";
            String nomeArquivo = convenio + diaAtual + seqFormatado + ".REM";

            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.TEXT_PLAIN);
            headers.setContentDispositionFormData("attachment", nomeArquivo);
            // Lets browser clients on other origins read Content-Disposition, and so the file
            // name.
            headers.add("Access-Control-Expose-Headers", "Content-Disposition");

            // Encoded as ISO-8859-1; String.getBytes replaces any character outside that set with
            // a question mark.
            byte[] arquivoBytes = conteudoCnab.getBytes(StandardCharsets.ISO_8859_1);

            return new ResponseEntity<>(arquivoBytes, headers, HttpStatus.OK);

        } catch (Exception e) {
            // Any failure, including one thrown by the service, ends as 500 with an empty body;
            // the details appear only in the printed stack trace.
            e.printStackTrace();
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(null);
        }
    }
}
