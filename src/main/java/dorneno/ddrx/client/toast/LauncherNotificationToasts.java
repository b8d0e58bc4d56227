/*
 * Turns a launcher notification into a toast on the Minecraft toast manager, or into an immediate
 * server join when an accepted join request or world invite is already marked ready. show first
 * drops null input, chat-send confirmations and friend online/activity notices whose setting is
 * off. It then tests notification types in a fixed order and returns after the first branch that
 * matches; anything unmatched becomes a generic info toast built by titleFor and messageFor.
 * Invite toasts are keyed by inviteToken, and a cancel notice adds a TokenDismissToast with that
 * same token, which TokenDismissToast.dismissed can later find.
 */
package dorneno.ddrx.client.toast;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.cloudclient.CloudClientBridge;
import dorneno.ddrx.client.cloudclient.FriendsLauncherIPC;
import dorneno.ddrx.client.cloudclient.JoinServerConnector;
import dorneno.ddrx.client.cloudclient.LauncherNotificationsIPC;
import dorneno.ddrx.client.render.PlayerHeads;

public final class LauncherNotificationToasts {
    private LauncherNotificationToasts() {}

    public static void show(LauncherNotificationsIPC.LauncherNotification notification) {
        if (notification == null) return;
        Minecraft client = Minecraft.getInstance();
        if (client == null) return;
        // Chat-send confirmations are dropped before any toast is built, including the generic one
        // at the end.
        if (isChatSendConfirm(notification)) return;
        // Each of these two settings gates only its own type, and the method returns before
        // anything is prefetched or queued.
        if ("friend-online".equals(notification.type()) && !CloudClientBridge.notifyFriendOnlineEnabled()) return;
        if ("friend-activity".equals(notification.type()) && !CloudClientBridge.notifyFriendActivityEnabled()) return;

        // Online/activity toasts must never present voice/join/world-invite actions.
        if ("friend-online".equals(notification.type()) || "friend-activity".equals(notification.type())) {
            PlayerHeads.prefetch(notification.username());
            Component title = "friend-online".equals(notification.type())
                    ? Component.literal("Online")
                    : Component.literal("Activity");
            Component message = notification.message() != null && !notification.message().isBlank()
                    ? Component.literal(notification.message())
                    : Component.literal(notification.username() == null ? "" : notification.username());
            // The explicit 3000 ms replaces PlayerHeadInfoToast's 6000 ms default, and the
            // manager's display time multiplier still scales it. The notification id is the token;
            // if it is null, the toast becomes its own token.
            client.gui.toastManager().addToast(new PlayerHeadInfoToast(
                    notification.username(),
                    title,
                    message,
                    notification.id(),
                    3000L));
            return;
        }

        // This runs before every type-string branch below, so any notification for which
        // isFriendRequest is true gets a FriendRequestToast whatever its type, unless it was an
        // online/activity notice.
        if (notification.isFriendRequest()) {
            PlayerHeads.prefetch(notification.username());
            client.gui.toastManager().addToast(new FriendRequestToast(notification));
            return;
        }

        if ("voice-call-incoming".equals(notification.type())) {
            PlayerHeads.prefetch(notification.username());
            client.gui.toastManager().addToast(new VoiceCallToast(notification));
            return;
        }

        if ("join-request".equals(notification.type())) {
            PlayerHeads.prefetch(notification.username());
            client.gui.toastManager().addToast(new JoinRequestToast(notification));
            return;
        }

        if ("join-request-accepted".equals(notification.type())) {
            PlayerHeads.prefetch(notification.username());
            // When the request is ready, the endpoint is stored and the join starts without
            // showing any toast; otherwise a JoinRequestAcceptedToast is shown.
            if (notification.ready()) {
                FriendsLauncherIPC.rememberJoinEndpoint(notification.joinHost(), notification.joinPort());
                JoinServerConnector.joinAsync(notification.joinHost(), notification.joinPort());
            } else {
                client.gui.toastManager().addToast(new JoinRequestAcceptedToast(notification));
            }
            return;
        }

        if ("world-invite-cancelled".equals(notification.type())) {
            // Shows nothing. It only places an invisible marker carrying the same token that the
            // invite toasts use.
            client.gui.toastManager().addToast(new TokenDismissToast(inviteToken(notification)));
            return;
        }

        // Revoked invites and denied join requests get the same error title and fallback body as
        // world-invite-error below, keyed by the invite token.
        if ("world-invite-revoked".equals(notification.type())
                || "join-request-denied".equals(notification.type())) {
            PlayerHeads.prefetch(notification.username());
            Component title = Component.translatable("text.dorneno.toast.world_invite.error_title");
            Component message = notification.message() != null && !notification.message().isBlank()
                    ? Component.literal(notification.message())
                    : Component.translatable("text.dorneno.toast.world_invite.error_body");
            client.gui.toastManager().addToast(new PlayerHeadInfoToast(
                    notification.username(),
                    title,
                    message,
                    inviteToken(notification)));
            return;
        }

        if ("world-invite-error".equals(notification.type())) {
            PlayerHeads.prefetch(notification.username());
            Component title = Component.translatable("text.dorneno.toast.world_invite.error_title");
            Component message = notification.message() != null && !notification.message().isBlank()
                    ? Component.literal(notification.message())
                    : Component.translatable("text.dorneno.toast.world_invite.error_body");
            client.gui.toastManager().addToast(new PlayerHeadInfoToast(
                    notification.username(),
                    title,
                    message,
                    inviteToken(notification)));
            return;
        }

        if ("world-invite-progress".equals(notification.type())) {
            PlayerHeads.prefetch(notification.username());
            Component title = Component.translatable("text.dorneno.toast.world_invite.preparing_title");
            Component message = notification.message() != null && !notification.message().isBlank()
                    ? Component.literal(notification.message())
                    : Component.translatable("text.dorneno.toast.world_invite.preparing_body", notification.username());
            client.gui.toastManager().addToast(new PlayerHeadInfoToast(
                    notification.username(),
                    title,
                    message,
                    inviteToken(notification)));
            return;
        }

        // This comes after the specific world-invite-* types, so those types are already handled
        // and never reach this general invite branch.
        if (notification.isWorldInvite()) {
            PlayerHeads.prefetch(notification.username());
            Object token = inviteToken(notification);
            // A ready invite joins at once and shows only an info toast under the invite token; a
            // pending one gets the interactive WorldInviteToast.
            if (notification.ready()) {
                FriendsLauncherIPC.rememberJoinEndpoint(notification.joinHost(), notification.joinPort());
                JoinServerConnector.joinAsync(notification.joinHost(), notification.joinPort());
                Component title = Component.translatable("text.dorneno.toast.world_invite.title");
                Component message = notification.message() != null && !notification.message().isBlank()
                        ? Component.literal(notification.message())
                        : Component.translatable("text.dorneno.toast.world_invite.joining_body", notification.username());
                client.gui.toastManager().addToast(new PlayerHeadInfoToast(
                        notification.username(),
                        title,
                        message,
                        token));
            } else {
                client.gui.toastManager().addToast(new WorldInviteToast(notification));
            }
            return;
        }

        // Fallback for every type not matched above, keyed by the plain notification id.
        Component title = titleFor(notification.type());
        Component message = messageFor(notification);
        client.gui.toastManager().addToast(new PlayerHeadInfoToast(
                notification.username(),
                title,
                message,
                notification.id()));
    }

    private static boolean isChatSendConfirm(LauncherNotificationsIPC.LauncherNotification notification) {
        if (!"action-confirm".equals(notification.type())) return false;
        // Trims and lower-cases with Locale.ROOT, so "  Chat Send OK " becomes "chat send ok" and
        // matches. A null message becomes "" and never matches.
        String message = notification.message() == null ? "" : notification.message().trim().toLowerCase(Locale.ROOT);
        return "chat send ok".equals(message) || "chat-send ok".equals(message);
    }

    private static Object inviteToken(LauncherNotificationsIPC.LauncherNotification notification) {
        // Returns a non-blank inviteId; otherwise it falls back to id, which may itself be null.
        // For example, an inviteId of "  " returns id.
        if (notification.inviteId() != null && !notification.inviteId().isBlank()) return notification.inviteId();
        return notification.id();
    }

    private static Component titleFor(String type) {
        // A null type is mapped to "" and gets the branded wordmark. The friend-online and
        // friend-activity cases are unreachable from show, which returns earlier for those types.
        return switch (type == null ? "" : type) {
            case "friend-added-success" -> Component.translatable("text.dorneno.toast.friend_added.title");
            case "request-sent" -> Component.translatable("text.dorneno.toast.request_sent.title");
            case "request-accepted" -> Component.translatable("text.dorneno.toast.request_accepted.title");
            case "user-blocked" -> Component.translatable("text.dorneno.toast.user_blocked.title");
            case "user-unblocked" -> Component.translatable("text.dorneno.toast.user_unblocked.title");
            case "friend-online" -> Component.literal("Online");
            case "friend-activity" -> Component.literal("Activity");
            case "modpack-share-sent", "join-request-sent", "action-confirm" -> Component.literal("Done");
            default -> Component.literal(Branding.wordmark());
        };
    }

    private static Component messageFor(LauncherNotificationsIPC.LauncherNotification n) {
        // A non-blank message always wins over the per-type body.
        if (n.message() != null && !n.message().isBlank()) return Component.literal(n.message());
        // A missing or blank username is shown as "?".
        String user = n.username() == null || n.username().isBlank() ? "?" : n.username();
        MutableComponent component = switch (n.type() == null ? "" : n.type()) {
            case "friend-added-success" ->
                    Component.translatable("text.dorneno.toast.friend_added.body", user);
            case "request-sent" ->
                    Component.translatable("text.dorneno.toast.request_sent.body", user);
            case "request-accepted" ->
                    Component.translatable("text.dorneno.toast.request_accepted.body", user);
            case "user-blocked" ->
                    Component.translatable("text.dorneno.toast.user_blocked.body", user);
            case "user-unblocked" ->
                    Component.translatable("text.dorneno.toast.user_unblocked.body", user);
            // Unknown types show just the username as the body.
            default -> Component.literal(user);
        };
        return component;
    }
}
