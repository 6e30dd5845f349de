/*
 * Holds public static, non-final strings: two preference key names and name fragments, with three
 * names built from them by concatenation when the class loads.
 */
package com.ixdarel.supercallrecorder;

public class PrefKeys {

    public static String recordingModeKey = "recordingMode";
    public static String recorderStatusKey = "recorderStatus";

    public static String filePrefix = "call";

    public static String incomingPrefix = "Incoming_";
    /**
     * Reassigning a prefix or suffix later leaves these derived names unchanged.
     */
    public static String incomingUnknownName = incomingPrefix + "Unknown";
    public static String outgoingPrefix = "Outgoing_";
    public static String outgoingUnknownName = outgoingPrefix + "Unknown";

    public static String unknownSuffix = "_Unknown";
    public static String DEFAULT_CALL_NUMBER = "Call" + unknownSuffix;

}
