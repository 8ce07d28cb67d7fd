package jp.common;

/**
 * Stand-in for the unit host: its log, one line on standard error.
 */
public class LogPrint
{

    public static void setLogPrint(String strMessage, String strLevel)
    {
        System.err.println("[" + strLevel + "] " + strMessage);
    }
}
