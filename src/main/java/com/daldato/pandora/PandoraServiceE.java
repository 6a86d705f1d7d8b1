package com.daldato.pandora;

/**
 * Slot service of the process ".processe" (declared in the manifest with that process).
 */
public class PandoraServiceE extends PandoraService {
}
