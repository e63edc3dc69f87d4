// Stand-in of the Bukkit API, written for this project from the plugin's calls.
package org.bukkit;

public class Note {
    private final byte note;

    // 0 to 24, the clicks on a note block.
    public Note(int note) {
        if (note < 0 || note > 24) {
            throw new IllegalArgumentException("The note value has to be between 0 and 24.");
        }
        this.note = (byte) note;
    }

    public byte getId() {
        return note;
    }
}
