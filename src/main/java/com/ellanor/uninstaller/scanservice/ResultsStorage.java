package com.ellanor.uninstaller.scanservice;

/**
 * The storage whose scan results are to be displayed.
 *
 * @see ScanService
 */
public enum ResultsStorage {
    /**
     * Results are requested and chained in this same order: system, then internal, then external.
     */
    SYSTEM,
    INTERNAL,
    EXTERNAL
}
