/* Plug-in SDK stand-in. */
package com.teltatec.pa.sdk.policy;

import java.io.IOException;
import java.nio.file.*;

public class TemplateRenderer {

    public String render(String templateFile) throws IOException {
        return Files.readString(Path.of(templateFile));
    }
}
