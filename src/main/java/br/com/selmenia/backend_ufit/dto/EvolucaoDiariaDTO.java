/*
 * Immutable record pairing a date with two BigDecimal amounts, valorBruto and valorLiquido.
 */
package br.com.selmenia.backend_ufit.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

public record EvolucaoDiariaDTO(LocalDate data, BigDecimal valorBruto, BigDecimal valorLiquido) {}
