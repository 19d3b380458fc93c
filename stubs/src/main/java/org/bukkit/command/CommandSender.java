// Stand-in for the Bukkit server API: who types a command; messages are printed with § codes removed.
package org.bukkit.command;

public class CommandSender {

    public void sendMessage(String message) {
        System.out.println(message.replaceAll("§.", ""));
    }
}
