// Stand-in for the Citizens API, written for this project.
package net.citizensnpcs.api.exception;

public class NPCLoadException extends Exception {

    public NPCLoadException(String message) {
        super(message);
    }
}
