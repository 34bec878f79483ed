package br.com.selmenia.backend_ufit.controller;

import br.com.selmenia.backend_ufit.model.Estabelecimento;
import br.com.selmenia.backend_ufit.repository.EstabelecimentoRepository;
import br.com.selmenia.backend_ufit.service.AntecipacaoService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/antecipacoes")
public class AntecipacaoController {

    @Autowired
    private AntecipacaoService antecipacaoService;

    @Autowired
    private EstabelecimentoRepository estabelecimentoRepo;

    /**
     * Imports several CSV files for one establishment in a single request. An exception on any
     * file stops the loop, so later files are skipped and the response carries only the error
     * text, not the count so far.
     */
    @PostMapping("/importar")
    public ResponseEntity<String> importarCsv(
            @RequestParam("files") List<MultipartFile> files,
            @RequestParam("estabelecimentoId") Long estabelecimentoId) {
        return importarArquivos(files, estabelecimentoId, estabelecimentoRepo, antecipacaoService::importarCsv, "de antecipação");
    }

    /**
     * The import of one kind of CSV file, as its service reads it into one establishment.
     */
    interface ImportadorCsv {
        void importarCsv(MultipartFile file, Estabelecimento estabelecimento) throws Exception;
    }

    /**
     * The batch loop shared by the CSV import routes; tipoArquivo names the kind of file in the
     * answer.
     */
    static ResponseEntity<String> importarArquivos(List<MultipartFile> files, Long estabelecimentoId,
            EstabelecimentoRepository estabelecimentoRepo, ImportadorCsv importador, String tipoArquivo) {
        if (files == null || files.isEmpty()) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Ficheiro vazio!");
        }

        try {
            // 1. Busca o estabelecimento uma única vez para todo o lote de arquivos
            Estabelecimento estabelecimento = estabelecimentoRepo.findById(estabelecimentoId)
                    .orElseThrow(() -> new RuntimeException("Estabelecimento não encontrado!"));

            int processados = 0;

            // 2. Itera sobre a lista e importa cada arquivo não vazio
            for (MultipartFile file : files) {
                // Empty parts are skipped and not counted, so the reported number can be lower
                // than the files sent, or even zero.
                if (!file.isEmpty()) {
                    importador.importarCsv(file, estabelecimento);
                    processados++;
                }
            }

            return ResponseEntity.ok(processados + " arquivo(s) " + tipoArquivo + " importado(s) com sucesso!");

        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("Erro na importação: " + e.getMessage());
        }
    }
}
