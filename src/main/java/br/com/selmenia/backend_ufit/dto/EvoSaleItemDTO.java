/*
 * One line of a sale, bound by Jackson; JSON keys not declared here are ignored rather than
 * failing deserialization.
 */
package br.com.selmenia.backend_ufit.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class EvoSaleItemDTO {
    private Long idSaleItem;
    private String description;
    private String item;
    private Double itemValue;
    private Double saleValue;
    private Integer quantity;
}
