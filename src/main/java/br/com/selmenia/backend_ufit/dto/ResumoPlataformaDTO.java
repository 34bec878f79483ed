/*
 * Holds one platform's gross, net and fee totals as a Lombok bean with accessors and both
 * constructors.
 */
package br.com.selmenia.backend_ufit.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ResumoPlataformaDTO {
    private String plataforma;
    private BigDecimal valorBruto;
    private BigDecimal valorLiquido;
    private BigDecimal taxas;
}
