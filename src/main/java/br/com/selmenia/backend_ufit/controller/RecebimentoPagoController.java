package br.com.selmenia.backend_ufit.controller;

import br.com.selmenia.backend_ufit.model.Estabelecimento;
import br.com.selmenia.backend_ufit.repository.EstabelecimentoRepository;
import br.com.selmenia.backend_ufit.service.RecebimentoPagoService;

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
@RequestMapping("/api/recebimentos")
public class RecebimentoPagoController {

    @Autowired
    private RecebimentoPagoService recebimentoPagoService;

    @Autowired
    private EstabelecimentoRepository estabelecimentoRepo;

    /**
     * Imports several paid-receipt CSV files for one establishment, answering like the
     * anticipation import: a failing file stops the loop and only its error text is returned.
     */
    @PostMapping("/importar")
    public ResponseEntity<String> importarCsv(
            @RequestParam("files") List<MultipartFile> files,
            @RequestParam("estabelecimentoId") Long estabelecimentoId) {

        if (files == null || files.isEmpty()) {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).body("Ficheiro vazio!");
        }

        try {
            Estabelecimento estabelecimento = estabelecimentoRepo.findById(estabelecimentoId)
                    .orElseThrow(() -> new RuntimeException("Estabelecimento não encontrado!"));

            int processados = 0;
            for (MultipartFile file : files) {
                if (!file.isEmpty()) {
                    recebimentoPagoService.importarCsv(file, estabelecimento);
                    processados++;
                }
            }

            return ResponseEntity.ok(processados + " arquivo(s) de recebimentos importado(s) com sucesso!");

        } catch (Exception e) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body("Erro na importação: " + e.getMessage());
        }
    }
}
