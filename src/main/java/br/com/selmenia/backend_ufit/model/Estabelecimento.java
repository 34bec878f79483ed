package br.com.selmenia.backend_ufit.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A gym unit with its bank data and EVO credentials. The lazy-loading fields of a Hibernate proxy
 * are left out of the JSON, so a proxied unit serializes like a loaded one. The EVO user and token
 * are stored encrypted and are only read from JSON, never written to it.
 */
@Data
@NoArgsConstructor
@Entity
@Table(name = "estabelecimentos")
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class Estabelecimento {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String nome;
    private String descricao;

    // Id da filial na API EVO
    private Long evoIdFilial;

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    @Column(length = 512)
    private String evoUser;

    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    @Column(length = 512)
    private String evoToken;

    // Dados bancários usados na remessa CNAB 240
    private String nomeBancario;
    private String cnpj;
    private String codigoCooperativa;
    private String codigoConvenio;
    private String agencia;
    private String conta;
}
