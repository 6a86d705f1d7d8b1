package com.daldato.pandora;

/**
 * Slot service of the process ".processa" (declared in the manifest with that process).
 */
public class PandoraServiceA extends PandoraService {
}
