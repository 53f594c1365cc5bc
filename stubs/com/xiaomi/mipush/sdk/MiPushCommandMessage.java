// Stands in for com.xiaomi.mipush.sdk.MiPushCommandMessage (Xiaomi MiPush SDK, not served here):
// a command's name, its arguments and its result code (0 = success).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {

    private final String command;
    private final ArrayList<String> arguments = new ArrayList<>();
    private final long resultCode;

    public MiPushCommandMessage(String command, String argument, long resultCode) {
        this.command = command;
        this.arguments.add(argument);
        this.resultCode = resultCode;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }

    public long getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + arguments + ", resultCode=" + resultCode + "}";
    }
}
