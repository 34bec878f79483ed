/*
 * Accepts a multipart upload of paid-receipt CSV files for one establishment under
 * /api/recebimentos. It handles no files itself: it hands the files, the establishment id and the
 * repository to the shared import helper on AntecipacaoController, together with this service's
 * per-file import method, so both imports check the establishment and build their answers the same
 * way.
 */
package br.com.selmenia.backend_ufit.controller;

import br.com.selmenia.backend_ufit.repository.EstabelecimentoRepository;
import br.com.selmenia.backend_ufit.service.RecebimentoPagoService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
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
     * Imports several paid-receipt CSV files for one establishment, with the same answers as the
     * anticipation import.
     */
    @PostMapping("/importar")
    public ResponseEntity<String> importarCsv(
            @RequestParam("files") List<MultipartFile> files,
            @RequestParam("estabelecimentoId") Long estabelecimentoId) {
        // recebimentoPagoService::importarCsv is the per-file step the helper runs, and "de
        // recebimentos" is the label it puts into its messages.
        return AntecipacaoController.importarArquivos(files, estabelecimentoId, estabelecimentoRepo,
                recebimentoPagoService::importarCsv, "de recebimentos");
    }
}
