package com.caltevik.heroes.integrations;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Writes a file under a server folder before the server starts, as an admin sets up plugins' files. */
final class StandInFiles {
    private StandInFiles() {
    }

    static void write(File dir, String path, String text) throws IOException {
        File file = new File(dir, path);
        // Missing folders are created so nested plugin paths can be written into a fresh temp
        // folder. An existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }
}
