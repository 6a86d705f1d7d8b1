package com.daldato.pandora;

/**
 * Slot service of the process ".processd" (declared in the manifest with that process).
 */
public class PandoraServiceD extends PandoraService {
}
