/*
 * Mutable Lombok bean for one investor and its investments.
 */
package br.com.selmenia.backend_ufit.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InvestidorDTO {
    private Long id;
    private String nome;
    private String pix;
    /**
     * Empty, not null, after the no-argument constructor; the all-arguments constructor replaces
     * it with whatever is passed.
     */
    private List<InvestimentoDTO> investimentos = new ArrayList<>();
}
