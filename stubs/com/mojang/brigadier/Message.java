// Stand-in for Mojang's brigadier (no game here): a text that can be shown to the user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
