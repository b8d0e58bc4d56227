// Stand-in for Minecraft 26.1.2 (not the real game): the few vanilla server commands the start's `command` offers.
package net.minecraft.server.commands;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Locale;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

/**
 * /give, /effect give, /summon, /damage, /kill, /scoreboard, /fill and /fillbiome, run by the server the client is connected
 * to. The stand-in's server and client share one world, so each command acts on the client's level and player
 * (`@s`, the only selector) as the packets it sends would.
 */
public final class StandInServerCommands {
    private StandInServerCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Count has no upper limit here; vanilla /give refuses more than 100 stacks of the item at
        // once.
        dispatcher.register(literal("give").then(literal("@s").then(argument("item", StringArgumentType.word())
                .executes(ctx -> give(ctx, 1))
                .then(argument("count", IntegerArgumentType.integer(1))
                        .executes(ctx -> give(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
        // Seconds and amplifier have no upper bound here, and there is no infinite duration or
        // particle flag; vanilla limits seconds to 1000000 and the amplifier to 255.
        dispatcher.register(literal("effect").then(literal("give").then(literal("@s").then(argument("effect", StringArgumentType.word())
                .then(argument("seconds", IntegerArgumentType.integer(1)).executes(ctx -> effect(ctx, 0))
                        .then(argument("amplifier", IntegerArgumentType.integer(0))
                                .executes(ctx -> effect(ctx, IntegerArgumentType.getInteger(ctx, "amplifier")))))))));
        dispatcher.register(literal("summon").then(argument("entity", StringArgumentType.word())
                .then(coordinate("x").then(coordinate("y").then(coordinate("z").executes(StandInServerCommands::summon))))));
        // Here at follows the amount directly; in vanilla /damage a damage type comes before at,
        // and there is also a by branch.
        dispatcher.register(literal("damage").then(literal("@s").then(argument("amount", DoubleArgumentType.doubleArg(0, Float.MAX_VALUE))
                .executes(ctx -> damage(ctx, null))
                .then(literal("at").then(coordinate("x").then(coordinate("y").then(coordinate("z")
                        .executes(ctx -> damage(ctx, new Vec3(number(ctx, "x"), number(ctx, "y"), number(ctx, "z")))))))))));
        dispatcher.register(literal("kill").executes(ctx -> kill()).then(literal("@s").executes(ctx -> kill())));
        // The criteria word is read but never checked or used, and the display name is taken as
        // plain literal text; vanilla checks the criterion and parses the name as a text
        // component.
        dispatcher.register(literal("scoreboard")
                .then(literal("objectives")
                        .then(literal("add").then(argument("objective", StringArgumentType.word()).then(argument("criteria", StringArgumentType.word())
                                .executes(ctx -> addObjective(ctx, StringArgumentType.getString(ctx, "objective")))
                                .then(argument("displayName", StringArgumentType.greedyString())
                                        .executes(ctx -> addObjective(ctx, StringArgumentType.getString(ctx, "displayName")))))))
                        .then(literal("setdisplay").then(literal("sidebar").then(argument("objective", StringArgumentType.word())
                                .executes(ctx -> {
                                    scoreboard().setDisplayObjective(DisplaySlot.SIDEBAR, objective(ctx));
                                    return 1;
                                })))))
                .then(literal("players").then(literal("set").then(argument("target", StringArgumentType.word())
                        .then(argument("objective", StringArgumentType.word()).then(argument("score", IntegerArgumentType.integer(Integer.MIN_VALUE))
                                .executes(ctx -> {
                                    scoreboard().setPlayerScore(StringArgumentType.getString(ctx, "target"), objective(ctx),
                                            IntegerArgumentType.getInteger(ctx, "score"));
                                    return 1;
                                })))))));
        dispatcher.register(literal("fill").then(box(argument("block", StringArgumentType.word())
                .executes(StandInServerCommands::fill))));
        dispatcher.register(literal("fillbiome").then(box(argument("biome", StringArgumentType.word())
                .executes(StandInServerCommands::fillBiome))));
    }

    /** The two corners X1 Y1 Z1 X2 Y2 Z2 of a box, then the argument that follows them. */
    private static RequiredArgumentBuilder<CommandSourceStack, Double> box(ArgumentBuilder<CommandSourceStack, ?> then) {
        return coordinate("x1").then(coordinate("y1").then(coordinate("z1")
                .then(coordinate("x2").then(coordinate("y2").then(coordinate("z2").then(then))))));
    }

    /** The block of a box's corner N (1 or 2). */
    private static BlockPos corner(CommandContext<CommandSourceStack> ctx, int n) {
        return BlockPos.containing(number(ctx, "x" + n), number(ctx, "y" + n), number(ctx, "z" + n));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, Double> coordinate(String name) {
        // Only plain numbers between -30000000 and 30000000 are accepted; vanilla coordinate
        // arguments also take the ~ and ^ relative forms.
        return argument(name, DoubleArgumentType.doubleArg(-30_000_000, 30_000_000));
    }

    private static double number(CommandContext<CommandSourceStack> ctx, String name) {
        return DoubleArgumentType.getDouble(ctx, name);
    }

    /** What a registry holds under an id such as minecraft:bread: here the constant of that name in the holder class. */
    private static <T> T byId(Class<?> holder, Class<T> type, String id) throws CommandSyntaxException {
        String path = id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
        try {
            // Upper-casing the path lets Bread or BREAD resolve, which vanilla rejects because ids
            // are lower-case; an id outside the minecraft namespace keeps its prefix, so no field
            // matches it.
            Object value = holder.getField(path.toUpperCase(Locale.ROOT)).get(null);
            if (type.isInstance(value)) {
                return type.cast(value);
            }
        } catch (ReflectiveOperationException e) {
            // Not registered.
        }
        throw new CommandSyntaxException("Unknown " + type.getSimpleName().toLowerCase(Locale.ROOT) + " '" + id + "'", id, 0);
    }

    /** Into a stack of the same item, else the first free slot; the client sees the slot update. */
    private static int give(CommandContext<CommandSourceStack> ctx, int count) throws CommandSyntaxException {
        Item item = byId(Items.class, Item.class, StringArgumentType.getString(ctx, "item"));
        Minecraft.getInstance().player.getInventory().add(new ItemStack(item, count));
        return 1;
    }

    @SuppressWarnings("unchecked")
    private static int effect(CommandContext<CommandSourceStack> ctx, int amplifier) throws CommandSyntaxException {
        Holder<MobEffect> effect = byId(MobEffects.class, Holder.class, StringArgumentType.getString(ctx, "effect"));
        Minecraft.getInstance().player.addEffect(new MobEffectInstance(effect,
                IntegerArgumentType.getInteger(ctx, "seconds") * 20, amplifier));
        return 1;
    }

    private static int summon(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        EntityType<?> type = byId(EntityTypes.class, EntityType.class, StringArgumentType.getString(ctx, "entity"));
        if (type == EntityTypes.PLAYER) {
            throw new CommandSyntaxException("Unable to summon entity", ctx.getArgument("entity", String.class), 0);
        }
        Minecraft mc = Minecraft.getInstance();
        LivingEntity entity = new LivingEntity(type, mc.level, UUID.randomUUID());
        entity.setPos(number(ctx, "x"), number(ctx, "y"), number(ctx, "z"));
        entity.setOldPosAndRot();
        mc.level.addEntity(entity);
        return 1;
    }

    /** The health update, then the damage event with the source position (none without `at`). */
    private static int damage(CommandContext<CommandSourceStack> ctx, Vec3 at) {
        LivingEntity player = Minecraft.getInstance().player;
        // Health drops by the raw amount; vanilla /damage goes through the entity's normal hurt
        // handling, so armour, resistance and invulnerability time apply.
        player.setHealth(player.getHealth() - (float) number(ctx, "amount"));
        player.handleDamageEvent(new DamageSource(null, at));
        return 1;
    }

    private static int kill() {
        Minecraft.getInstance().player.setHealth(0.0f);
        return 1;
    }

    private static Scoreboard scoreboard() {
        return Minecraft.getInstance().level.getScoreboard();
    }

    private static Objective objective(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "objective");
        Objective objective = scoreboard().getObjective(name);
        if (objective == null) {
            throw new CommandSyntaxException("Unknown scoreboard objective '" + name + "'", name, 0);
        }
        return objective;
    }

    private static int addObjective(CommandContext<CommandSourceStack> ctx, String displayName) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "objective");
        if (scoreboard().getObjective(name) != null) {
            throw new CommandSyntaxException("An objective already exists by that name", name, 0);
        }
        scoreboard().addObjective(name, Component.literal(displayName));
        return 1;
    }

    /** Every block of the box; at most 32768, as in vanilla. */
    private static int fill(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Block block = byId(Blocks.class, Block.class, StringArgumentType.getString(ctx, "block"));
        BlockPos from = corner(ctx, 1);
        BlockPos to = corner(ctx, 2);
        int dx = Math.abs(to.getX() - from.getX()) + 1;
        int dy = Math.abs(to.getY() - from.getY()) + 1;
        int dz = Math.abs(to.getZ() - from.getZ()) + 1;
        if ((long) dx * dy * dz > 32768) {
            throw new CommandSyntaxException("Too many blocks in the specified area (maximum 32768, specified "
                    + (long) dx * dy * dz + ")", "fill", 0);
        }
        Minecraft mc = Minecraft.getInstance();
        for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++) {
            for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++) {
                for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++) {
                    mc.level.setBlock(new BlockPos(x, y, z), block.defaultBlockState());
                }
            }
        }
        // The result is the box volume even where blocks already matched; vanilla counts only the
        // blocks that changed and fails when none did.
        return dx * dy * dz;
    }

    /** Every 4x4x4 biome cell the box touches (vanilla rounds the corners down to cells); at most 32768 blocks. */
    @SuppressWarnings("unchecked")
    private static int fillBiome(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Holder<Biome> biome = byId(ClientLevel.class, Holder.class, StringArgumentType.getString(ctx, "biome"));
        BlockPos from = corner(ctx, 1);
        BlockPos to = corner(ctx, 2);
        int x1 = Math.min(from.getX(), to.getX()) >> 2, x2 = Math.max(from.getX(), to.getX()) >> 2;
        int y1 = Math.min(from.getY(), to.getY()) >> 2, y2 = Math.max(from.getY(), to.getY()) >> 2;
        int z1 = Math.min(from.getZ(), to.getZ()) >> 2, z2 = Math.max(from.getZ(), to.getZ()) >> 2;
        long volume = (long) ((x2 - x1) * 4 + 1) * ((y2 - y1) * 4 + 1) * ((z2 - z1) * 4 + 1);
        if (volume > 32768) {
            throw new CommandSyntaxException("Too many blocks in the specified volume (maximum 32768, specified "
                    + volume + ")", "fillbiome", 0);
        }
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    Minecraft.getInstance().level.setBiome(x, y, z, biome);
                }
            }
        }
        return (x2 - x1 + 1) * (y2 - y1 + 1) * (z2 - z1 + 1);
    }
}
