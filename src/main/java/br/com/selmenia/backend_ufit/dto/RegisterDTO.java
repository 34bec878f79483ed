package br.com.selmenia.backend_ufit.dto;

//DTO -> cadastrar usuario 
public record RegisterDTO(String name, String email, String password){}
