// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.fml.loading;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.throwables.IllegalClassLoadError;
import org.spongepowered.asm.service.MixinService;

/**
 * The stand-in's own Java agent (not a NeoForge class), started with -javaagent:target/dorneno-VERSION-agent.jar.
 * It boots Mixin with {@link StandInMixinService}, adds the config named by each [[mixins]] entry of
 * META-INF/neoforge.mods.toml, and then hands every class the application loader defines to Mixin's transformer,
 * as NeoForge's loader does for mod and game classes.
 */
public final class StandInMixinAgent implements ClassFileTransformer {
    /** Libraries that Mixin and the JVM run on; they are never targets and must not be re-entered. */
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "com/llamalad7/mixinextras/", "org/objectweb/asm/", "org/slf4j/", "net/neoforged/fml/loading/StandInMixin"};

    private final IMixinTransformer mixin;
    /** ClassLoader.defineClass, for the classes Mixin generates (a mixin's inner classes, copied per target). */
    private final Method defineClass;
    private final Set<String> generated = ConcurrentHashMap.newKeySet();

    private StandInMixinAgent(IMixinTransformer mixin, Method defineClass) {
        this.mixin = mixin;
        this.defineClass = defineClass;
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        for (URL toml : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            mixinConfigs(toml);
        }
        // MixinExtras registers itself with the transformer, so that comes first.
        IMixinTransformer transformer = ((StandInMixinService) MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();
        // The game is about to start: Mixin's phases INIT and DEFAULT (only Mixin itself may move them; so reflection).
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // A launcher's class loader asks Mixin for generated classes when they are first needed; the application
        // loader cannot, so they are defined into it right after their target (java.lang is opened for that).
        instrumentation.redefineModule(ClassLoader.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(StandInMixinAgent.class.getModule())), Set.of(), Map.of());
        Method defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
        defineClass.setAccessible(true);
        instrumentation.addTransformer(new StandInMixinAgent(transformer, defineClass));
    }

    /** Reads just `config = "..."` lines of [[mixins]] tables. */
    private static void mixinConfigs(URL toml) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8))) {
            boolean inMixins = false;
            for (String line; (line = in.readLine()) != null; ) {
                line = line.strip();
                if (line.startsWith("[")) {
                    inMixins = line.equals("[[mixins]]");
                } else if (inMixins && line.matches("config\\s*=\\s*\"[^\"]+\".*")) {
                    Mixins.addConfiguration(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                }
            }
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || name == null || redefined != null || generated.contains(name)) {
            return null;
        }
        if (name.equals("org/lwjgl/glfw/GLFW")) {
            return keysFromStandInKeyboard(bytes);
        }
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return null;
            }
        }
        try {
            byte[] out = mixin.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
            if (out == bytes) {
                return null;
            }
            defineGenerated(loader, out);
            return out;
        } catch (IllegalClassLoadError e) {
            // A mixin class loaded by name (real Mixin refuses that; an agent cannot, so it only says so).
            System.err.println("[stand-in] " + e.getMessage());
            return null;
        } catch (Throwable t) {
            // The JVM would drop it silently and define the class untransformed; a failed mixin must be seen.
            System.err.println("[stand-in] Mixin failed on " + name + ": " + t);
            t.printStackTrace();
            return null;
        }
    }

    /**
     * The stand-in window sits on GLFW's null platform, which has no keyboard or mouse: glfwGetKey and
     * glfwGetMouseButton answer from {@code com.mojang.blaze3d.platform.StandInKeyboard} instead.
     */
    private static byte[] keysFromStandInKeyboard(byte[] bytes) {
        ClassReader reader = new ClassReader(bytes);
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public MethodVisitor visitMethod(int access, String method, String desc, String signature, String[] exceptions) {
                MethodVisitor body = super.visitMethod(access, method, desc, signature, exceptions);
                if (!desc.equals("(JI)I") || !method.equals("glfwGetKey") && !method.equals("glfwGetMouseButton")) {
                    return body;
                }
                body.visitCode();
                body.visitVarInsn(Opcodes.LLOAD, 0);
                body.visitVarInsn(Opcodes.ILOAD, 2);
                body.visitMethodInsn(Opcodes.INVOKESTATIC, "com/mojang/blaze3d/platform/StandInKeyboard", method, desc, false);
                body.visitInsn(Opcodes.IRETURN);
                body.visitMaxs(3, 3);
                body.visitEnd();
                return null;
            }
        }, 0);
        return writer.toByteArray();
    }

    /** Defines every class the given class refers to that is not on the classpath but that Mixin can generate. */
    private void defineGenerated(ClassLoader loader, byte[] bytes) throws ReflectiveOperationException {
        ClassReader reader = new ClassReader(bytes);
        char[] buffer = new char[reader.getMaxStringLength()];
        for (int item = 1; item < reader.getItemCount(); item++) {
            int offset = reader.getItem(item);
            if (offset == 0 || bytes[offset - 1] != 7) { // 7: CONSTANT_Class
                continue;
            }
            String name = reader.readUTF8(offset, buffer);
            if (name.startsWith("[") || generated.contains(name) || loader.getResource(name + ".class") != null) {
                continue;
            }
            byte[] made = mixin.generateClass(MixinEnvironment.getCurrentEnvironment(), name.replace('/', '.'));
            if (made != null && generated.add(name)) {
                defineClass.invoke(loader, name.replace('/', '.'), made, 0, made.length);
                defineGenerated(loader, made);
            }
        }
    }
}
