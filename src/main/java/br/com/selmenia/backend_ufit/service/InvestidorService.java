/*
 * Maps investor entities to and from DTOs and keeps each investor's list of per-establishment
 * investment shares in step with the request. Each public method runs in a Spring transaction, and
 * the read-only ones are marked as such. Writes set the name and pix fields first. They then
 * rebuild the investment list through vincularInvestimentos, save, and convert the saved entity
 * back with converterParaDTO. A missing investor or establishment id raises a RuntimeException,
 * which makes Spring roll the transaction back.
 */
package br.com.selmenia.backend_ufit.service;

import br.com.selmenia.backend_ufit.dto.InvestidorDTO;
import br.com.selmenia.backend_ufit.dto.InvestimentoDTO;
import br.com.selmenia.backend_ufit.model.Estabelecimento;
import br.com.selmenia.backend_ufit.model.Investidor;
import br.com.selmenia.backend_ufit.model.InvestimentoUnidade;
import br.com.selmenia.backend_ufit.repository.EstabelecimentoRepository;
import br.com.selmenia.backend_ufit.repository.InvestidorRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class InvestidorService {

    @Autowired
    private InvestidorRepository investidorRepository;

    @Autowired
    private EstabelecimentoRepository estabelecimentoRepository;

    @Transactional(readOnly = true)
    public List<InvestidorDTO> listarTodos() {
        return investidorRepository.findAll().stream()
                .map(this::converterParaDTO)
                .collect(Collectors.toList());
    }

    @Transactional(readOnly = true)
    public InvestidorDTO buscarPorId(Long id) {
        // An unknown id throws instead of returning null, so callers always get a populated DTO or
        // an exception.
        Investidor investidor = investidorRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Investidor não encontrado com ID: " + id));
        return converterParaDTO(investidor);
    }

    @Transactional
    public InvestidorDTO salvar(InvestidorDTO dto) {
        // A fresh entity is built from the DTO, and no id is copied from it, so this path always
        // creates a new investor.
        Investidor investidor = new Investidor();
        investidor.setNome(dto.getNome());
        investidor.setPix(dto.getPix());

        // Investments are attached before the save, so the entity and its list are handed to the
        // repository together in one call.
        vincularInvestimentos(investidor, dto.getInvestimentos());

        investidor = investidorRepository.save(investidor);
        return converterParaDTO(investidor);
    }

    @Transactional
    public InvestidorDTO atualizar(Long id, InvestidorDTO dto) {
        Investidor investidor = investidorRepository.findById(id)
                .orElseThrow(() -> new RuntimeException("Investidor não encontrado com ID: " + id));

        investidor.setNome(dto.getNome());
        investidor.setPix(dto.getPix());

        // The current list is emptied in place and refilled from the DTO, so the request replaces
        // every share. An empty list leaves the investor with none, and a null list also leaves it
        // empty.
        investidor.getInvestimentos().clear();

        vincularInvestimentos(investidor, dto.getInvestimentos());

        investidor = investidorRepository.save(investidor);
        return converterParaDTO(investidor);
    }

    @Transactional
    public void deletar(Long id) {
        // The existence check gives a missing id the same "not found" error that the other methods
        // use.
        if (!investidorRepository.existsById(id)) {
            throw new RuntimeException("Investidor não encontrado com ID: " + id);
        }
        investidorRepository.deleteById(id);
    }

    /**
     * A null list adds nothing. Each entry becomes a new InvestimentoUnidade linked both ways to
     * the investor and its establishment. Entries naming the same establishment are not merged, so
     * two entries give two records.
     */
    private void vincularInvestimentos(Investidor investidor, List<InvestimentoDTO> investimentosDTO) {
        if (investimentosDTO != null) {
            for (InvestimentoDTO invDTO : investimentosDTO) {
                // One unknown establishment id aborts the whole call, and the enclosing
                // transaction rolls back every change made so far.
                Estabelecimento loja = estabelecimentoRepository.findById(invDTO.getEstabelecimentoId())
                        .orElseThrow(() -> new RuntimeException("Loja não encontrada: " + invDTO.getEstabelecimentoId()));

                InvestimentoUnidade investimento = new InvestimentoUnidade();
                investimento.setInvestidor(investidor);
                investimento.setEstabelecimento(loja);
                investimento.setPercentualInvestimento(invDTO.getPercentual());

                investidor.getInvestimentos().add(investimento);
            }
        }
    }

    /**
     * Runs inside the caller's transaction, so the investment collection and each establishment
     * are read while it is still open.
     */
    private InvestidorDTO converterParaDTO(Investidor investidor) {
        InvestidorDTO dto = new InvestidorDTO();
        dto.setId(investidor.getId());
        dto.setNome(investidor.getNome());
        dto.setPix(investidor.getPix());

        // When the collection is null, setInvestimentos is never called and the DTO keeps its
        // default.
        if (investidor.getInvestimentos() != null) {
            List<InvestimentoDTO> investimentos = investidor.getInvestimentos().stream().map(inv -> {
                InvestimentoDTO invDTO = new InvestimentoDTO();
                invDTO.setEstabelecimentoId(inv.getEstabelecimento().getId());
                invDTO.setNomeEstabelecimento(inv.getEstabelecimento().getNome());
                invDTO.setPercentual(inv.getPercentualInvestimento());
                return invDTO;
            }).collect(Collectors.toList());
            dto.setInvestimentos(investimentos);
        }

        return dto;
    }
}
