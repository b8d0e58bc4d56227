// Stand-in for authlib (not the real library): only what the DorneNo mod calls.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
