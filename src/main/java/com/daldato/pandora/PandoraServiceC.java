package com.daldato.pandora;

/**
 * Slot service of the process ".processc" (declared in the manifest with that process).
 */
public class PandoraServiceC extends PandoraService {
}
