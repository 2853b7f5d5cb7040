// Stand-in for a game-server internal class, written for this project.
package net.minecraft.server.v1_12_R1;

public class IRegistry {
}
