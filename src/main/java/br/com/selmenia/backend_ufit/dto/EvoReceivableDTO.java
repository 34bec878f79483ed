/*
 * Holds one receivable installment as Jackson binds it from JSON, skipping unrecognized
 * properties; Lombok @Data generates accessors, equals, hashCode and toString for it and for its
 * nested bank account class.
 */
package br.com.selmenia.backend_ufit.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDateTime;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class EvoReceivableDTO {
    private Long idReceivable;
    private Long idSale;
    private String description;
    private LocalDateTime registrationDate;
    private LocalDateTime dueDate;
    private LocalDateTime receivingDate;
    private Double ammount; // Valor da parcela
    private Double ammountPaid;
    private Double fees; // Taxas/Juros
    /**
     * These counters are boxed Integers, so they stay null when the JSON omits them.
     */
    private Integer currentInstallment;
    private Integer totalInstallments;
    private String authorization; // Autorização
    private String nsu; // NSU
    private String tid; // TID
    private String payerName;
    private Long idMemberPayer;
    private EvoSimpleDictionaryDTO status;
    private EvoSimpleDictionaryDTO paymentType;
    private EvoBankAccountDTO bankAccount; // Conta bancária
    private String cardAcquirer; // Ex: "Rede"
    private String cardFlag; // Ex: "Mastercard"

    /**
     * The ignoreUnknown setting on the outer class does not carry over here, so extra properties
     * inside the bank account object are left to the mapper's own configuration.
     */
    @Data
    public static class EvoBankAccountDTO {
        private Long id;
        private String name;
    }
}
