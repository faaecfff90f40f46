package app.scan.datawedge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sends commands to the Zebra DataWedge service, which answers by broadcast (see
 * ZebraScanner_DataWedge.onReceive).
 */
public final class DataWedgeApi {
    public static final String ACTION = "com.symbol.datawedge.api.ACTION";

    private DataWedgeApi() {
    }

    /** Sends a command with its bundle; with sendResult DataWedge answers with RESULT_ACTION. */
    public static void sendCommand(String command, Bundle parameters, boolean sendResult, Context context) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(command, parameters);
        if (sendResult) {
            intent.putExtra("SEND_RESULT", "true");
        }
        context.sendBroadcast(intent);
    }

    /** Sends an action with one string extra. */
    public static void sendAction(Context context, String action, String extraKey, String value) {
        Intent intent = new Intent(action);
        intent.putExtra(extraKey, value);
        context.sendBroadcast(intent);
    }

    /** Asks for the scanner status notifications of this app. */
    public static void registerNotifications(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("com.symbol.datawedge.api.APPLICATION_NAME", context.getPackageName());
        bundle.putString("com.symbol.datawedge.api.NOTIFICATION_TYPE", "SCANNER_STATUS");
        sendCommand("com.symbol.datawedge.api.REGISTER_FOR_NOTIFICATION", bundle, false, context);
    }

    /** Asks for the current scanner status, which arrives as RESULT_SCANNER_STATUS. */
    public static void refresh(Context context) {
        sendAction(context, ACTION, "com.symbol.datawedge.api.GET_SCANNER_STATUS", "");
    }
}
