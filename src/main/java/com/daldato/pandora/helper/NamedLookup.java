package com.daldato.pandora.helper;

/**
 * Host helper a plug-in runtime may carry (PluginRuntime.hostHelper); nothing sets it yet.
 */
public class NamedLookup {
}
