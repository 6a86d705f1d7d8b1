package com.daldato.pandora;

/**
 * Slot service of the process ".processb" (declared in the manifest with that process).
 */
public class PandoraServiceB extends PandoraService {
}
