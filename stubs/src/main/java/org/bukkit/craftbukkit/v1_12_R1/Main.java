// Stand-in game server, written for this project.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The console: java ... org.bukkit.craftbukkit.v1_12_R1.Main [plugin.jar ...], server folder = current folder. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        List<File> jars = new ArrayList<>();
        // Each argument is taken as a plugin jar path; CraftBukkit's own Main parses launch
        // options instead.
        for (String arg : args) {
            jars.add(new File(arg));
        }
        CraftServer server = new CraftServer(new File("").getAbsoluteFile(), System.out);
        server.start(true, jars);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            server.handle(line);
            if (line.trim().equals("stop")) {
                return;
            }
        }
        server.stop();
    }
}
