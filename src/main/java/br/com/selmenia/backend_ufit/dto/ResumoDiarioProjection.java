/*
 * Read-only view pairing a date with a BigDecimal amount, exposed only through getters.
 */
package br.com.selmenia.backend_ufit.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

public interface ResumoDiarioProjection {
    LocalDate getData();
    BigDecimal getValor();
}
