/*
 * Jackson binds one sale from JSON into this class, nesting its member, sale items and receivables
 * as their own DTOs; Lombok supplies accessors and the no-argument constructor Jackson needs.
 */
package br.com.selmenia.backend_ufit.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EvoSaleDTO {
    private Long idSale;
    private Long idBranch;
    private LocalDateTime saleDate;
    private String observations;
    private Long idEmployeeSale;
    private String nameEmployeeSale;
    private String registrationKind;
    private Long idSaleRecurrency;
    /**
     * Boxed, so a missing key leaves null rather than false.
     */
    private Boolean removed;
    private LocalDateTime removalDate;
    private Long idEmployeeRemoval;
    private EvoMemberDTO member;
    private List<EvoSaleItemDTO> saleItens;
    private List<EvoReceivableDTO> receivables;
}
