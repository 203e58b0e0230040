package com.renbevex.android;

/**
 * Platform logging plug-in handed to the engine's platform layer.
 */
public interface PLLogger {
}
