/*
 * Looks up VulkanMod's renderer and texture methods by reflection, then uses them to end the
 * active render pass and move a texture into a read-only layout before the frosted shader samples
 * it. resolve() runs the lookup on the first call only and caches the outcome in resolved and
 * usable. Both entry points do nothing when that lookup failed. Any later invocation error turns
 * usable off for good, because resolved is never cleared. endActivePass only ends the pass, while
 * prepareForSampling also applies a pending clear before the layout change.
 */
package dorneno.ddrx.client.render.frosted;

import java.lang.reflect.Method;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.RenderBackendProbe;

/** VulkanMod-only layout transitions required before the frosted shader samples the current frame. */
final class VulkanModSampling {
    /**
     * resolved is set before the lookup starts, so the lookup is tried at most once even if it
     * throws; usable records whether every handle was found.
     */
    private static boolean resolved;
    private static boolean usable;
    private static Method rendererInstance;
    private static Method endRenderPass;
    private static Method needsClear;
    private static Method getFbo;
    private static Method fboBind;
    private static Method getVulkanImage;
    private static Method readOnlyLayout;
    private static Class<?> vkTextureClass;

    private VulkanModSampling() {
    }

    static void endActivePass() {
        if (!resolve()) {
            return;
        }
        try {
            // getInstance is invoked with a null receiver, so it is called as a static method, and
            // endRenderPass runs on the instance it returns.
            endRenderPass.invoke(rendererInstance.invoke(null));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            disable(exception);
        }
    }

    static void prepareForSampling(Object texture) {
        // Returns without effect for a null texture, a texture that is not a VulkanMod texture, or
        // when the hooks are unavailable.
        if (texture == null || !resolve() || !vkTextureClass.isInstance(texture)) {
            return;
        }
        try {
            endRenderPass.invoke(rendererInstance.invoke(null));
            if ((boolean) needsClear.invoke(texture)) {
                // Bind the framebuffer first so the pending clear is applied before sampling.
                fboBind.invoke(getFbo.invoke(texture, (Object) null));
            }
            // The layout transition comes last, after the pass has ended and any pending clear has
            // been applied through the framebuffer bind.
            readOnlyLayout.invoke(getVulkanImage.invoke(texture));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            disable(exception);
        }
    }

    private static boolean resolve() {
        if (resolved) {
            return usable;
        }
        resolved = true;
        // Without a Vulkan backend this returns false and leaves usable false, so no class loading
        // is attempted.
        if (!RenderBackendProbe.hasVulkan()) {
            return false;
        }
        try {
            ClassLoader loader = VulkanModSampling.class.getClassLoader();
            Class<?> renderer = Class.forName("net.vulkanmod.vulkan.Renderer", false, loader);
            rendererInstance = renderer.getMethod("getInstance");
            endRenderPass = renderer.getMethod("endRenderPass");
            vkTextureClass = Class.forName("net.vulkanmod.render.engine.VkGpuTexture", false, loader);
            needsClear = vkTextureClass.getMethod("needsClear");
            getFbo = null;
            // getFbo is matched by name and a single parameter, because its parameter type is not
            // referenced here; if several match, the last in getMethods order wins, and it is
            // invoked with a null argument.
            for (Method method : vkTextureClass.getMethods()) {
                if (method.getName().equals("getFbo") && method.getParameterCount() == 1) {
                    getFbo = method;
                }
            }
            if (getFbo == null) {
                throw new NoSuchMethodException("VkGpuTexture.getFbo(GpuTexture)");
            }
            getVulkanImage = vkTextureClass.getMethod("getVulkanImage");
            // bind and readOnlyLayout are looked up on the declared return types of getFbo and
            // getVulkanImage.
            fboBind = getFbo.getReturnType().getMethod("bind");
            readOnlyLayout = getVulkanImage.getReturnType().getMethod("readOnlyLayout");
            usable = true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            DorneNo.LOGGER.warn("[DorneNo] VulkanMod sampling hooks not found; frosted blur may be unavailable",
                    exception);
            usable = false;
        }
        return usable;
    }

    private static void disable(Throwable exception) {
        // Logs only on the first failure, so repeated invocation errors produce one warning.
        if (usable) {
            usable = false;
            DorneNo.LOGGER.warn("[DorneNo] VulkanMod layout transition failed; disabling hooks", exception);
        }
    }
}
