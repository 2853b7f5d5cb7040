// Stand-in for a game-server internal class, written for this project.
package org.bukkit.craftbukkit.libs.com.google.gson;

/** The server's relocated copy of Gson; hands the work to Gson itself. */
public class Gson {

    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
