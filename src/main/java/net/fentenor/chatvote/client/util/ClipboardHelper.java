/*
 * Copies text to the system clipboard through the GLFW window whose context is current on the
 * calling thread. If no context is current, nothing is copied and a warning is logged.
 */
package net.fentenor.chatvote.client.util;

import com.mojang.logging.LogUtils;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

public class ClipboardHelper {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static void copyToClipboard(String text) {
        try {
            long window = GLFW.glfwGetCurrentContext();
            if (window != 0) {
                GLFW.glfwSetClipboardString(window, text);
                LOGGER.info("Copied to clipboard: {}", text);
            } else {
                LOGGER.warn("Failed to get GLFW window context");
            }
        } catch (Exception e) {
            LOGGER.error("Failed to copy to clipboard", e);
        }
    }
}
