/*
 * Links an investment to one establishment by id and name, with a BigDecimal percentual kept exact
 * rather than floating-point.
 */
package br.com.selmenia.backend_ufit.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class InvestimentoDTO {
    private Long estabelecimentoId;
    private String nomeEstabelecimento;
    private BigDecimal percentual;
}
